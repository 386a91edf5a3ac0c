/*
 * Builds a list row that places up to three narrow columns of text or image cells around the
 * superclass's main area, with an optional tinted icon, optional sub items and a separator image
 * underneath. Six cells are indexed 0 to 5; cell c sits in column c / 2 at slot c % 2, and its
 * content is an image from imageSources if one is set, otherwise leftTexts, otherwise nothing.
 * buildLayout creates the columns and the whole view. Later changes through setLeftTexts,
 * setBackgroundRes and setImageBackgroundRes are posted to the UI thread as LineLayoutUpdater,
 * LineBackgroundUpdater and LineImageUpdater, which read this item's fields. Right-to-left mode
 * inserts each part at index 0, so the order on screen is reversed.
 */
package de.rendavia.mticket.response;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;

import java.util.Vector;

public class IconTextLineItem extends PageItem {

    protected int backgroundRes = 0;
    int imageBackgroundRes = 0;
    private LinearLayout[] columnLayouts = new LinearLayout[3];
    protected ImageView separatorView = null;
    /**
     * Cells 0 and 1 start empty, which counts as no content and lets them collapse; cells 2 to 5
     * start null and get no view at all. Any replacement array needs at least six entries, since
     * cells up to index 5 are read.
     */
    private String[] leftTexts = new String[] { "", "", null, null, null, null };
    /**
     * Each entry is passed as the second text to ViewFactory.createTextView, alongside the
     * matching left text.
     */
    private String[] rightTexts = new String[] { " R00:00", " R00:00",
            " R" + StringUtils.formatValue(-1, -1, true, false), " R" + StringUtils.formatValue(-1, -1, true, false), null,
            null };

    private int[] leftColors = new int[] { Colors.PRIMARY, Colors.PRIMARY, Colors.PRIMARY, Colors.PRIMARY, Colors.PRIMARY,
            Colors.PRIMARY };

    private int[] rightColors = new int[] { Colors.SECONDARY, Colors.SECONDARY, Colors.SECONDARY, Colors.SECONDARY,
            Colors.SECONDARY, Colors.SECONDARY };

    private PageItem[] subItems = null;
    private int iconResId;
    private int iconColor;
    /**
     * Only cells 0 to 3 can hold an image; updateColumnCell checks the index against this length
     * before reading.
     */
    private BitmapLoader[] imageSources = new BitmapLoader[4];
    protected int paddingLeft = 0;
    protected int paddingTop = 0;
    protected int paddingRight = 0;
    protected int paddingBottom = 0;

    public IconTextLineItem(TalnolorContext talnolorContext, BitmapLoader bm[], String values[], String[] formats) {
        super(talnolorContext, bm, values, formats);
        // The four padding values are applied only to image cells.
        paddingLeft = context.getApp().getResources().getInteger(R.haf_paddingLeft.addimage);
        paddingTop = context.getApp().getResources().getInteger(R.haf_paddingTop.addimage);
        paddingRight = context.getApp().getResources().getInteger(R.haf_paddingRight.addimage);
        paddingBottom = context.getApp().getResources().getInteger(R.haf_paddingBottom.addimage);
    }

    public IconTextLineItem(TalnolorContext talnolorContext, String text) {
        this(talnolorContext, null, text == null ? null : new String[] { text }, null);
    }

    public void setLeftTexts(String[] t) {
        leftTexts = t;
        // Column views are rebuilt on the UI thread by LineLayoutUpdater, not in this call.
        context.getApp().runOnUiThread(new LineLayoutUpdater(this));
    }

    public void setTexts(String[] left, String[] right) {
        // Right texts are stored first so the refresh posted by setLeftTexts sees both arrays.
        rightTexts = right;
        setLeftTexts(left);
    }

    public String[] getLeftTexts() {
        return leftTexts;
    }

    public String[] getRightTexts() {
        return rightTexts;
    }

    public void setLeftColors(int[] left) {
        // Unlike setLeftTexts, colour changes post no refresh and show only when the cells are
        // next rebuilt.
        leftColors = left;
    }

    public int[] getLeftColors() {
        return leftColors;
    }

    public int[] getRightColors() {
        return rightColors;
    }

    public void setRightColors(int[] left) {
        rightColors = left;
    }

    public void setIcon(int iconResId, int iconColor) {
        // Read only by buildLayout, so a new icon appears on the next build.
        this.iconResId = iconResId;
        this.iconColor = iconColor;
    }

    public int getIconResId() {
        return iconResId;
    }

    @Override
    public void setBackgroundRes(int res) {
        // An update is posted only when the value actually changes.
        if (res != backgroundRes) {
            backgroundRes = res;
            context.getApp().runOnUiThread(new LineBackgroundUpdater(this));
        }
    }

    @Override
    public int getBackgroundRes() {
        return backgroundRes;
    }

    @Override
    public void setImageBackgroundRes(int res) {
        if (res != imageBackgroundRes) {
            imageBackgroundRes = res;
            context.getApp().runOnUiThread(new LineImageUpdater(this));
        }
    }

    @Override
    public void setSubItems(PageItem[] subs) {
        subItems = subs;
    }

    @Override
    public LinearLayout createView(int id) {
        return buildLayout(id, false);
    }

    @Override
    public LinearLayout buildLayout(int viewID, boolean frozen) {

        LinearLayout vertLayout = new LinearLayout(context.getApp());
        vertLayout.setId(viewID);
        vertLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout lineLayout = new LinearLayout(context.getApp());
        lineLayout.setId(viewID);
        lineLayout.setOrientation(LinearLayout.HORIZONTAL);
        lineLayout.setGravity((RIGHT_TO_LEFT ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);

        boolean drawIcon = false;

        if (frozen) {
            // With frozen set, both layouts take on their parent's drawable state, such as pressed
            // or selected.
            lineLayout.setDuplicateParentStateEnabled(true);
            vertLayout.setDuplicateParentStateEnabled(true);
        }

        // With PERL_LINE_TOTAL_LEFT set to "1" the icon goes before column 0; otherwise it is
        // added after column 0 by the check further down.
        if (iconResId != 0 && "1".equals(context.getConfig().getValue("PERL_LINE_TOTAL_LEFT"))) {
            addIcon(lineLayout);
            drawIcon = true;
        }

        columnLayouts[0] = new LinearLayout(context.getApp());
        columnLayouts[0].setOrientation(LinearLayout.VERTICAL);
        columnLayouts[0].setGravity(Gravity.CENTER_VERTICAL);
        boolean neededDoor = updateColumnCell(0, true);
        // Cell 1 is updated before the && is tested, so it is never skipped. time1Horizontal is
        // true only when cells 0 and 1 both have content, and then empty cells 2 and 3 may not
        // collapse. With the default texts cell 0 is empty, so time1Horizontal is false and cells
        // 2 and 3 may collapse.
        boolean time1Horizontal = updateColumnCell(1, true) && neededDoor;

        if (columnLayouts[0].getChildCount() > 0) {
            if (RIGHT_TO_LEFT) {
                lineLayout.addView(columnLayouts[0], 0, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
            }
            else {
                lineLayout.addView(columnLayouts[0], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
            }
        }

        if (iconResId != 0 && !"1".equals(context.getConfig().getValue("PERL_LINE_TOTAL_LEFT"))) {
            addIcon(lineLayout);
            drawIcon = true;
        }
        columnLayouts[1] = new LinearLayout(context.getApp());
        columnLayouts[1].setOrientation(LinearLayout.VERTICAL);
        columnLayouts[1].setGravity(Gravity.CENTER_VERTICAL);
        updateColumnCell(2, !time1Horizontal);
        updateColumnCell(3, !time1Horizontal);

        if (columnLayouts[1].getChildCount() > 0) {
            // Any content in column 1 turns drawIcon off, which changes how the sub items are
            // split below.
            drawIcon = false;
            // zero-height placeholder that keeps the column width
            TextView ftv =
                    ViewFactory.createTextView(context.getApp(), "", " R" + StringUtils.formatValue(-1, -1, true, false), false,
                            leftColors[3], 10);
            ftv.setMaxHeight(0);
            columnLayouts[1].setPadding(0, 0, 5, 0);
            columnLayouts[1].addView(ftv);

            if (RIGHT_TO_LEFT) {
                lineLayout.addView(columnLayouts[1], 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
            }
            else {
                lineLayout.addView(columnLayouts[1], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
            }
        }

        // all sub items go to the base line only with an icon on SDK versions above 3
        if (TalnolorUtils.getSdkVersion() <= 3 || !drawIcon) {
            // Only sub items aligned under the main area go to the superclass. If none match, the
            // superclass gets no sub items.
            Vector subitems = new Vector();
            if (subItems != null) {
                for (int i = 0; i < subItems.length; i++) {
                    if ("alignundermainarea".equals(subItems[i].getTag())) {
                        subitems.addElement(subItems[i]);
                    }
                }
            }

            PageItem[] subs = null;
            if (!subitems.isEmpty()) {
                subs = new PageItem[subitems.size()];
                subitems.copyInto(subs);
            }
            super.setSubItems(subs);
        }
        else {
            super.setSubItems(subItems);
        }

        // The main area from the superclass gets zero width with weight 1, so it takes all the
        // space the fixed-width columns leave.
        if (RIGHT_TO_LEFT) {
            lineLayout.addView(super.buildLayout(viewID, true), 0, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        }
        else {
            lineLayout.addView(super.buildLayout(viewID, true), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        }
        columnLayouts[2] = new LinearLayout(context.getApp());
        columnLayouts[2].setOrientation(LinearLayout.VERTICAL);
        columnLayouts[2].setGravity(Gravity.CENTER_VERTICAL);
        updateColumnCell(4, true);
        updateColumnCell(5, true);

        if (columnLayouts[2].getChildCount() > 0) {
            if (RIGHT_TO_LEFT) {
                lineLayout.addView(columnLayouts[2], 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
            }
            else {
                lineLayout.addView(columnLayouts[2], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
            }
        }

        if (backgroundRes != 0) {
            lineLayout.setBackgroundResource(backgroundRes);
        }

        LinearLayout layoutToUse = lineLayout;

        // Without a drawn icon, the row is wrapped in a vertical layout and each sub item not
        // tagged "alignundermainarea" is stacked below it. The tagged ones already went to the
        // superclass above, so in this case each sub item is shown once.
        if (!drawIcon && subItems != null && subItems.length > 0) {
            LinearLayout subLayout = new LinearLayout(context.getApp());
            subLayout.setId(viewID);
            subLayout.setOrientation(LinearLayout.VERTICAL);
            subLayout.setGravity(Gravity.CENTER_VERTICAL);
            layoutToUse = subLayout; // The subLayout becomes the root for this list item

            subLayout.addView(lineLayout);
            for (int i = 0; i < subItems.length; i++) {
                if (!"alignundermainarea".equals(subItems[i].getTag())) {
                    subLayout.addView(subItems[i].buildLayout(0, true), new LinearLayout.LayoutParams(isFullWidth() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }

        vertLayout.addView(layoutToUse, new LinearLayout.LayoutParams(isFullWidth() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The separator is always added but is hidden with GONE when no image background is set,
        // so LineImageUpdater can show it later.
        separatorView = new ImageView(context.getApp());
        separatorView.setBackgroundResource(imageBackgroundRes);

        if (imageBackgroundRes != 0) {
            separatorView.setVisibility(View.VISIBLE);
        }
        else {
            separatorView.setVisibility(View.GONE);
        }
        vertLayout.addView(separatorView, new LinearLayout.LayoutParams(isFullWidth() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addTrackedView(separatorView);
        addTrackedView(layoutToUse);
        setContentView(vertLayout);

        return vertLayout;
    }

    private void addIcon(LinearLayout layout) {
        ImageView iv = new ImageView(context.getApp());
        iv.setImageResource(iconResId);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        // SRC_IN keeps the icon's shape and fills it with iconColor.
        iv.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_IN));
        if (RIGHT_TO_LEFT) {
            layout.addView(iv, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 0.0f));
        }
        else {
            layout.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 0.0f));
        }
    }

    /**
     * Refreshes the column cells after their contents have changed.
     */
    final void refreshColumns() {
        // Starts true so that, when column 0 was never built, cells 2 and 3 keep their empty views
        // at full height instead of collapsing.
        boolean time1Horizontal = true;
        // Columns stay null until buildLayout runs, so a refresh before that does nothing.
        if (columnLayouts[0] != null) {
            boolean firstCell = updateColumnCell(0, true);
            time1Horizontal = updateColumnCell(1, true) && firstCell;
        }
        if (columnLayouts[1] != null) {
            updateColumnCell(2, !time1Horizontal);
            updateColumnCell(3, !time1Horizontal);
        }
        if (columnLayouts[2] != null) {
            updateColumnCell(4, true);
            updateColumnCell(5, true);
        }
    }

    /**
     * Replaces the view at the cell's slot and returns false only when the cell has an empty text;
     * a null text with no image adds nothing and still returns true. For example, c = 5 gives
     * column 2, slot 1.
     */
    private boolean updateColumnCell(int c, boolean allowCollapse) {
        int row = c / 2;
        int pos = c % 2 == 0 ? 0 : 1;
        boolean hasContent = true;

        // A freshly built column has nothing to remove here; on a refresh this drops the old view
        // so the new one takes its slot.
        if (columnLayouts[row] != null && columnLayouts[row].getChildCount() > pos) {
            columnLayouts[row].removeViewAt(pos);
        }

        if (c < imageSources.length && imageSources[c] != null) {
            ImageView iv = new ImageView(context.getApp());
            iv.setImageBitmap(imageSources[c].getBitmap());
            iv.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

            if (pos == 0) {
                columnLayouts[row].addView(iv, pos);
            }
            else {
                // Math.min keeps the index valid when slot 0 is empty: in a column with no
                // children, a cell-1 view is inserted at 0.
                columnLayouts[row].addView(iv, Math.min(pos, columnLayouts[row].getChildCount()));
            }

        }
        else if (leftTexts[c] != null) {
            TextView tv =
                    ViewFactory.createTextView(context.getApp(), leftTexts[c], rightTexts[c], false, leftColors[c], 10);

            if (pos == 0) {
                columnLayouts[row].addView(tv, pos);
            }
            else {
                columnLayouts[row].addView(tv, Math.min(pos, columnLayouts[row].getChildCount()));
            }

            if (leftTexts[c].length() == 0) {
                // An empty text still gets a view; collapsing sets its height to zero instead of
                // removing it, so the slot positions stay as they are.
                if (allowCollapse) {
                    tv.setMaxHeight(0);
                }
                hasContent = false;
            }
        }

        return hasContent;
    }
}
