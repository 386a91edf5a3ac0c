/*
 * Draws an anti-aliased circle in one colour. It is either a ring whose hole is painted in the app
 * background colour, or a solid disc inset by the border width. The view takes whatever size its
 * parent offers.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import de.talnolor.android.qixxit.R;

class BorderedCircleView extends View {

    public BorderedCircleView(Context context, int color, int width, boolean transparent) {
        super(context);

        this.color = color;
        this.borderWidth = width;
        this.bordered = transparent;
        backgroundColor = context.getResources().getColor(R.color.haf_background_color);

        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used as given, whatever the measure mode.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();

        paint.setColor(color);

        // With bordered set, the inner disc paints over the outer one in the background colour and
        // leaves a ring. Example: width 40 and borderWidth 3 give radii 20 and 17, so the ring is
        // 3 pixels wide. Both centre coordinates come from the width, so the circle sits in the
        // top square of the view.
        if (bordered) {
            canvas.drawCircle(width / 2, width / 2, width / 2, paint);
            paint.setColor(backgroundColor);
            canvas.drawCircle(width / 2, width / 2, (width / 2) - borderWidth, paint);
        } else {
            canvas.drawCircle(width / 2, width / 2, (width / 2) - borderWidth, paint);
        }
    }

    private int color, borderWidth;
    private int backgroundColor;
    private Paint paint;
    private boolean bordered;
}
