package de.talnolor.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import de.rendavia.mticket.response.TimetableEntry;
import de.rendavia.mticket.response.DateTimeUtil;
import de.talnolor.android.qixxit.R;

import java.util.Calendar;

/**
 * Draws a grey disc and, when the train's display time lies 0 to 59 minutes after a reference
 * time, a coloured ring segment running clockwise from the reference minute to the departure
 * minute, like a clock face.
 */
public class HafStboardChangeCircle extends View {

    private final float innerRadius;
    private final float outerRadius;
    /**
     * Angle per minute on the dial, so 60 minutes make the full 360 degrees.
     */
    private final float degreesPerUnit;

    private Paint circlePaint;
    private Paint arcPaint;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;

    private TimetableEntry train;

    /**
     * Simply calls self with context and default values for attrs and defStyle.
     * @param context The context.
     */
    public HafStboardChangeCircle(Context context) {
        this(context, null, 0);
    }

    /**
     * Simply calls self with context and attrs and default value for defStyle.
     * @param context The context.
     * @param attrs Attributes set by xml attributes.
     */
    public HafStboardChangeCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Basic constructor.
     *
     * @param context  The context to be used by this view.
     * @param attrs    The attributes which are configured with this view.
     * @param defStyle The default style to apply to this view.
     */
    public HafStboardChangeCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        innerRadius = context.getResources().getDimension(R.dimen.haf_stboard_inner_radius);
        outerRadius = context.getResources().getDimension(R.dimen.haf_stboard_outer_radius);

        // 6 degrees per minute, e.g. minute 15 maps to 90 degrees.
        degreesPerUnit = 360f/60f;

        initPaints();
    }

    /**
     * Measure the view and its content to determine the measured width and the
     * measured height. This method is invoked by {@link #measure(int, int)} and
     * should be overridden by subclasses to provide accurate and efficient
     * measurement of their contents.
     *
     * <p><strong>CONTRACT:</strong> When overriding this method, you
     * <em>must</em> call {@link #setMeasuredDimension(int, int)} to store the
     * measured width and height of this view. Failure to do so will trigger an
     * <code>IllegalStateException</code>, thrown by
     * {@link #measure(int, int)}. Calling the superclass'
     * {@link #onMeasure(int, int)} is a valid use.</p>
     *
     * <p>The base class implementation of measure defaults to the background size,
     * unless a larger size is allowed by the MeasureSpec. Subclasses should
     * override {@link #onMeasure(int, int)} to provide better measurements of
     * their content.</p>
     *
     * <p>If this method is overridden, it is the subclass's responsibility to make sure the
     * measured height and width are at least the view's minimum height and width
     * ({@link #getSuggestedMinimumHeight()} and {@link #getSuggestedMinimumWidth()}).
     * </p>
     *
     * @param widthMeasureSpec  horizontal space requirements as imposed by the parent.
     *                          The requirements are encoded with
     *                          {@link android.view.View.MeasureSpec}.
     * @param heightMeasureSpec vertical space requirements as imposed by the parent.
     *                          The requirements are encoded with
     *                          {@link android.view.View.MeasureSpec}.
     *
     * @see #getMeasuredWidth()
     * @see #getMeasuredHeight()
     * @see #setMeasuredDimension(int, int)
     * @see #getSuggestedMinimumHeight()
     * @see #getSuggestedMinimumWidth()
     * @see android.view.View.MeasureSpec#getMode(int)
     * @see android.view.View.MeasureSpec#getSize(int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored; the view is always a square of twice the outer
        // radius.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //the size is always given by the outer circle
        setMeasuredDimension((int) (2*outerRadius), (int) (2*outerRadius));
    }

    /**
     * Initialize the corresponding paints and the canvas of the circle.
     */
    private void initPaints(){
        bitmapCanvas = new Canvas();

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(1);
        // CLEAR turns every pixel this paint touches transparent. This only works because drawing
        // goes into the offscreen ARGB bitmap; on the view canvas it would punch through to
        // whatever lies behind.
        arcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Does not invalidate, so the caller must trigger a redraw for a new train to appear.
     */
    public void setTrain(TimetableEntry train){
        this.train = train;
    }

    /**
     * Draw the view - will be called after onMeasure and onLayout.
     *
     * @param canvas the canvas which will be used to draw on the view
     */
    @Override
    public void draw(Canvas canvas) {
        // Background and other content are drawn first; the cached bitmap is composited on top at
        // the end.
        super.draw(canvas);

        if(train != null) {

            DateTimeUtil referenceTime = new DateTimeUtil();
            DateTimeUtil trainTime = train.getDisplayTime();

            // Initially create bitmap
            if(bitmap == null || bitmap.isRecycled() ||
                    bitmap.getWidth() != canvas.getWidth() || bitmap.getHeight() != canvas.getHeight())
            {
                // Recycle if defined
                if (bitmap != null) bitmap.recycle();

                // The bitmap is rebuilt only when it is missing, recycled or no longer matches the
                // canvas size, so repeated draws reuse one allocation.
                bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
                bitmapCanvas.setBitmap(bitmap);
            }

            // Clear the bitmap.
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // The colour is set again on every draw because the same paint is later switched to
            // the train's classification colour.
            circlePaint.setColor(getContext().getResources().getColor(R.color.haf_stboard_circle_grey));

            bitmapCanvas.drawCircle(outerRadius, outerRadius, outerRadius, circlePaint);

            // Departures in the past or 60 or more minutes ahead leave only the plain grey disc.
            int difference = trainTime.getEpochMinutes() - referenceTime.getEpochMinutes();

            if(difference < 60 && difference >= 0) {

                RectF circleInner = new RectF(0, 0, outerRadius * 2, outerRadius * 2);

                // Only the minute field is used, so a 59 minute difference across an hour boundary
                // still fits on one dial.
                float referenceDegrees = referenceTime.getField(Calendar.MINUTE) * degreesPerUnit;
                float currentDegrees = trainTime.getField(Calendar.MINUTE) * degreesPerUnit;
                float sweep = 0;


                // Wraps past the hour, e.g. reference minute 50 (300 degrees) and train minute 5
                // (30 degrees) give a sweep of 360 - 300 + 30 = 90 degrees, which is 15 minutes.
                if (currentDegrees < referenceDegrees) {
                    sweep = 360 - referenceDegrees + currentDegrees;
                } else {
                    sweep = Math.abs(currentDegrees-referenceDegrees);
                }

                circlePaint.setColor(train.getClassificationColor());

                // Android measures arc angles from 3 o'clock, so subtracting 90 starts the dial at
                // 12 o'clock. useCenter=true fills a pie wedge that the inner circle then hollows
                // out.
                bitmapCanvas.drawArc(circleInner, referenceDegrees - 90, sweep, true, circlePaint);

                //Draw small inner circle to create line arcs
                bitmapCanvas.drawCircle(outerRadius, outerRadius, innerRadius, arcPaint);

                //cut out gaps at both ends of the arc
                float taktout = Math.abs(referenceDegrees - currentDegrees);
                // With equal minutes the sweep is 0 and nothing coloured is drawn, so no gaps are
                // cut.
                if (taktout != 0) {
                    // Clears one minute (6 degrees) of grey just before the arc start.
                    bitmapCanvas.drawArc(circleInner, referenceDegrees - 90 - degreesPerUnit, degreesPerUnit, true, arcPaint);
                    // Clears one minute of grey just after the arc end, from the departure minute
                    // onward.
                    bitmapCanvas.drawArc(circleInner, currentDegrees - 90, degreesPerUnit, true, arcPaint);

                }
            }

            // draw bitmap, fast!
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }
}
