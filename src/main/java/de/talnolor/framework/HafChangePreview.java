/*
 * Shows a countdown in minutes for one segment of a Trip, with a ChangeCircleView and a hint label
 * beneath it. setPosition stores the segment index and calls update. update compares the current
 * time with the segment's start and end times, then either hides everything or picks white or
 * default text colors, the minute count and a hint string. hasChangeAt decides which hint family
 * and top margin apply, using a time window that widens with the trip's total count and reading
 * the isFirst flag that update sets just before. The circle view reads this preview's fields
 * through the static accessors.
 */
package de.talnolor.framework;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.rendavia.mticket.response.ChangeCircleView;
import de.rendavia.mticket.response.DateTimeUtil;
import de.rendavia.mticket.response.Trip;
import de.talnolor.android.qixxit.R;

import java.util.Hashtable;

/**
 * Shows the minutes left until the departure or change at a position of a connection, together with a circle
 * view.
 */
public class HafChangePreview extends LinearLayout
{

    /**
     * Static, so one table of product colors is shared by every instance; setProduktColors on any
     * preview replaces it for all of them.
     */
    private static Hashtable produktColors;

    /**
     * Segment index into connection, used by getTimeAt and by the hint choice.
     */
    private int position;

    private Trip connection;
    /**
     * True while the segment's start time is still ahead; update sets it and hasChangeAt reads it.
     */
    private boolean isFirst = false;

    private final float innerRadius;
    private final float outerRadius;

    private final float lineWidth;

    private ChangeCircleView circleView;
    private RelativeLayout circleContainer;
    private HafTextView minutesView;
    private HafTextView hintView;
    /**
     * Colors captured from the inflated layout so update can restore them after switching to
     * white.
     */
    private ColorStateList minutesDefaultColors;
    private ColorStateList hintDefaultColors;

    // Accessors used by the circle view
    public static float getOuterRadius(HafChangePreview preview)
    {
        return preview.outerRadius;
    }

    public static int getPosition(HafChangePreview preview)
    {
        return preview.position;
    }

    public static Trip getConnection(HafChangePreview preview)
    {
        return preview.connection;
    }

    public static boolean isFirst(HafChangePreview preview)
    {
        return preview.isFirst;
    }

    public static float getLineWidth(HafChangePreview preview)
    {
        return preview.lineWidth;
    }

    public static float getInnerRadius(HafChangePreview preview)
    {
        return preview.innerRadius;
    }

    public HafChangePreview(Context context)
    {
        this(context, null);
    }

    public HafChangePreview(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public HafChangePreview(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);
        this.innerRadius = context.getResources().getDimension(R.dimen.haf_change_inner_radius);
        this.outerRadius = context.getResources().getDimension(R.dimen.haf_change_outer_radius);

        // Fixed line width, not read from resources like the two radii.
        this.lineWidth = 6;

        LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.haf_change_preview, this);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        // Background Color: Transparent
        setBackgroundColor(0x0);

        this.circleView = new ChangeCircleView(this, context);
        this.circleContainer = (RelativeLayout) findViewById(R.id.haf_change_circle_container);
        circleContainer.addView(this.circleView);

        this.minutesView = (HafTextView) findViewById(R.id.haf_change_prev_minutes);
        // Placeholder text while hidden; update replaces it with the real count.
        minutesView.setText("444");
        minutesView.setVisibility(View.INVISIBLE);
        this.hintView = (HafTextView) findViewById(R.id.haf_change_prev_hint);
        this.minutesDefaultColors = minutesView.getTextColors();
        this.hintDefaultColors = hintView.getTextColors();
    }

    /**
     * @param produktColors
     *            the produktColors to set
     */
    public void setProduktColors(Hashtable produktColors)
    {
        HafChangePreview.produktColors = produktColors;
    }

    /**
     * @param connection
     *            the connection to set
     */
    public void setConnection(Trip connection)
    {
        this.connection = connection;
    }

    /**
     * Looks productClass up in the shared table and reads the value as hex RGB with alpha forced
     * to opaque, so "FF8800" gives 0xFFFF8800. A missing key gives the haf_white resource color
     * and a missing table gives black; a non-hex value makes parseInt throw NumberFormatException.
     */
    public int getProduktColor(String productClass)
    {
        if (produktColors != null)
        {
            Object obj = produktColors.get(productClass);
            if (obj == null)
            {
                return getContext().getResources().getColor(R.color.haf_white);
            }

            String value = obj.toString();
            return 0XFF << 24 | Integer.parseInt(value, 16);
        }

        return Color.BLACK;
    }

    /**
     * Checks if any change after/from clicked change is existing.
     * 
     * @param currTime
     *            the current time
     * @param num
     *            the clicked change number
     * @return true if the change lies within the time window for the connection's total count
     */
    public boolean hasChangeAt(DateTimeUtil currTime, int num)
    {

        if (this.connection == null)
        {
            return false;
        }
        // A null time or an out-of-range segment number yields false rather than an exception.
        if (currTime == null || num < 0 || num >= this.connection.getSegmentCount())
        {
            return false;
        }

        int totalCount = connection.getTotalCount();

        // Window sizes in minutes: a total count under 45 uses 10, 45 to 120 uses 20, and over 120
        // uses 30.
        int intervalUp = 10;
        int intervalMiddle = 20;
        int intervalDown = 30;

        // Example: now at epoch minute 1000 gives window ends of 1010, 1020 and 1030.
        int currEpochMinutes = currTime.getEpochMinutes();
        int upperEpochMinutes = currEpochMinutes + intervalUp;
        int midEpochMinutes = currEpochMinutes + intervalMiddle;
        int lowerEpochMinutes = currEpochMinutes + intervalDown;

        // generate time to search alternative stops for
        int arrTime = getTimeAt(num, true);
        int depTime = getTimeAt(num, false);

        // Both hhmm values are turned into epoch minutes on the trip's day so they can be compared
        // directly with the current time.
        DateTimeUtil arrDate = DateTimeUtil.fromDaysAndHhmm(connection.getDays(), arrTime);
        DateTimeUtil depDate = DateTimeUtil.fromDaysAndHhmm(connection.getDays(), depTime);
        int arrEpochMinutes = arrDate.getEpochMinutes();
        int depEpochMinutes = depDate.getEpochMinutes();

        // In-past cases: the arrival has already passed and the departure falls within the window.
        // With a total count of 60, now at 1000, arrival at 990 and departure at 1015, the window
        // ends at 1020, so isMiddleInPast is true.
        boolean isSmallInPast = totalCount < 45
                        && arrEpochMinutes <= currEpochMinutes
                        && depEpochMinutes <= upperEpochMinutes;
        // In-future cases need isFirst and an arrival within the window; with a count under 45 and
        // now at 1000, an arrival at 1008 qualifies but one at 1012 does not.
        boolean isSmallInFuture = totalCount < 45
                        && arrEpochMinutes <= upperEpochMinutes
                        && isFirst;

        boolean isMiddleInPast = totalCount >= 45
                        && totalCount <= 120
                        && arrEpochMinutes <= currEpochMinutes
                        && depEpochMinutes <= midEpochMinutes;
        boolean isMiddleInFuture = totalCount >= 45
                        && totalCount <= 120
                        && arrEpochMinutes <= midEpochMinutes
                        && isFirst;

        boolean isLargeInPast = totalCount > 120
                        && arrEpochMinutes <= currEpochMinutes
                        && depEpochMinutes <= lowerEpochMinutes;
        boolean isLargeInFuture = totalCount > 120
                        && arrEpochMinutes <= lowerEpochMinutes
                        && isFirst;

        // The three count ranges do not overlap, so only one range's pair of flags can contribute.
        if (isSmallInFuture || isSmallInPast || isMiddleInFuture || isMiddleInPast || isLargeInFuture
                        || isLargeInPast)
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    /**
     * Returns the value used as hhmm for segment num: getStartIndex for arrival or getEndIndexAt
     * for departure, replaced by getBoundaryValue's result when that is 0 or more. Returns -1 without
     * a connection or when num is out of range.
     */
    public int getTimeAt(int num, boolean arrival)
    {
        if (connection != null && num >= 0 && num < connection.getSegmentCount())
        {
            // Fallback: the segment boundary time
            int time = arrival ? connection.getStartIndex(num) : connection.getEndIndexAt(num);
            // Prefer the alternative time, if it is set
            int altTime = connection.getBoundaryValue(num, arrival);
            if (altTime >= 0)
            {
                time = altTime;
            }
            return time;
        }
        else
        {
            return -1;
        }

    }

    /**
     * Setting the position redraws at once, so connection must already be set; update dereferences
     * it without a null check.
     */
    public void setPosition(int i)
    {
        this.position = i;
        update();
    }

    public void update()
    {
        DateTimeUtil currTime = new DateTimeUtil();

        // The segment's departure time; once it is earlier than now, the whole preview is hidden.
        DateTimeUtil endDate = DateTimeUtil.fromDaysAndHhmm(this.connection.getDays(), getTimeAt(position, false));
        if (endDate.getEpochMinutes() < currTime.getEpochMinutes())
        {
            // GONE rather than INVISIBLE, so the hidden parts give up their layout space.
            circleView.setVisibility(View.GONE);
            minutesView.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);

        }
        else
        {
            DateTimeUtil startDate = DateTimeUtil.fromDaysAndHhmm(this.connection.getDays(), getTimeAt(position, true));
            // Strictly later: a start equal to the current minute counts as reached.
            if (startDate.getEpochMinutes() > currTime.getEpochMinutes())
            {
                // the position has not been reached yet
                this.isFirst = true;
            }
            else
            {
                // the position has already been reached
                this.isFirst = false;
            }

            this.circleView.setVisibility(View.VISIBLE);
            this.minutesView.setVisibility(View.VISIBLE);
            this.hintView.setVisibility(View.VISIBLE);

            int currEpochMinutes = currTime.getEpochMinutes();
            // Counts toward the start while it is ahead and toward the departure otherwise; both
            // are at or after now at this point. Example: now at 1000 and departure at 1012 shows
            // 12.
            int epochMinutes = DateTimeUtil.fromDaysAndHhmm(this.connection.getDays(), getTimeAt(position, isFirst)).getEpochMinutes();
            if (isFirst)
            {
                minutesView.setTextColor(getContext().getResources().getColor(R.color.haf_white));
                hintView.setTextColor(getContext().getResources().getColor(R.color.haf_white));
            }
            else
            {
                minutesView.setTextColor(minutesDefaultColors);
                hintView.setTextColor(hintDefaultColors);
            }

            if (currEpochMinutes > epochMinutes)
            {
                minutesView.setText((60 - currEpochMinutes + epochMinutes) + "");
            }
            else
            {
                minutesView.setText((epochMinutes - currEpochMinutes) + "");
            }

            if (hasChangeAt(currTime, position))
            {
                // When hasChangeAt holds, the hint sits lower using the circle margin, and says
                // arrival on the last segment, start while the segment is not yet reached, or
                // change otherwise.
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, (int) getContext().getResources().getDimension(R.dimen.haf_change_margin_circle), 0, 0);
                hintView.setLayoutParams(params);
                if (this.connection != null && position == (this.connection.getSegmentCount() - 1))
                {
                    hintView.setText(R.string.haf_change_clock_minutes_arrival);
                }
                else if (isFirst)
                {
                    hintView.setText(R.string.haf_change_clock_minutes_start);
                }
                else
                {
                    hintView.setText(R.string.haf_change_clock_minutes_change);
                }

            }
            else
            {
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Otherwise the smaller text margin applies, and the hint says start, walking for
                // a FOOT segment, or driving for any other product type.
                params.setMargins(0, (int) getContext().getResources().getDimension(R.dimen.haf_change_margin_text), 0, 0);
                hintView.setLayoutParams(params);
                if (isFirst)
                {
                    hintView.setText(R.string.haf_change_clock_minutes_start);
                }
                else if (this.connection != null && this.connection.getProductType(position).equals("FOOT"))
                {
                    hintView.setText(R.string.haf_change_clock_minutes_to_go);
                }
                else
                {
                    hintView.setText(R.string.haf_change_clock_minutes_to_drive);
                }

            }
            // The circle redraws last, after isFirst, which it can read through isFirst(preview),
            // has been set for this pass.
            this.circleView.refresh();
        }

    }

}
