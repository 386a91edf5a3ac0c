/*
 * Paints a rounded, translucent dark-gray box with a thin white outline behind the child views of
 * this linear layout. Both paints are built once per instance and can be swapped through the
 * setters; each draw pass fills and then strokes the full measured bounds before the children are
 * drawn on top.
 */
package de.talnolor.android.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TalnolorMapPanel extends LinearLayout {

    private Paint innerPaint;
    private Paint borderPaint;

    public TalnolorMapPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TalnolorMapPanel(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        innerPaint = new Paint();
        // Alpha 225 of 255 keeps the fill slightly see-through.
        innerPaint.setARGB(225, 75, 75, 75);
        innerPaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setARGB(255, 255, 255, 255);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2.0f);
    }

    /**
     * @param innerPaint
     *            the innerPaint to set
     */
    public void setInnerPaint(Paint innerPaint) {
        this.innerPaint = innerPaint;
    }

    /**
     * @param borderPaint
     *            the borderPaint to set
     */
    public void setBorderPaint(Paint borderPaint) {
        this.borderPaint = borderPaint;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Painting before super.dispatchDraw puts the box under the children; fill and outline
        // share the 5-pixel corner radius so their edges line up.
        RectF bubbleRect = new RectF();
        bubbleRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        canvas.drawRoundRect(bubbleRect, 5, 5, innerPaint);
        canvas.drawRoundRect(bubbleRect, 5, 5, borderPaint);

        // let the super class do it's normal stuff
        super.dispatchDraw(canvas);
    }
}
