package de.rendavia.mticket.response;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafChangePreview;

import java.util.Calendar;

/**
 * Round view drawing, as a ring, the slice from the current minute to the minute of the change at
 * the preview's position.
 */
public class ChangeCircleView extends View {

    final HafChangePreview preview;

    private Paint fillPaint;
    private Paint strokePaint;
    private Bitmap buffer;
    private Canvas bufferCanvas;

    public ChangeCircleView(HafChangePreview preview, Context context) {
        super(context);

        this.preview = preview;

        // init Paints and Bitmap for drawing
        initPaints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always a square of the outer diameter; the measure specs are not consulted.
        setMeasuredDimension((int) (HafChangePreview.getOuterRadius(this.preview) * 2),
                (int) (HafChangePreview.getOuterRadius(this.preview) * 2));
    }

    /**
     * Initialize all Paints that are required for drawing.
     */
    private void initPaints() {
        // 1x1 placeholder so draw() always has a bitmap to compare; it is replaced with one of
        // canvas size on the first draw.
        buffer = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(1);
        // CLEAR erases pixels; drawing into the offscreen buffer keeps the erased hole and
        // separators inside this view's bitmap.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Causes the View to invalidate itself, so the updated images get drawn.
     */
    public void refresh() {
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        DateTimeUtil timeNow = new DateTimeUtil();

        // check if everything is valid for this point of time for drawing
        if (HafChangePreview.getConnection(this.preview) == null ||
                HafChangePreview.getPosition(this.preview) < 0 ||
                HafChangePreview.getPosition(this.preview) >=
                        HafChangePreview.getConnection(this.preview).getSectionCount()
                || !this.preview.hasChangeAt(timeNow, HafChangePreview.getPosition(this.preview))) {
            // no connection, an invalid position or no change: nothing to draw
            return;
        }

        // A new buffer is needed after recycling or whenever the canvas size changes.
        if (buffer.isRecycled() || buffer.getWidth() != canvas.getWidth() || buffer.getHeight() != canvas.getHeight()) {
            buffer.recycle();
            buffer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            bufferCanvas.setBitmap(buffer);
        }

        // Wipes the previous frame, since the buffer is reused.
        bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // paint the background darker/brighter depending on whether it is the first change or not
        if (HafChangePreview.isFirst(this.preview)) {
            fillPaint.setColor(getContext().getResources().getColor(R.color.haf_connescort_segment_change_dark));
        } else {
            fillPaint.setColor(getContext().getResources().getColor(R.color.haf_connescort_segment_change));
        }
        bufferCanvas.drawCircle(HafChangePreview.getOuterRadius(this.preview), HafChangePreview.getOuterRadius(this.preview),
                HafChangePreview.getOuterRadius(this.preview), fillPaint);

        // calculate the necessary angles for our PieSlice, and the colors
        RectF slice = new RectF(0, 0, HafChangePreview.getOuterRadius(this.preview) * 2,
                HafChangePreview.getOuterRadius(this.preview) * 2);
        // Degrees per minute is the line width; with a line width of 6, minute 15 maps to 90
        // degrees.
        float beginAngle = timeNow.getField(Calendar.MINUTE) * HafChangePreview.getLineWidth(this.preview);
        // % 100 keeps the last two decimal digits, e.g. 1435 gives 35.
        float endAngle = (this.preview.getTimeAt(HafChangePreview.getPosition(this.preview),
                HafChangePreview.isFirst(this.preview)) % 100) * HafChangePreview.getLineWidth(this.preview);
        float sweepAngle;
        // Wraps past the top of the circle, e.g. begin 300 and end 60 give a sweep of 120.
        if (endAngle < beginAngle) {
            sweepAngle = 360 - beginAngle + endAngle;
        } else {
            sweepAngle = Math.abs(endAngle - beginAngle);
        }
        // the beginAngle is always the current time, the sweepAngle is how many minutes to go
        if (HafChangePreview.isFirst(this.preview)) {
            fillPaint.setColor(getContext().getResources().getColor(R.color.haf_white));
        } else {
            fillPaint.setColor(this.preview.getProduktColor(
                    HafChangePreview.getConnection(this.preview).getProductType(
                            HafChangePreview.getPosition(this.preview))));
        }
        // Canvas angles start at 3 o'clock; minus 90 moves zero to 12 o'clock.
        bufferCanvas.drawArc(slice, beginAngle - 90, sweepAngle, true, fillPaint);

        // cut out the center of the circle
        bufferCanvas.drawCircle(HafChangePreview.getOuterRadius(this.preview), HafChangePreview.getOuterRadius(this.preview),
                HafChangePreview.getInnerRadius(this.preview), strokePaint);

        // create the stroke between pieSlices
        if (Math.abs(beginAngle - endAngle) != 0) {
            // Erases a wedge of one line width just before the begin angle; the next call erases
            // one just after the end angle.
            bufferCanvas.drawArc(slice, beginAngle - 90 - HafChangePreview.getLineWidth(this.preview),
                    HafChangePreview.getLineWidth(this.preview), true, strokePaint);
            bufferCanvas.drawArc(slice, endAngle - 90, HafChangePreview.getLineWidth(this.preview), true, strokePaint);
        }

        // The finished buffer is copied onto the view in one step.
        canvas.drawBitmap(this.buffer, 0, 0, null);
    }

}
