/*
 * Draws an analog clock from a face drawable and three hand drawables, each hand rotated around
 * the view center. The angle fields hold positions on the dial, not degrees, and onDraw converts
 * them when it draws. While the view is attached, a thread runs a ClockLoop built on this view.
 * updateTime posts a ClockTickRunnable to the view's message queue, and the static accessors let
 * other classes read the time and set the angles, the bounds flag and the content description.
 * Drawable bounds are recomputed only after a size change or an explicit dirty flag.
 */
package de.rendavia.mobileshop.ticketmanager.view.clock;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RemoteViews;

import de.rendavia.mticket.response.ClockTickRunnable;
import de.rendavia.mticket.response.ClockLoop;
import de.talnolor.android.qixxit.R;

import java.util.Calendar;

/**
 * Analog clock view with hands for hours, minutes and seconds.
 */
@RemoteViews.RemoteView
public class BaseClock extends View {

    private Drawable faceDrawable;
    private Drawable hourHandDrawable;
    private Drawable minuteHandDrawable;
    private Drawable secondHandDrawable;

    private int faceWidth;
    private int faceHeight;

    /**
     * setTime only stores the calendar; it is posted as a tick on the next attach.
     */
    private Calendar time;
    /**
     * Hours on a 12-hour dial: 3.0 is drawn at 3 / 12 * 360 = 90 degrees.
     */
    private float hoursAngle;
    /**
     * Minutes on a 60 scale, and likewise for seconds: 15 is drawn at 15 / 60 * 360 = 90 degrees.
     */
    private float minutesAngle;
    private float secondsAngle;

    /**
     * Set by onSizeChanged or setBoundsDirty and cleared by the next onDraw, which then recomputes
     * every drawable's bounds.
     */
    private boolean boundsDirty;

    /**
     * Prevents a second ticker thread from starting if the view is attached again while one is
     * still marked as running.
     */
    private boolean running;
    private Thread ticker;

    // accessors used by the clock's update runnables

    public static float getMinutesAngle(BaseClock clock) {
        return clock.minutesAngle;
    }

    /**
     * Each setter returns the value it stored, so it can be used inside an expression.
     */
    public static float setSecondsAngle(BaseClock clock, float secondsAngle) {
        clock.secondsAngle = secondsAngle;
        return secondsAngle;
    }

    public static Calendar getTime(BaseClock clock) {
        return clock.time;
    }

    public static void updateContentDescription(BaseClock clock, Calendar calendar) {
        clock.updateContentDescription(calendar);
    }

    public static boolean setBoundsDirty(BaseClock clock, boolean boundsDirty) {
        clock.boundsDirty = boundsDirty;
        return boundsDirty;
    }

    public static float setMinutesAngle(BaseClock clock, float minutesAngle) {
        clock.minutesAngle = minutesAngle;
        return minutesAngle;
    }

    public static float setHoursAngle(BaseClock clock, float hoursAngle) {
        clock.hoursAngle = hoursAngle;
        return hoursAngle;
    }

    public BaseClock(Context context) {
        this(context, null);
    }

    public BaseClock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources r = getContext().getResources();

        faceDrawable = r.getDrawable(R.drawable.clock_face);
        hourHandDrawable = r.getDrawable(R.drawable.hour_hand);
        minuteHandDrawable = r.getDrawable(R.drawable.minute_hand);
        secondHandDrawable = r.getDrawable(R.drawable.second_hand);

        time = Calendar.getInstance();

        // The face's intrinsic size is the natural size onMeasure asks for; smaller limits scale
        // it down.
        faceWidth = faceDrawable.getIntrinsicWidth();
        faceHeight = faceDrawable.getIntrinsicHeight();
    }

    /**
     * External method to reset the time to another value
     */
    public void setTime(Calendar time) {
        this.time = time;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!running) {
            running = true;

            ClockLoop loop = new ClockLoop(this);
            ticker = new Thread(loop);
            ticker.start();
        }
        // Posts a tick with the stored calendar on every attach, even when the thread was already
        // running.
        updateTime(time);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (running && ticker != null) {
            ticker.interrupt();
            // Clearing the flag lets the next attach start a new thread.
            running = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        float hScale = 1.0f;
        float vScale = 1.0f;

        // A dimension only scales when it is constrained and smaller than the face; UNSPECIFIED
        // means no limit.
        if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < faceWidth) {
            hScale = (float) widthSize / (float) faceWidth;
        }

        if (heightMode != MeasureSpec.UNSPECIFIED && heightSize < faceHeight) {
            vScale = (float) heightSize / (float) faceHeight;
        }

        // The smaller factor keeps the face round. Example: a 200x200 face, width AT_MOST 100 and
        // height EXACTLY 300 give hScale 0.5 and vScale 1, so scale 0.5 asks for 100x100, and
        // resolveSize returns 100x300.
        float scale = Math.min(hScale, vScale);

        setMeasuredDimension(resolveSize((int) (faceWidth * scale), widthMeasureSpec),
                resolveSize((int) (faceHeight * scale), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        boundsDirty = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final boolean changed = this.boundsDirty;
        if (changed) {
            boundsDirty = false;
        }

        // The layout box is used rather than the measured size, so the center follows the actual
        // position.
        final int availableWidth = getRight() - getLeft();
        final int availableHeight = getBottom() - getTop();

        final int x = availableWidth / 2;
        final int y = availableHeight / 2;

        final Drawable dial = faceDrawable;
        int w = dial.getIntrinsicWidth();
        int h = dial.getIntrinsicHeight();

        boolean scaled = false;

        // If the box is smaller than the face, the whole canvas is scaled around the center.
        // Example: a 100x150 box and a 200x200 face give min(0.5, 0.75) = 0.5.
        if (availableWidth < w || availableHeight < h) {
            scaled = true;
            float scale = Math.min((float) availableWidth / (float) w,
                    (float) availableHeight / (float) h);
            // This extra save is matched by the restore at the end, which runs only when scaled is
            // true.
            canvas.save();
            canvas.scale(scale, scale, x, y);
        }

        if (changed) {
            // Bounds center the drawable on (x, y). They persist between draws, so they are set
            // only when changed is true; each hand below reuses w and h in the same way.
            dial.setBounds(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
        }
        dial.draw(canvas);

        canvas.save();
        // Each hand has its own save/restore pair, so one hand's rotation does not carry over to
        // the next.
        canvas.rotate(hoursAngle / 12.0f * 360.0f, x, y);
        final Drawable hourHand = hourHandDrawable;
        if (changed) {
            w = hourHand.getIntrinsicWidth();
            h = hourHand.getIntrinsicHeight();
            hourHand.setBounds(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
        }
        hourHand.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.rotate(minutesAngle / 60.0f * 360.0f, x, y);

        final Drawable minuteHand = minuteHandDrawable;
        if (changed) {
            w = minuteHand.getIntrinsicWidth();
            h = minuteHand.getIntrinsicHeight();
            minuteHand.setBounds(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
        }
        minuteHand.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.rotate(secondsAngle / 60.0f * 360.0f, x, y);

        final Drawable secondHand = secondHandDrawable;
        if (changed) {
            w = secondHand.getIntrinsicWidth();
            h = secondHand.getIntrinsicHeight();
            secondHand.setBounds(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
        }
        secondHand.draw(canvas);
        canvas.restore();

        if (scaled) {
            canvas.restore();
        }
    }

    public void updateTime(Calendar calendar) {
        // post runs the runnable on the UI thread, so updateTime can be called from the ticker
        // thread.
        post(new ClockTickRunnable(this, calendar));
    }

    private void updateContentDescription(Calendar time) {
        // The content description is the time alone, in 24-hour format, with no date.
        int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR;
        String timeString = DateUtils.formatDateTime(getContext(),
                time.getTimeInMillis(), flags);
        setContentDescription(timeString);

    }
}
