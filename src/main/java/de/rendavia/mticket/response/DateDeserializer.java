/*
 * Turns a JSON value into a java.util.Date for Gson. Strings are parsed with one fixed pattern and
 * numbers are read as milliseconds since the epoch. Any other value yields null, as does a string
 * that fails to parse, after the failure is logged.
 */
package de.rendavia.mticket.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateDeserializer implements JsonDeserializer {
    private static final String TAG = DateDeserializer.class.getSimpleName();

    private DateFormat dateFormat;

    /**
     * The default pattern is a 24-hour date and time with seconds and no zone, so the formatter's
     * default time zone applies.
     */
    public DateDeserializer() {
        this("yyyy-MM-dd HH:mm:ss");
    }

    private DateDeserializer(String dateFormat) {
        this.dateFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
    }

    @Override
    public Object deserialize(JsonElement json,
                              Type typeOfT,
                              JsonDeserializationContext context) {
        return parseDate(json);
    }

    private Date parseDate(JsonElement json) {
        Date date = null;

        try {
            if (json.isJsonPrimitive()) {
                JsonPrimitive primitive = json.getAsJsonPrimitive();
                if (primitive.isString()) {
                    date = dateFormat.parse(primitive.getAsString());
                }
                else if (primitive.isNumber()) {
                    // A number is read as epoch milliseconds, so 1500 becomes 1.5 seconds after
                    // the epoch.
                    date = new Date(primitive.getAsLong());
                }
            }
        }
        catch (ParseException e) {
            AppLogger.error(TAG, "deserialize " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }

        return date;
    }
}
