/*
 * Builds a two-row info box from two arrays of PageItems. Each row lays its items out
 * horizontally: the first and middle items share weighted width, and the last item wraps its
 * content. createView styles the items, builds both rows, and stacks them in a vertical content
 * layout. It then wraps that layout between a red line above and an arrow below, and registers the
 * result with setContentView. The last item of the first row forwards clicks to this box, and
 * onClick passes infoClickCommand to infoClickListener. keepEmptyRows is read only inside
 * createView, so it must be set before the view is built.
 */
package de.rendavia.mticket.response;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.talnolor.android.qixxit.R;

public final class DualRowInfoBox extends PageItem {

    PageItem[] firstRowItems = null;

    PageItem[] secondRowItems = null;

    private ActionItem infoClickCommand;

    private ActionListener infoClickListener;

    /**
     * When false, a row whose item array is null is hidden with GONE instead of being kept as an
     * empty layout.
     */
    private boolean keepEmptyRows = true;

    public DualRowInfoBox(final TalnolorContext appContext, final PageItem[] firstRowType,
                          final PageItem[] secondRowType, final ActionItem infoClickCommand,
                          final ActionListener infoClickListener) {
        super(appContext, "");
        this.firstRowItems = firstRowType;
        this.secondRowItems = secondRowType;
        this.infoClickCommand = infoClickCommand;
        this.infoClickListener = infoClickListener;
    }

    /**
     * Each non-null row array must hold at least one item, because element 0 is read without
     * checking the length.
     */
    @Override
    public LinearLayout createView(final int viewId) {
        LinearLayout firstRowView, secondRowView;

        contentLayout = new LinearLayout(context.getApp());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.LEFT);
        contentLayout.setId(viewId);

        int resId = getBackgroundRes();
        if (resId != 0) {
            contentLayout.setBackgroundResource(resId);
        }

        firstRowView = new LinearLayout(context.getApp());
        firstRowView.setGravity(android.view.Gravity.CENTER_VERTICAL);
        firstRowView.setOrientation(LinearLayout.HORIZONTAL);

        if (this.firstRowItems != null) {
            for (int i = 0; i < this.firstRowItems.length; i++) {
                // Style is set before applyStyle, so every item in the row takes the first-row
                // style adjusted by this box's own style.
                this.firstRowItems[i].setStyle("TA_INFOBOX_FIRST");
                this.firstRowItems[i].applyStyle(getStyle());
                // Every item except the last gets a two-space separator unless it already has one;
                // the second row's items get none.
                if (i < this.firstRowItems.length - 1 && this.firstRowItems[i].getSeparator() == null)
                    this.firstRowItems[i].setSeparator(new String[]{"  "});
            }
            // The first item always goes in at the end with weight 1, before any middle items are
            // placed.
            firstRowView.addView(this.firstRowItems[0].createView(viewId), new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

            // Middle items run from index 1 to length minus 2. In right-to-left mode each is
            // inserted at position 0, so A, B, C, D becomes C, B, A, D, while left-to-right keeps
            // A, B, C, D.
            for (int i = 1; i < this.firstRowItems.length - 1; i++) {
                if (RIGHT_TO_LEFT) {
                    firstRowView.addView(this.firstRowItems[i].createView(viewId), 0,
                            new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                } else {
                    firstRowView.addView(this.firstRowItems[i].createView(viewId), new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                }
            }

            // A single-item row stops after the first item, so it gets no wrapped last item and no
            // click handler.
            if (this.firstRowItems.length > 1) {
                firstRowView.addView(this.firstRowItems[this.firstRowItems.length - 1].createView(viewId),
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
                // the last item of the first row triggers the info action
                this.firstRowItems[this.firstRowItems.length - 1].getLayout().setOnClickListener(this);
            }
        } else if (!keepEmptyRows) {
            firstRowView.setVisibility(View.GONE);
        }
        secondRowView = new LinearLayout(context.getApp());
        secondRowView.setGravity(android.view.Gravity.CENTER_VERTICAL);
        secondRowView.setOrientation(LinearLayout.HORIZONTAL);
        if (this.secondRowItems != null) {

            // The second row uses its own style and separators are left untouched, but it is
            // otherwise built the same way as the first row.
            for (int i = 0; i < this.secondRowItems.length; i++) {
                this.secondRowItems[i].setStyle("TA_INFOBOX_SECOND");
                this.secondRowItems[i].applyStyle(getStyle());
            }

            secondRowView.addView(this.secondRowItems[0].createView(viewId), new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

            for (int i = 1; i < this.secondRowItems.length - 1; i++) {
                if (RIGHT_TO_LEFT) {
                    secondRowView.addView(this.secondRowItems[i].createView(viewId), 0,
                            new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                } else {
                    secondRowView.addView(this.secondRowItems[i].createView(viewId), new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                }
            }
            // Unlike the first row, the second row's last item has no click handler.
            if (this.secondRowItems.length > 1) {
                secondRowView.addView(this.secondRowItems[this.secondRowItems.length - 1].createView(viewId),
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
            }
        } else if (!keepEmptyRows) {
            secondRowView.setVisibility(View.GONE);
        }
        // Both rows get weight 1 in the vertical content layout; isFullWidth chooses between
        // filling the parent's width and wrapping the content.
        contentLayout.addView(firstRowView, new LinearLayout.LayoutParams(isFullWidth() ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        contentLayout.addView(secondRowView, new LinearLayout.LayoutParams(isFullWidth() ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        // arrowView and redLineView are rebuilt on every createView call, and their visibility is
        // read only at this point.
        arrowView = new ImageView(context.getApp());
        arrowView.setBackgroundResource(getArrowRes());
        if (isArrowVisible()) {
            arrowView.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.GONE);
        }

        LinearLayout finalView = new LinearLayout(context.getApp());
        finalView.setOrientation(LinearLayout.VERTICAL);
        finalView.setGravity(isLeftAligned() ? Gravity.LEFT : Gravity.RIGHT);
        // finalView carries the same id as contentLayout, which it wraps.
        finalView.setId(viewId);

        redLineView = new ImageView(context.getApp());
        redLineView.setBackgroundResource(R.drawable.haf_linered);
        if (isRedLineVisible()) {
            redLineView.setVisibility(View.VISIBLE);
        } else {
            redLineView.setVisibility(View.GONE);
        }
        // Inserting at index 0 keeps the red line above the content regardless of the order of
        // later additions.
        finalView.addView(redLineView, 0, new LinearLayout.LayoutParams(
                isFullWidth() ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        finalView.addView(contentLayout, new LinearLayout.LayoutParams(
                isFullWidth() ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

        finalView.addView(arrowView, new LinearLayout.LayoutParams(
                isFullWidth() ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(finalView);
        return finalView;
    }

    public void setKeepEmptyRows(boolean keepEmptyRows) {
        this.keepEmptyRows = keepEmptyRows;
    }

    @Override
    public void onClick(View v) {
        // infoClickListener must be non-null whenever the first row has more than one item,
        // because that is when this handler is attached; the calling screen is passed as null.
        this.infoClickListener.onAction(this.infoClickCommand, null);
    }
}
