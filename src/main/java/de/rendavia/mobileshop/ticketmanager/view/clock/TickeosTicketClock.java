package de.rendavia.mobileshop.ticketmanager.view.clock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;

import de.rendavia.mticket.response.ServerTime;

import java.util.Calendar;

/**
 *
 * compact clockface for tickets
 *
 */
public class TickeosTicketClock extends BaseClock {

    private Calendar calendar = null;
    private Drawable backgroundDrawable = null;

    /**
     * use this constructor if the clock is already configured
     */
    public TickeosTicketClock(Context context) {
        // This constructor does not call initTime. The time stays BaseClock's local Calendar
        // unless setFaceColor is called.
        super(context);
    }

    public TickeosTicketClock(Context context, int color) {
        super(context);
        setFaceColor(color);
    }

    /**
     * use this constructor when integrating the clock view in xml and set the color afterwards {@link #setFaceColor(int)}
     */
    public TickeosTicketClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTime();
    }

    /**
     * use this constructor when integrating the clock view in xml and set the color afterwards {@link #setFaceColor(int)}
     */
    public TickeosTicketClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTime();
    }

    private void initTime() {
        // The guard fetches the server calendar only once. Later setFaceColor calls keep the
        // existing time.
        if (this.calendar == null) {
            this.calendar = ServerTime.getServerCalendar(getContext());
            setTime(calendar);
        }
    }

    public void setFaceColor(int color) {
        initTime();
        this.backgroundDrawable = createOvalDrawable(color);
        // The colored oval is the view background drawn behind the clock face. It replaces any
        // earlier background.
        setBackgroundDrawable(this.backgroundDrawable);
    }

    private Drawable createOvalDrawable(int color) {
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.getPaint().setColor(color);
        return oval;
    }
}
