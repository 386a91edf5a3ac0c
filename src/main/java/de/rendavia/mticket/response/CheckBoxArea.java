/*
 * A selectable page row holding a checkbox. Its state is mirrored into element 1 of the item's
 * string-array value as "1" or "0", while element 0 starts as the value given at construction.
 * buildLayout creates the containers, red line and arrow, and updateLayout then fills them; bind
 * must come after, so that the checkbox exists when listeners are attached. Clicks update the
 * value and report the selection to the bound ResponsePage as an OK action. Depending on the
 * alignment resource, the label is shown in a separate text view or on the checkbox itself.
 */
package de.rendavia.mticket.response;

import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;

public class CheckBoxArea extends PageItem implements View.OnClickListener {

    public CheckBoxArea(TalnolorContext context, String id, String text, String value) {
        super(context, id);
        // The alignment comes from an integer resource; the value 1 selects the separate-label
        // layout.
        checkboxAlignment = this.context.getApp().getResources().getInteger(R.haf_alignCheckbox.DEFAULT);
        this.label = id;
        setTag(text);
        // The second element starts unchecked, matching the checked field's default.
        setValue(new String[] {value, "0"});

    }

    @Override
    public void setSelected(boolean selected) {
        // Only a real change rewrites the value, and the checkbox is synced only once updateLayout
        // has created it.
        if (checked != selected) {
            checked = selected;
            String values[] = (String[]) getValue();
            values[1] = selected ? "1" : "0";
            setValue(values);
            if (checkBox != null) {
                checkBox.setChecked(checked);
            }
        }
    }

    @Override
    public LinearLayout createView(int idx) {
        return buildLayout(idx, false);
    }

    @Override
    public LinearLayout buildLayout(int idx, boolean indent) {
        contentLayout = null;
        viewId = idx;

        rowLayout = new LinearLayout(context.getApp());
        rowLayout.setGravity(Gravity.CENTER_VERTICAL);
        rowLayout.setId(idx);
        if (getBackgroundRes() != 0) {
            rowLayout.setBackgroundResource(getBackgroundRes());
        }

        // rowView and rowLayout are the same object; rowGroup later wraps it when sub-items exist.
        rowView = rowLayout;

        contentLayout = new LinearLayout(context.getApp());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(alignLeft ? Gravity.LEFT : Gravity.RIGHT);
        contentLayout.setId(idx);

        arrowView = new ImageView(context.getApp());
        arrowView.setBackgroundResource(getArrowRes());

        if (isArrowVisible()) {
            arrowView.setVisibility(View.VISIBLE);
        } else {
            arrowView.setVisibility(View.GONE);
        }

        redLineView = new ImageView(context.getApp());
        redLineView.setBackgroundResource(R.drawable.haf_linered);

        if (isRedLineVisible()) {
            redLineView.setVisibility(View.VISIBLE);
        } else {
            redLineView.setVisibility(View.GONE);
        }

        updateLayout();
        return contentLayout;
    }

    @Override
    protected void updateLayout() {
        // Before buildLayout runs there are no containers, so the call does nothing.
        if (contentLayout == null) {
            return;
        }

        // Every container is emptied first so the rebuild can re-add the same views. Clearing
        // rowGroup also detaches rowView from an earlier wrapper, since Android refuses to add a
        // view that still has a parent.
        contentLayout.removeAllViews();

        if (rowGroup != null) {
            rowGroup.removeAllViews();
        }

        rowView.removeAllViews();
        rowLayout.removeAllViews();


        LinearLayout textLayout;
        LinearLayout.LayoutParams params;
        textLayout = new LinearLayout(context.getApp());
        textLayout.setGravity(Gravity.CENTER_VERTICAL);
        textLayout.setId(viewId);


        // alignment 1: the label is a separate text view beside an unlabelled checkbox
        if (checkboxAlignment == 1) {
            textView = ViewFactory.createTextView(context.getContext(), label,
            null, true, getTextColor(), 10);

            // The icon, when present, sits before the label, and the label takes the spare width
            // through weight 1.
            if (icon != null) {
                ImageView image = new ImageView(context.getApp());
                image.setImageBitmap(icon.getBitmap());
                textLayout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                image.setPadding(2, 0, 2, 0);
            }

            textLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            checkBox = ViewFactory.createCheckBox(context.getContext(), null);
        } else {
            checkBox = ViewFactory.createCheckBox(context.getContext(), label);
        }

        checkBox.setChecked(checked);
        // The checkbox wraps its content beside a separate label, but spans the row when it
        // carries the label itself.
        params = new LinearLayout.LayoutParams(checkboxAlignment == 1 ? LinearLayout.LayoutParams.WRAP_CONTENT
        : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        textLayout.addView(checkBox, params);
        textLayout.setEnabled(false);
        // Width 0 with weight 1 lets the text row take all the space left in rowLayout.
        rowLayout.addView(textLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        rowGroup = rowView;

        // With sub-items, rowView and the sub-item views are placed side by side, with rowView
        // first or last according to rowFirst. With fillWidth every child gets weight 1 and they
        // share the width equally; otherwise sub-items keep their natural width and rowView takes
        // the rest.
        if (subItems != null) {
            rowGroup = new LinearLayout(context.getApp());
            rowGroup.setOrientation(LinearLayout.HORIZONTAL);
            rowGroup.setBaselineAligned(false);

            if (fillWidth) {
                if (rowFirst) {
                    rowGroup.addView(rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
                }

                for (int i = 0; i < subItems.length; i++) {
                    rowGroup.addView(subItems[i].createView(0), new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                }

                if (!rowFirst) {
                    rowGroup.addView(rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
                }
            } else {
                if (rowFirst) {
                    rowGroup.addView(rowView, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
                }

                for (int i = 0; i < subItems.length; i++) {
                    rowGroup.addView(subItems[i].createView(0), new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0));
                }

                if (!rowFirst) {
                    rowGroup.addView(rowView, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
                }
            }
        }

        // The final order in contentLayout is the red line at index 0, then the row group, then
        // the arrow; their visibility was fixed in buildLayout.
        contentLayout.addView(redLineView, 0, new LinearLayout.LayoutParams(isFullWidth() ? LinearLayout.LayoutParams.MATCH_PARENT
                        : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        contentLayout.addView(rowGroup, new LinearLayout.LayoutParams(isFullWidth() ? LinearLayout.LayoutParams.MATCH_PARENT
                        : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        contentLayout.addView(arrowView, new LinearLayout.LayoutParams(isFullWidth() ? LinearLayout.LayoutParams.MATCH_PARENT
                        : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void bind(ResponsePage page) {
        this.item = page;
        super.bind(page);

        // checkBox is created by updateLayout, so bind needs a built layout. An enabled item still
        // locks its controls while the page is busy; a disabled one stays locked.
        checkBox.setOnClickListener(this);
        if (enabled) {
            checkBox.setEnabled(!page.isBusy());
        } else {
            checkBox.setEnabled(false);
        }

        if (textView != null) {
            textView.setOnClickListener(this);
            if (enabled) {
                textView.setEnabled(!page.isBusy());
            } else {
                textView.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View source) {
        // A click on the text view toggles the checkbox by hand, while a click on the checkbox has
        // already toggled it. Clicks from any other view go to the base class and skip the update.
        if (source == textView) {
            checkBox.setChecked(!checkBox.isChecked());
        } else if (source != checkBox) {
            super.onClick(source);
            return;
        }

        String values[] = (String[]) getValue();
        values[1] = checkBox.isChecked() ? "1" : "0";
        setValue(values);
        checked = checkBox.isChecked();
        // The page then selects this row by its view id and receives the OK command, as if the
        // choice had been confirmed.
        item.selectItem(viewId);
        item.getMenuListener().onAction(ResponsePage.okCommand, item);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void setValues(String[] values) {
        super.setValues(values);
        // Element 0 becomes the label and is shown wherever the current alignment puts it; the
        // views must already exist.
        label = values[0];
        if (checkboxAlignment == 1) {
            textView.setText(label);
        } else {
            checkBox.setText(label);
        }
    }

    @Override
    public String[] getValues() {
        // Only the label is reported, not the checked state.
        String values[] = new String[1];
        values[0] = label;
        return values;
    }


    @Override
    public void setEnabled(boolean interactive) {
        // The flag takes effect at the next bind.
        enabled = interactive;
    }

    public void setAlignment(int checkboxAlignment) {
        int layout;

        // The argument is a resource id; its integer value is stored and used at the next
        // updateLayout.
        layout = context.getApp().getResources().getInteger(checkboxAlignment);
        this.checkboxAlignment = layout;
    }

    private CheckBox checkBox = null;
    private TextView textView = null;
    private BitmapLoader icon = null;
    private ResponsePage item = null;

    /**
     * Mirrors element 1 of the value.
     */
    private boolean checked = false;
    private boolean enabled = true;

    private int checkboxAlignment = 0;

    private String label;
}
