/*
 * A custom view that draws three parallel stripes tilted by 22 degrees. The middle stripe uses the
 * fill color and sits between two outline-colored stripes, shifted one stroke width above and
 * below it. Stripe length follows the view's width, while the stroke thickness is fixed at
 * construction.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Draws three parallel diagonal stripes.
 */
class ThreeStripeIconView extends View {
    final ConnectionOverviewScreen owner;

    /**
     * Color of the outer stripes.
     */
    private int outlineColor;

    /**
     * Color of the middle stripe.
     */
    private int fillColor;

    /**
     * Reusable paint.
     */
    private Paint paint;

    /**
     * Reusable path.
     */
    private Path path;

    /**
     * Stroke width and offset between the stripes.
     */
    private int strokeWidth;

    /**
     * Constructor.
     */
    public ThreeStripeIconView(ConnectionOverviewScreen owner, Context ctx, int outlineColor, int fillColor, int length) {
        super(ctx);
        this.owner = owner;
        path = new Path();
        this.outlineColor = outlineColor;
        this.fillColor = fillColor;

        // The stroke width is 27/36 of the given length, truncated: a length of 36 gives 27, and a
        // length of 20 gives 15.
        strokeWidth = (int) ((double) length * 27. / 36.);

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered sizes as they are, whatever the measure spec mode.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each stripe passes through the view's center and reaches delta, half the width minus 2,
        // in both directions. For width 100 and height 60, delta is 48, and the truncated ends
        // land at (94, 13) and (6, 47).
        double delta = ((double) getWidth()) / 2.0 - 2.;
        double angle = 22.0 / 180.0 * Math.PI;
        int aX1 = getWidth() / 2 + (int) (Math.cos(angle) * delta);
        int aY1 = getHeight() / 2 - (int) (Math.sin(angle) * delta);
        int aX2 = getWidth() / 2 + (int) (Math.cos(angle + Math.PI) * delta);
        int aY2 = getHeight() / 2 - (int) (Math.sin(angle + Math.PI) * delta);

        paint.setColor(fillColor);

        path.reset();
        path.moveTo(aX1, aY1);
        path.lineTo(aX2, aY2);
        canvas.drawPath(path, paint);

        paint.setColor(outlineColor);
        path.reset();
        // The outer stripes reuse the middle stripe's endpoints, moved up and then down by one
        // stroke width.
        path.moveTo(aX1, aY1 - strokeWidth);
        path.lineTo(aX2, aY2 - strokeWidth);
        canvas.drawPath(path, paint);

        path.reset();
        path.moveTo(aX1, aY1 + strokeWidth);
        path.lineTo(aX2, aY2 + strokeWidth);
        canvas.drawPath(path, paint);
    }
}
