/*
 * Text view that shows a time value through a template picked by threshold. Subclasses keep the
 * millisecond value current in updateElapsedTime and return it from getElapsedMillis.
 * getCurrentText picks the template of the first threshold, in seconds, above that value, and
 * formatPattern fills in its day, hour, minute and second placeholders. On attach the first text
 * is set, and a CountUpdateRunnable is posted one second later on a new Handler. The static
 * accessors give other classes access to the handler, the runnable and the flags.
 */
package de.rendavia.mobileshop.ticketmanager.view.ticket;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.widget.TextView;

import de.rendavia.mticket.model.ticket.TicketHeaderContentCount;
import de.rendavia.mticket.response.AppLogger;
import de.rendavia.mticket.response.CountUpdateRunnable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class CountView extends TextView {

    private static final String TAG = CountView.class.getSimpleName();

    /**
     * Used once the value has passed every threshold.
     */
    private String defaultText;

    private Map<String, String> textByThreshold;

    /**
     * Thresholds in seconds, ascending, parsed from the map keys.
     */
    private List<Long> sortedKeys;

    private boolean blinking = false;

    private Handler handler;

    private Runnable tickRunnable;

    private boolean updatePending = false;


    public CountView(Context context, TicketHeaderContentCount parsedContent) {
        super(context);
        defaultText = parsedContent.getSchemataDefault();
        textByThreshold = parsedContent.getSchemata();
        parseOrderedKeys();
        this.tickRunnable = new CountUpdateRunnable(this);

    }

    @Override
    protected void onAttachedToWindow() {
        // Computes the value before the first setText so the text is current as soon as the view
        // shows.
        updateElapsedTime();
        setText(getDisplayText());
        this.handler = new Handler();
        this.handler.postDelayed(tickRunnable, 1000);
        super.onAttachedToWindow();
    }


    @Override
    protected void onDetachedFromWindow() {
        // Clearing the handler on detach leaves handlerOf returning null.
        handler = null;
        System.gc();
        super.onDetachedFromWindow();
    }


    protected abstract long getElapsedMillis();


    /**
     * Non-numeric keys are logged and skipped, so their templates are never chosen.
     */
    private void parseOrderedKeys() {
        if (textByThreshold != null) {
            sortedKeys = new ArrayList<Long>(textByThreshold.size());
            for (String key : textByThreshold.keySet()) {
                try {
                    sortedKeys.add(Long.valueOf(key));
                } catch (NumberFormatException nfe) {
                    AppLogger.error(TAG,
                            nfe.getClass().getSimpleName()
                                    + " in orderSchemataKeys: "
                                    + nfe.getMessage());
                }
            }

            Collections.sort(sortedKeys);
        }
    }

    /**
     * Returns the template of the smallest threshold greater than the value in seconds. For
     * example, with thresholds 60 and 3600, 90 s skips 60 and returns the 3600 template.
     */
    protected String getCurrentText() {
        long seconds = getElapsedMillis() / 1000;
        for (long threshold : sortedKeys) {
            if (seconds < threshold) {
                return textByThreshold.get(String.valueOf(threshold));
            }
        }

        return defaultText;
    }


    public void setBlinking(boolean blinking) {
        this.blinking = blinking;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    protected String formatPattern(String pattern, Long milliSeconds) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTimeInMillis(milliSeconds);

        // Units are taken largest first, and each one is subtracted so smaller units show only the
        // remainder. For example, 90061000 ms with "%d% %HH%:%mm%:%ss%" gives "1 01:01:01".
        // Without a day placeholder the hours keep the full days, so the same value under %H%
        // gives 25.
        if (pattern.contains("%d%") || pattern.contains("%dd%")) {
            long days = TimeUnit.MILLISECONDS.toDays(milliSeconds);
            milliSeconds -= days * 24 * 60 * 60 * 1000;
            // If both forms are present, only the unpadded one is replaced.
            if (pattern.contains("%d%")) {
                pattern = pattern.replace("%d%", String.valueOf(days));
            } else {
                pattern = pattern.replace("%dd%", padTwoDigits(days));
            }
        }

        if (pattern.contains("%H%") || pattern.contains("%HH%")) {
            long hours = TimeUnit.MILLISECONDS.toHours(milliSeconds);
            milliSeconds -= hours * 60 * 60 * 1000;
            if (pattern.contains("%H%")) {
                pattern = pattern.replace("%H%", String.valueOf(hours));
            } else {
                pattern = pattern.replace("%HH%", padTwoDigits(hours));
            }
        }

        if (pattern.contains("%m%") || pattern.contains("%mm%")) {
            long minutes = TimeUnit.MILLISECONDS.toMinutes(milliSeconds);
            milliSeconds -= minutes * 60 * 1000;
            if (pattern.contains("%m%")) {
                pattern = pattern.replace("%m%", String.valueOf(minutes));
            } else {
                pattern = pattern.replace("%mm%", padTwoDigits(minutes));
            }
        }

        // Seconds are the last unit, so nothing is subtracted after them.
        if (pattern.contains("%s%") || pattern.contains("%ss%")) {
            long seconds = TimeUnit.MILLISECONDS.toSeconds(milliSeconds);
            if (pattern.contains("%s%")) {
                pattern = pattern.replace("%s%", String.valueOf(seconds));
            } else {
                pattern = pattern.replace("%ss%", padTwoDigits(seconds));
            }
        }


        return pattern;
    }


    /**
     * Values of 9 and below get a leading zero, so 7 gives "07".
     */
    private static String padTwoDigits(long number) {
        return (number <= 9 ? "0" + number : String.valueOf(number));
    }


    public abstract boolean isFinished();


    public abstract void updateElapsedTime();


    public abstract String getDisplayText();


    /**
     * These static accessors let other classes, such as the CountUpdateRunnable given this view,
     * read and set its private state.
     */
    public static Handler handlerOf(CountView countView) {
        return countView.handler;
    }

    public static Runnable tickRunnableOf(CountView countView) {
        return countView.tickRunnable;
    }

    public static boolean isBlinkingOf(CountView countView) {
        return countView.blinking;
    }

    /**
     * Returns the value just assigned.
     */
    public static boolean setUpdatePending(CountView countView, boolean updatePending) {
        return countView.updatePending = updatePending;
    }

    public static boolean isUpdatePendingOf(CountView countView) {
        return countView.updatePending;
    }
}
