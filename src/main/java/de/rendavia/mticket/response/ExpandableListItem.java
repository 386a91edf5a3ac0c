/*
 * A list item that shows or hides a group of child items and switches its own style, label and
 * images to match. The constructor restyles the children and then applies the state through
 * updateExpandState; setExpanded applies it again on each call.
 */
package de.rendavia.mticket.response;

import java.util.Vector;

public class ExpandableListItem extends PageItem {

    private boolean expanded = false;

    private Vector<PageItem> items;

    private String expandText = "";

    private String collapseText = "";

    public ExpandableListItem(TalnolorContext context, String expandText, String collapseText, boolean expanded,
            Vector<PageItem> items) {
        // updateExpandState sets the label again at the end of this constructor, using the
        // collapse text when expanded and the expand text when collapsed.
        super(context, expanded ? expandText : collapseText);
        this.expandText = expandText;
        this.collapseText = collapseText;
        this.expanded = expanded;
        setItems(items);
        updateExpandState(this.expanded);

    }

    public ExpandableListItem(TalnolorContext context, boolean expanded, Vector<PageItem> items) {
        this(context, TalnolorTexts.getText("CR_MORE"), TalnolorTexts.getText("CR_LESS"), expanded, items);
    }

    /**
     * Only children still styled "default" are restyled: the last one gets the last-member style
     * and the rest get the member style, so three default children become member, member, last.
     * The vector must not be null, because its size is read here.
     */
    private void setItems(Vector<PageItem> items) {
        this.items = items;
        for (int i = 0; i < this.items.size(); i++) {
            PageItem e = this.items.get(i);
            if (e.getStyle().equals("default")) {
                if (i == this.items.size() - 1) {
                    e.setStyle("TA_EXPANDABLE_LAST");
                }
                else {
                    e.setStyle("TA_EXPANDABLE_MEMBER");
                }
            }
        }
    }

    @Override
    public void setExpanded(boolean expanded) {
        // true expands the item and false collapses it.
        if (expanded) {
            this.expanded = expanded;
        }
        else {
            this.expanded = expanded;
        }
        updateExpandState(this.expanded);
    }

    private void updateExpandState(boolean expanded) {
        BitmapLoader bi1 = null;
        BitmapLoader bi2 = null;
        if (this.expanded) {
            setStyle("TA_EXPANDABLE_TOP");
            setText(collapseText);
            try {
                bi1 = new BitmapLoader(context, "haf_buttons", "WENIGER");
                bi2 = new BitmapLoader(context, "haf_buttons_s", "WENIGER");
            }
            catch (Exception e) {
                // images missing; the item is shown without them
            }
        }
        else {
            setStyle("TA_EXPANDABLE");
            setText(expandText);
            try {
                bi1 = new BitmapLoader(context, "haf_buttons", "MEHR");
                bi2 = new BitmapLoader(context, "haf_buttons_s", "MEHR");
            }
            catch (Exception e) {
                // images missing; the item is shown without them
            }
        }
        // A failed image load leaves its loader null, and null is then passed instead of a
        // one-element array.
        setImages(bi1 != null ? new BitmapLoader[] { bi1 } : null, bi2 != null ? new BitmapLoader[] { bi2 } : null,
                new int[] { 0 });

        // Each child's visibility follows the expanded flag.
        for (int i = 0; i < items.size(); i++) {
            items.elementAt(i).setVisible(this.expanded);
        }
    }

    public boolean isExpanded() {
        return this.expanded;
    }
}
