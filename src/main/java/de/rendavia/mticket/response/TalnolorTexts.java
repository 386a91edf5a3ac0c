package de.rendavia.mticket.response;

import android.content.res.Resources;
import android.util.Log;

import de.talnolor.android.qixxit.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Holds the localized text table for the whole app in static state, and formats times, dates and
 * relative times with it. loadTexts fills the table either from data in the record store or from a
 * raw properties resource chosen by device language. saveTexts stores new data and reloads it.
 * Until a load succeeds, getText returns each id unchanged. Each load also recomputes the
 * right-to-left flag. The formatters build their output from keys such as weekday names,
 * separators and month names, so their results depend on the loaded table.
 */
public final class TalnolorTexts {

    /**
     * Language codes that mark the texts as right-to-left when they equal the CNF_LANG_KEY2 value.
     */
    private static final String[] supportedLanguages = new String[]{"iw", "he"};

    private static boolean rtl = false;

    /**
     * Shared by all callers; a successful loadTexts replaces it as a whole.
     */
    private static Hashtable texts = null;

    /**
     * Reads i18n data from the record store or if not present, generates the name
     * of the resource file from the language of the device configuration
     */
    public static boolean loadTexts(TalnolorContext context) {
        Hashtable table = null;
        // Any failure while reading or decoding the stored data falls through to the resource
        // lookup.
        try {
            byte[] bytes = RecordStoreCache.open(context, "i18n").get("loc");
            table = StringUtils.decode(bytes);
        } catch (Exception ignored) {
        }
        if (table == null) {
            String opName = "haf_texte";
            String lang = context.getContext().getResources().getConfiguration().locale.getLanguage();
            // The device code he is mapped to iw before it is compared with the configured LANGS
            // list.
            if (lang.equals("he")) {
                lang = "iw";
            }

            String[] langs = StringUtils.split(context.getConfig().getValue("LANGS"), ",");
            // Appends the matching language, or langs[0] when the last entry is reached without a
            // match. Example: with LANGS de,en, device fr gives haf_texte_de and device en gives
            // haf_texte_en. A match on the last entry takes the first branch, so only one suffix
            // is added. With no entries the name stays haf_texte.
            for (int lngIndex = 0; lngIndex < langs.length; lngIndex++) {
                if ((lang != null) && (langs[lngIndex] != null)
                        && lang.equalsIgnoreCase(langs[lngIndex])) {
                    opName += "_" + lang;
                    break;
                } else if (lngIndex >= (langs.length - 1)) {
                    opName += "_" + langs[0];
                }
            }
            table = loadProperties(context, opName);
            // A missing or unreadable resource leaves the previous table in place and reports
            // false.
            if (table == null) {
                return false;
            }
        }
        texts = table;
        updateRtlFlag();
        return true;
    }

    public static Hashtable loadProperties(TalnolorContext context, String name) {
        Resources res = context.getContext().getResources();
        String pkg = res.getResourcePackageName(R.string.haf_app_name);
        // The package comes from the app name string resource; an id of 0 means no such raw
        // resource, which gives null.
        int id = res.getIdentifier(name, "raw", pkg);
        if (id != 0) {
            try {
                Properties properties = new Properties();
                InputStream in = res.openRawResource(id);
                try {
                    // The stream is closed even when parsing fails; any exception results in null.
                    properties.load(in);
                } finally {
                    in.close();
                }
                return properties;
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public static String readTextAsset(TalnolorContext context, String name) {
        // Example: name help is requested as /help.properties, which readRawResource turns back
        // into the raw resource name help.
        byte[] data = readRawResource(context, "/" + name + ".properties");
        return (data == null ? null : StringUtils.toText(data));
    }

    /**
     * Returns the locale text for the specified message id
     */
    public static String getText(String id) {
        // Falls back to the id itself, so a missing key yields its own name.
        return ((texts == null) || !texts.containsKey(id)) ? id : (String) texts.get(id);
    }

    /**
     * returns a String containing a dynamic Text (with parameters) in the currently loaded language
     */
    public static String formatText(String id, String[] params) {
        String text = getText(id);
        if ((text != null) && (params != null)) {
            // Each parameter replaces the first remaining %s, and the search starts from the
            // beginning every time. Once no %s is left, the rest of the parameters are ignored;
            // placeholders beyond the last parameter remain. Example: %s to %s with A and B gives
            // A to B.
            for (int param = 0; param < params.length; param++) {
                int pos = text.indexOf("%s");
                if (pos >= 0) {
                    text = text.substring(0, pos) + params[param] + text.substring(pos + 2); //+2 because of the "%s" found at pos
                } else {
                    return text;
                }
            }
        }
        return text;
    }

    /**
     * Formats specified time as hh:mm
     */
    public static String formatTime(int time) {
        return formatTimeValue(time, false);
    }

    /**
     * Formats specified time (hhmm) as hh:mm, or with the hours neither wrapped at 24 nor padded if compact is set
     */
    public static String formatTimeValue(int time, boolean compact) {
        // time is hours times 100 plus minutes. Example: 2515 gives 01:15 normally and 25:15 in
        // compact mode; 905 gives 09:05 normally and 9:05 in compact mode. Negative values give an
        // empty string.
        if (time < 0) {
            return "";
        } else {
            StringBuffer text = new StringBuffer();
            if (compact) {
                text.append(time / 100);
            } else {
                text.append((time / 100) % 24);
                if (((time / 100) % 24) < 10) {
                    text.insert(0, '0');
                }
            }
            text.append(":");
            if ((time % 100) < 10) {
                text.append('0');
            }
            text.append(time % 100);
            return text.toString();
        }
    }

    public static String formatClock(DateTimeUtil clock) {
        // Packs hour and minute into the hhmm form that formatTimeValue expects; for example, 14
        // and 7 become 1407 and print as 14:07.
        return formatTime((clock.getField(Calendar.HOUR_OF_DAY) * 100) + clock.getField(Calendar.MINUTE));
    }

    /**
     * Formats date in a text format with long or short month-field
     */
    public static String formatDateText(TalnolorContext context, DateTimeUtil date, boolean longMonth) {
        StringBuffer text = new StringBuffer();
        // With DATE_REFORMAT set to yes, the order is weekday, year, month, day, and month and day
        // are zero-padded to two digits.
        if (context.getConfig().hasKey("DATE_REFORMAT") && context.getConfig().getValue("DATE_REFORMAT").equals("yes")) {
            // The weekday key is INT_WE followed by the remainder of getDosDate() divided by 7.
            text.append(getText("INT_WE" + (date.getDosDate() % 7)));
            text.append(" ");
            text.append(date.getField(Calendar.YEAR));
            text.append(getText("INT_DATSEP"));
            if ((date.getField(Calendar.MONTH) + 1) < 10) {
                text.append('0');
            }
            text.append(date.getField(Calendar.MONTH) + 1);
            text.append(getText("INT_DATSEP"));
            if ((date.getField(Calendar.DAY_OF_MONTH)) < 10) {
                text.append('0');
            }
            text.append(date.getField(Calendar.DAY_OF_MONTH));
        } else {
            text.append(getText("INT_WE" + (date.getDosDate() % 7)));
            // Under the Unicode bidi rules, the mark keeps the digits that follow a right-to-left
            // weekday from being visually joined to it.
            if (Character.getDirectionality(text.toString().charAt(text.toString().length() - 1)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT) {
                text.append(" ");
                //Letzter Buchstabe des Tages ist ein RTL Buchstabe, daher wird ein `LEFT_TO_RIGHT_MARK` angehängt
                text.append('\u200E');
            } else {
                text.append(" ");
            }

            if ((date.getField(Calendar.DAY_OF_MONTH)) < 10) {
                text.append('0');
            }
            text.append(date.getField(Calendar.DAY_OF_MONTH));
            text.append(getText("INT_DATSEP"));

            // Example with separator '.': day 5 and month 3 give 05.03. before the year, or 05.
            // followed by the MONTH3 text between spaces when longMonth is set.
            if (longMonth) {
                text.append(' ');
                text.append(getText("MONTH" + (date.getField(Calendar.MONTH) + 1)));
                text.append(' ');
            } else {
                if ((date.getField(Calendar.MONTH) + 1) < 10) {
                    text.append('0');
                }
                text.append(date.getField(Calendar.MONTH) + 1);
                text.append(getText("INT_DATSEP"));
            }
            text.append(date.getField(Calendar.YEAR));
        }
        return text.toString();
    }

    /**
     * Formats specified date with weekday and numeric month
     */
    public static String formatDate(TalnolorContext context, DateTimeUtil date) {
        return formatDateText(context, date, false);
    }

    /**
     * Saves the given i18n data to the record store and reloads the texts.
     */
    public static void saveTexts(TalnolorContext context, byte[] data) {
        // The data is written before loadTexts because loadTexts reads the record store first, so
        // the new texts take effect at once.
        RecordStoreCache.open(context, "i18n").put("loc", data);
        loadTexts(context);
    }

    /**
     * Returns the contents of the specified file from the res/raw folder as
     * byte array.
     */
    public static byte[] readRawResource(TalnolorContext context, String name) {
        byte[] data = null;
        InputStream input = null;
        try {
            input = context.getClass().getResourceAsStream(name);

            // The raw resource name is the path without its leading slash and extension; for
            // example, /help.properties becomes help. Because pos must be above 0, a name that
            // only starts with a dot keeps it.
            String fileName = name;
            if (fileName.startsWith("/")) {
                fileName = fileName.substring(1);
            }
            int pos = fileName.lastIndexOf(".");
            if (pos > 0) {
                fileName = fileName.substring(0, pos); //Without file extension
            }
            String packageName = context.getContext().getApplicationContext().getPackageName();
            Resources res = context.getContext().getApplicationContext().getResources();
            int resId = res.getIdentifier(fileName, "raw", packageName);
            if (resId != 0) {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception owned) {
                    }
                }
                input = res.openRawResource(resId);
                if (input != null) {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    // Copies the resource in 65535-byte chunks until read returns -1.
                    byte[] buffer = new byte[65535];
                    for (int read; (read = input.read(buffer)) != -1; ) {
                        output.write(buffer, 0, read);
                    }
                    data = output.toByteArray();
                    output.close();
                }
            }
        } catch (Exception e) {
            // data is only set after a complete read, so any error here makes the method return
            // null.
            Log.i("WIDGET LOG", "exception:" + e.getMessage());
            e.printStackTrace();
        } finally {
            // Closes whichever stream is still open and ignores errors on close.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception owned) {
                }
            }
        }
        return data;
    }

    private static void updateRtlFlag() {
        rtl = false;
        if ((texts != null) && texts.containsKey("CNF_LANG_KEY2")) {
            // Stops at the first matching code; rtl stays false when the key is absent.
            for (int loop = 0; ((loop < supportedLanguages.length) && !rtl); loop++) {
                rtl = texts.get("CNF_LANG_KEY2").equals(supportedLanguages[loop]);
            }
        }
    }

    /**
     * Checks whether the currently active locale text is right to left
     */
    public static boolean isRtl() {
        return rtl;
    }

    /**
     * Creates different time displays, based on the
     * difference between given time and system time
     */
    public static String formatRelativeTime(TalnolorContext context, DateTimeUtil messageTime) {
        return formatRelativeTimeOpt(context, messageTime, false);
    }

    /**
     * Creates different time displays, based on the
     * difference between given time and system time
     */
    public static String formatRelativeTimeOpt(TalnolorContext context, DateTimeUtil messageTime, boolean fromScratchUpdate) {
        DateTimeUtil now = new DateTimeUtil();
        long minute = 60 * 1000;
        long hour = minute * 60;
        long day = hour * 24;
        long time = now.getUtcMillis();
        String text = new String();

        // Minute window: from now up to 55 minutes ahead. The difference is rounded up to whole
        // minutes; for example, 90 seconds ahead gives (90000 + 59999) / 60000 = 2.
        if ((time <= messageTime.getUtcMillis()) && (messageTime.getUtcMillis() < (time + hour - minute * 5))) { //Minuten
            long diff = (messageTime.getUtcMillis() - time + minute - 1) / minute;
            text = (diff == 1) ? (TalnolorTexts.getText("TIM_IN_CA") + " " + diff + " " + TalnolorTexts.getText("TIM_1MIN")) : (TalnolorTexts.getText("TIM_IN_CA") + " " + diff + " " + TalnolorTexts.getText("TIM_MIN"));
            if (fromScratchUpdate) {
                text = TalnolorTexts.getText("TIM_NOW");
            }
        } else if (((time + hour - minute * 5) <= messageTime.getUtcMillis()) && (messageTime.getUtcMillis() < (time + hour * 4))) { //Stunden
            // Hour window: from 55 minutes up to 4 hours ahead. Adding 30 minutes before dividing
            // rounds to the nearest hour, so 55 minutes gives 1 and 2 h 40 min gives 3.
            // fromScratchUpdate replaces both future texts with TIM_NOW.
            long diff = (messageTime.getUtcMillis() - time + minute * 30) / hour;
            text = (TalnolorTexts.getText("TIM_IN_CA") + " " + diff);
            text += (diff == 1) ? (" " + TalnolorTexts.getText("TIM_1STD")) : (" " + TalnolorTexts.getText("TIM_STD"));
            if (fromScratchUpdate) {
                text = TalnolorTexts.getText("TIM_NOW");
            }
        } else if ((time >= messageTime.getUtcMillis()) && (time < (messageTime.getUtcMillis() + hour))) {
            // Times up to one hour in the past also count as now.
            text = TalnolorTexts.getText("TIM_NOW");
        } else {
            // Hour and minute are zeroed while seconds are kept, and today, yesterday and tomorrow
            // are whole-day windows measured from that point.
            now.setField(Calendar.HOUR_OF_DAY, 0);
            now.setField(Calendar.MINUTE, 0);
            time = now.getUtcMillis();
            if ((time <= messageTime.getUtcMillis()) && (messageTime.getUtcMillis() < (time + day))) { //Heute
                text += TalnolorTexts.getText("CAL_HEUTE");
            } else if (((time - day) <= messageTime.getUtcMillis()) && (messageTime.getUtcMillis() < time)) { //Gestern
                text += TalnolorTexts.getText("CAL_GESTERN");
            } else if (((time + day) <= messageTime.getUtcMillis()) && ((time + 2 * day) > messageTime.getUtcMillis())) { //Morgen
                text += TalnolorTexts.getText("CAL_MORGEN");
            } else { //Normale Anzeige
                text += formatDate(context, messageTime);
            }
            // Every label in this branch is followed by the clock time in hh:mm form.
            text += " " + formatClock(messageTime);
        }
        return text;
    }

    /**
     * Displays a date and a short translated weekday
     */
    public static String formatDayLabel(TalnolorContext context, DateTimeUtil messageTime) {
        long day = 24 * 60 * 60 * 1000;
        DateTimeUtil now = new DateTimeUtil();
        now.setField(Calendar.HOUR_OF_DAY, 0);
        now.setField(Calendar.MINUTE, 0);
        long time = now.getUtcMillis();
        String text;

        // Today and tomorrow come from string resources, not from the loaded table.
        if ((time <= messageTime.getUtcMillis()) && (messageTime.getUtcMillis() < (time + day))) { //Heute
            text = context.getContext().getResources().getString(R.string.haf_cal_heute);
        } else if (((time + day) <= messageTime.getUtcMillis()) && ((time + 2 * day) > messageTime.getUtcMillis())) { //Morgen
            text = context.getContext().getResources().getString(R.string.haf_cal_morgen);
        } else {
            StringBuffer buf = new StringBuffer();
            // Otherwise the label is the first two characters of the weekday text, then the
            // zero-padded day and month, each followed by the separator; for example, 05.03. with
            // '.'.
            buf.append(getText("INT_WE" + (messageTime.getDosDate() % 7)).substring(0, 2));
            buf.append(" ");
            if (messageTime.getField(Calendar.DAY_OF_MONTH) < 10) {
                buf.append('0');
            }
            buf.append(messageTime.getField(Calendar.DAY_OF_MONTH));
            buf.append(getText("INT_DATSEP"));
            if (messageTime.getField(Calendar.MONTH) + 1 < 10) {
                buf.append('0');
            }
            buf.append(messageTime.getField(Calendar.MONTH) + 1);
            buf.append(getText("INT_DATSEP"));
            text = buf.toString();
        }
        return text;
    }

    /**
     * Creates a date, time information based on the
     * difference between given time and system time
     */
    public static String formatRouteDateTime(TalnolorContext context, DateTimeUtil messageTime) {
        long day = 24 * 60 * 60 * 1000;
        DateTimeUtil now = new DateTimeUtil();
        now.setField(Calendar.HOUR_OF_DAY, 0);
        now.setField(Calendar.MINUTE, 0);
        long time = now.getUtcMillis();
        String text;
        if ((time <= messageTime.getUtcMillis()) && (messageTime.getUtcMillis() < (time + day))) { //Heute
            text = context.getContext().getResources().getString(R.string.haf_cal_heute);
        } else if (((time + day) <= messageTime.getUtcMillis()) && ((time + 2 * day) > messageTime.getUtcMillis())) { //Morgen
            text = context.getContext().getResources().getString(R.string.haf_cal_morgen);
        } else { //Wochentage
            text = getText("INT_WE" + (messageTime.getDosDate() % 7));
        }

        // Day, month and hour are not padded, and the year is taken modulo 100; only the minutes
        // get a leading zero. Example with '.' and ':': 7 March at 9:05 gives the label, then
        // 7.3.yy - 9:05, then the clock suffix.
        StringBuffer result = new StringBuffer(text).append(", ")
                .append(messageTime.getField(Calendar.DAY_OF_MONTH)) //Tag
                .append(getText("INT_DATSEP"))
                .append(messageTime.getField(Calendar.MONTH) + 1) //Monat
                .append(getText("INT_DATSEP"))
                .append(messageTime.getField(Calendar.YEAR) % 100)
                .append(" - ")
                .append(messageTime.getField(Calendar.HOUR_OF_DAY)) //Stunde
                .append(getText("INT_ZEITSEP"));
        if (messageTime.getField(Calendar.MINUTE) < 10) {
            result.append("0");
        }
        result.append(messageTime.getField(Calendar.MINUTE))
                .append(" " + context.getApp().getResources().getString(R.string.haf_my_routes_clock));
        return result.toString();
    }
}
