package de.rendavia.mticket.response;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateDeserializer implements JsonDeserializer2 {
    private static final String TAG = DateDeserializer.class.getSimpleName();

    private DateFormat dateFormat;

    public DateDeserializer() {
        // The pattern uses a 24-hour clock. The English locale keeps parsing independent of the
        // device language. Times are read in the device's default time zone.
        this("yyyy-MM-dd HH:mm:ss");
    }

    private DateDeserializer(String dateFormat) {
        this.dateFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
    }

    @Override
    public Object deserialize(JsonElement2 json,
                              Type typeOfT,
                              JsonDeserializationContext2 context) {
        return parseDate2(json);
    }

    /**
     * A string is parsed with the pattern, and a number is taken as milliseconds since the epoch.
     * Booleans, objects, arrays and unparsable strings return null; only the parse failure is
     * logged.
     */
    private Date parseDate2(JsonElement2 json) {
        Date date = null;

        try {
            if (json.isPrimitive()) {
                JsonPrimitive2 primitive = json.getAsPrimitive();
                if (primitive.isString()) {
                    date = dateFormat.parse(primitive.getAsString());
                }
                else if (primitive.isNumber()) {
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
