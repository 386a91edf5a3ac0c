/*
 * Draws a vertical column of filled circles, each as wide as the view, repeated down its whole
 * height.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

class CircleView extends View {

    public CircleView(Context context, int color, int delta) {
        super(context);

        this.spacing = delta;
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();

        // Circles are placed every 2*spacing pixels, with centres at spacing/2 + i. Example: width
        // 10, spacing 4 and height 20 give centres at y 2, 10 and 18, radius 5.
        for (int i = 0; i < getHeight(); i += (spacing * 2)) {
            canvas.drawCircle(width / 2, (spacing / 2) + i, width / 2, paint);
        }
    }

    private int spacing;
    private Paint paint;
}
