/*
 * Draws a ProductBarRow as coloured lines joining its leg icons, spaced in proportion to time. Its
 * height is fixed to the row height plus the vertical padding.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

    class ProductBarView
            extends View {
        final ProductBarRow row;

        ProductBarView(ProductBarRow rowView, Context context) {
            super(context);
            this.row = rowView;
        }

        @Override
        public void onDraw(Canvas c) {
            super.onDraw(c);
            Paint p = new Paint();
            p.setStrokeWidth(row.context.getApp().getResources().getDisplayMetrics().density * 4.0F);

            // The drawable width minus one icon cell (icon width plus 4), so an icon at the last
            // position still fits. It needs at least one icon and a non-zero totalSpan. With a
            // width of 300 and a totalSpan of 60, a leg starting at minute 30 lands at x 150.
            int width = getWidth() - getPaddingLeft() - getPaddingRight() - (row.icons.elementAt(0).getWidth() + 4);
            int endStart = row.endOffsets.elementAt(row.endOffsets.size() - 1).intValue() * width / row.totalSpan;

            int[] xpos = new int[row.icons.size() + 1];
            int last = 0;
            // Forward pass: each position is at least the previous end. The gap to the next
            // position is widened to at least this icon's width, so icons do not overlap.
            for (int i = 0; i < row.icons.size(); i++) {
                xpos[i] = row.startOffsets.elementAt(i).intValue() * width / row.totalSpan;
                if (last > xpos[i]) {
                    xpos[i] = last;
                }
                xpos[(i + 1)] = (row.endOffsets.elementAt(i).intValue() * width / row.totalSpan);
                if (i + 1 < row.icons.size()) {
                    xpos[(i + 1)] = (row.startOffsets.elementAt(i + 1).intValue() * width / row.totalSpan);
                }
                if (xpos[(i + 1)] - xpos[i] < row.icons.elementAt(i).getWidth()) {
                    xpos[(i + 1)] = (xpos[i] + row.icons.elementAt(i).getWidth());
                }
                last = xpos[(i + 1)];
            }
            // Backward pass: positions pushed past the scaled end of the last leg are pulled back
            // to it, and each earlier position keeps one icon width before the next. The shift
            // below then moves xpos[0] to 0.
            for (int i = row.icons.size(); i >= 0; i--) {
                if (xpos[i] > endStart) {
                    xpos[i] = endStart;
                }
                endStart = xpos[i] - row.icons.elementAt(0).getWidth();
            }
            int offset = -xpos[0];
            for (int i = 0; i <= row.icons.size(); i++) {
                xpos[i] += offset;
            }
            int paddingLeft = getPaddingLeft();
            int paddingTop = getPaddingTop();
            for (int i = 0; i < row.icons.size(); i++) {
                p.setColor(row.colors.elementAt(i).intValue());
                // Lines run between icon-cell centres, using the first icon's size for every cell.
                // The icons are drawn over them afterwards with a 2-pixel inset.
                c.drawLine(paddingLeft + xpos[i] + (row.icons.elementAt(0).getWidth() + 4) / 2, paddingTop + (row.icons.elementAt(0).getHeight() + 4) / 2, paddingLeft + xpos[(i + 1)] + (row.icons.elementAt(0).getWidth() + 4) / 2, paddingTop + (row.icons.elementAt(0).getHeight() + 4) / 2, p);
            }
            for (int i = 0; i < row.icons.size(); i++) {
                c.drawBitmap(row.icons.elementAt(i), paddingLeft + xpos[i] + 2, paddingTop + 2, p);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(), getPaddingBottom() + getPaddingTop() + row.rowHeight);
        }
    }
