/*
 * Turns a connection into the data for one horizontal product bar and builds the row that shows
 * it. The constructor walks the legs and fills four parallel vectors with one entry per drawn
 * segment: an icon, a colour, and start and end offsets. The offsets are minutes counted from the
 * connection's first departure. buildLayout creates the containers and calls updateLayout, which
 * places a ProductBarView in the row; that view reads the vectors and totalSpan when it draws.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.talnolor.android.qixxit.R;

import java.util.Vector;

    public class ProductBarRow extends PageItem {
        /**
         * Icon height plus 4 pixels, 2 above and 2 below; ProductBarView uses it as its content
         * height.
         */
        int rowHeight;
        /**
         * Minutes that the full bar width stands for. ProductBarView divides by it, so it must not
         * be zero.
         */
        int totalSpan;
        Vector<Bitmap> icons;
        Vector<Integer> colors;
        Vector<Integer> startOffsets;
        Vector<Integer> endOffsets;
        private Connection trip;

        public ProductBarRow(TalnolorContext base, Connection trip, int totalPeriod) {
            super(base, "");

            // Row height follows the height of the product icons

            this.rowHeight = new BitmapLoader(this.context, "haf_products", "fuss", true).getHeight() + 4;
            this.trip = trip;
            this.totalSpan = totalPeriod;

            // Every offset is counted from leg 0's departure on the connection's days.
            final int connectionStartEpochMinutes = DateTimeUtil.fromDaysAndHhmm(trip.getDays(), trip.getDepartureTime(0)).getEpochMinutes();

            this.icons = new Vector<>();
            this.startOffsets = new Vector<>();
            this.endOffsets = new Vector<>();
            this.colors = new Vector<>();

            for (int i = 0; i < trip.size(); i++) {
                // Example: the connection leaves at 08:10 and this leg runs from 08:25 to 09:05,
                // so the leg gets start 15 and end 55.
                int offsetStart = DateTimeUtil.fromDaysAndHhmm(trip.getDays(), trip.getDepartureTime(i)).getEpochMinutes() - connectionStartEpochMinutes;
                int offsetEnd = DateTimeUtil.fromDaysAndHhmm(trip.getDays(), trip.getArrivalTime(i)).getEpochMinutes() - connectionStartEpochMinutes;

                if (trip.getSectionType(i) == 1) {

                    // Consecutive legs of this type in the same product group are drawn as one segment

                    int pgroup = trip.getProductGroup(i);
                    // Group 0 is treated as group 1. A group-0 leg therefore merges with following
                    // type-1 legs of group 1, while following group-0 legs never match and stay
                    // separate.
                    if (pgroup == 0) {
                        pgroup = 1;
                    }
                    // Each absorbed leg advances the outer index and stretches offsetEnd to its
                    // arrival, while offsetStart keeps the first departure. Legs 0–20 and 20–45
                    // thus become one segment 0–45, and its icon and colour come from the last
                    // absorbed leg.
                    while (i + 1 < trip.size() && trip.getSectionType(i + 1) == 1 && trip.getProductGroup(i + 1) == pgroup) {
                        i++;
                        offsetEnd = DateTimeUtil.fromDaysAndHhmm(trip.getDays(), trip.getArrivalTime(i)).getEpochMinutes() - connectionStartEpochMinutes;
                    }
                }
                try {

                    // An exception from the icon or colour lookup is logged, and the loop carries
                    // on with the next leg.
                    this.icons.addElement(StringUtils.createIcon(this.context, trip, i, true).getBitmap());
                    this.startOffsets.addElement(Integer.valueOf(offsetStart));
                    this.endOffsets.addElement(Integer.valueOf(offsetEnd));

                    // Product colour with full alpha
                    int col = -16777216 + StringUtils.getColor(this.context, trip, i);

                    // -16777216 is 0xFF000000, so a colour of 0x3366CC becomes 0xFF3366CC; this
                    // relies on getColor returning no alpha bits.
                    this.colors.addElement(col);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public LinearLayout createView(int viewId) {

            return buildLayout(viewId, false);
        }


        @Override
        public LinearLayout buildLayout(int viewId, boolean isInputElement) {
            this.contentLayout = null;
            this.viewId = viewId;

            this.rowLayout = new LinearLayout(this.context.getApp());
            this.rowLayout.setGravity(Gravity.CENTER_VERTICAL);
            this.rowLayout.setId(viewId);
            this.rowView = this.rowLayout;

            this.contentLayout = new LinearLayout(this.context.getApp());
            this.contentLayout.setOrientation(LinearLayout.VERTICAL);
            // 3 and 5 are Gravity.LEFT and Gravity.RIGHT, chosen by alignLeft.
            this.contentLayout.setGravity(this.alignLeft ? 3 : 5);
            this.contentLayout.setId(viewId);

            // Input elements pass the parent's pressed and selected state down to the row and
            // content, so their backgrounds react along with the parent.
            if (isInputElement) {
                this.rowView.setDuplicateParentStateEnabled(true);
                this.contentLayout.setDuplicateParentStateEnabled(true);
            }

            this.arrowView = new ImageView(this.context.getApp());
            this.arrowView.setBackgroundResource(getArrowRes());
            if (isArrowVisible()) {
                this.arrowView.setVisibility(View.VISIBLE);
            } else {
                this.arrowView.setVisibility(View.GONE);
            }

            this.redLineView = new ImageView(this.context.getApp());
            this.redLineView.setBackgroundResource(R.drawable.haf_linered);
            if (isRedLineVisible()) {
                this.redLineView.setVisibility(View.VISIBLE);
            } else
                this.redLineView.setVisibility(View.GONE);

            // Fills contentLayout. The method returns contentLayout rather than rowLayout, so
            // callers get the full stack of red line, row and arrow.
            updateLayout();

            return this.contentLayout;
        }

        @Override
        protected void updateLayout() {
            // Does nothing until buildLayout has run. Every container is emptied first, so
            // repeated calls rebuild the row instead of adding a second bar. This also detaches
            // rowView from an earlier rowGroup, because Android rejects adding a view that still
            // has a parent.
            if (this.contentLayout != null) {
                this.contentLayout.removeAllViews();
                if (this.rowGroup != null) {
                    this.rowGroup.removeAllViews();
                }
                this.rowView.removeAllViews();
                this.rowLayout.removeAllViews();
                ProductBarView pbv = new ProductBarView(this, this.context.getApp());
                pbv.setDuplicateParentStateEnabled(true);
                pbv.setId(this.viewId);
                if (getBackgroundRes() != 0) {
                    pbv.setBackgroundResource(getBackgroundRes());
                }

                this.rowLayout.addView(pbv, new LinearLayout.LayoutParams(0, -1, 1.0F));

                this.rowGroup = this.rowView;
                if (this.subItems != null) {
                    this.rowGroup = new LinearLayout(this.context.getApp());
                    this.rowGroup.setOrientation(LinearLayout.HORIZONTAL);
                    this.rowGroup.setBaselineAligned(false);
                    // With fillWidth, the row and each sub-item share the width equally by weight.
                    // Otherwise sub-items wrap their content and the row takes what is left.
                    // rowFirst puts the row before or after them.
                    if (this.fillWidth) {
                        if (this.rowFirst) {
                            this.rowGroup.addView(this.rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
                        }
                        for (int i = 0; i < this.subItems.length; i++) {
                            this.rowGroup.addView(this.subItems[i].createView(0), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
                        }
                        if (!this.rowFirst)
                            this.rowGroup.addView(this.rowView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
                    } else {
                        if (this.rowFirst) {
                            this.rowGroup.addView(this.rowView, new LinearLayout.LayoutParams(0, -1, 1.0F));
                        }
                        for (int i = 0; i < this.subItems.length; i++) {
                            this.rowGroup.addView(this.subItems[i].createView(0), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.0F));
                        }
                        if (!this.rowFirst)
                            this.rowGroup.addView(this.rowView, new LinearLayout.LayoutParams(0, -1, 1.0F));
                    }
                }
                // Index 0 keeps the red line on top, and the arrow comes last. The widths -1 and
                // -2 are MATCH_PARENT and WRAP_CONTENT, chosen by isFullWidth.
                this.contentLayout.addView(this.redLineView, 0, new LinearLayout.LayoutParams(
                        isFullWidth() ? -1 : -2, -2));

                this.contentLayout.addView(this.rowGroup, new LinearLayout.LayoutParams(isFullWidth() ? -1 : -2, -2));

                this.contentLayout.addView(this.arrowView, new LinearLayout.LayoutParams(isFullWidth() ? -1 : -2, -2));
            }
        }
    }
