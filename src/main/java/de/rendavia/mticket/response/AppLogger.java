/*
 * Writes error text, and warnings with their stack traces, to the Android log. Both go through
 * printLongLog, which splits long messages into pieces of at most MAX_LOG_LINE_LENGTH characters.
 */
package de.rendavia.mticket.response;

import android.util.Log;

public class AppLogger {

    private static final int MAX_LOG_LINE_LENGTH = 4000;

    /**
     * Loops until the remaining text fits in one piece. A null message prints nothing.
     */
    private static void printLongLog(final int priority, final String tag, final String msg) {
        String log = msg;
        for (;;) {
            if (log == null) {
                break;
            } else if (log.length() <= MAX_LOG_LINE_LENGTH) {
                Log.println(priority, tag, log);
                break;
            } else {
                String logPart = log.substring(0, MAX_LOG_LINE_LENGTH);
                // Prefers to split at the last newline inside the first 4000 characters and drops
                // that newline: with a newline at index 3990, 3990 characters print and the rest
                // resumes at index 3991.
                int index = logPart.lastIndexOf('\n');
                if (index < 0) {
                    // With no newline the text is cut hard, so a 5000-character line prints as
                    // 4000 then 1000 characters.
                    index = MAX_LOG_LINE_LENGTH;
                    Log.println(priority, tag, logPart);
                } else {
                    logPart = log.substring(0, index);
                    index++;
                    Log.println(priority, tag, logPart);
                }
                log = log.substring(index);
            }
        }
    }

	public static void verbose(final String tag, final String text)
	{
	}

	public static void debug(final String tag, final String text) {
	}

	public static void info(final String tag, final String text) {
	}

	public static void warn(final String tag, final String text) {
	}

	public static void error(final String tag, final String text) {
		printLongLog(Log.ERROR, tag, text);
	}

	public static void warnWithStackTrace(String tag, String message, Exception ex) {
		// Uses the same chunking, so a long stack trace is split across several log entries.
		printLongLog(Log.WARN, tag, message + ":\n" + Log.getStackTraceString(ex));
	}
}
