/*
 * Static factories for Android widgets that share the app's base text size and default typeface.
 * The text-view overloads feed into the seven-argument version, which reads a short style prefix
 * for bold, strike-through and alignment, and measures the rest of that string for a minimum
 * width. The edit factories take colors from resources and add length limits and password masking.
 * The progress-bar factories take their indeterminate flag from resource booleans. createWebView
 * renders values as HTML paragraphs.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import de.talnolor.android.DelayedAutoCompleteTextView;
import de.talnolor.android.qixxit.R;

import java.lang.reflect.Method;

public class ViewFactory {

    public static TextView createTextView(Context context, String value, String text, boolean singleLine) {
        // Uses the TA_DEF resource color and font size 10, which is exactly the base text size.
        return createTextView(context, value, text, singleLine, context.getResources().getInteger(R.haf_color.TA_DEF), 10);
    }

    public static TextView createTextView(Context context, String value, String text, boolean singleLine, int textColor, int fontSize) {
        return createTextView(context, value, text, singleLine, textColor, fontSize, context.getResources().getInteger(R.haf_alignText.DEFAULT));
    }

    /**
     * The first two characters of text are style flags and the remainder is sample text for the
     * width. For example "BRwide" gives bold, right-aligned text with its minimum width measured
     * on "wide". With a null text the view is regular and uses the alignment argument.
     */
    public static TextView createTextView(Context context, String value, String text, boolean singleLine, int textColor, int fontSize, int alignment) {
        TextView ret = new TextView(context);
        ret.setHorizontallyScrolling(!singleLine);
        ret.setText(value);
        ret.setTypeface(Typeface.DEFAULT);
        // An empty spec also counts as bold.
        if (text != null && (((text.length() > 0) && (text.indexOf("B") >= 0) && (text.indexOf("B") < 2)) || (text.length() == 0))) {
            ret.setTypeface(Typeface.DEFAULT_BOLD);
        }

        if (text != null && text.length() > 0 && text.indexOf("S") >= 0 && text.indexOf("S") < 2) {
            ret.setPaintFlags(ret.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // When several alignment flags are present, R wins over C, and C over L.
        if (text != null && text.length() > 0 && text.indexOf("R") >= 0 && text.indexOf("R") < 2) {
            ret.setGravity(Gravity.RIGHT);
        } else if (text != null && text.length() > 0 && text.indexOf("C") >= 0 && text.indexOf("C") < 2) {
            ret.setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (text != null && text.length() > 0 && text.indexOf("L") >= 0 && text.indexOf("L") < 2) {
            ret.setGravity(Gravity.LEFT);
        } else {
            // Only codes 0 (left), 1 (right) and 4 (center) are handled; any other value keeps the
            // view's default gravity.
            switch (alignment) {
                case 0:
                    ret.setGravity(Gravity.LEFT);
                    break;
                case 1:
                    ret.setGravity(Gravity.RIGHT);
                    break;
                case 4:
                    ret.setGravity(Gravity.CENTER_HORIZONTAL);
                    break;
            }
        }
        // Adds vertical centering to whichever horizontal gravity was chosen.
        ret.setGravity(ret.getGravity() + Gravity.CENTER_VERTICAL);
        // fontSize is in tenths of the base size, so 10 keeps the base size and 15 makes it 1.5
        // times larger.
        ret.setTextSize(PageItem.getBaseTextSize() * fontSize / (float) 10);
        // Minimum width is the measured width of the text after the prefix, plus 4 pixels. A spec
        // of two characters or fewer sets no minimum.
        if (text != null && stripPrefix(text).length() > 0) {
            ret.setMinimumWidth(4 + (int) ret.getPaint().measureText(stripPrefix(text)));
        }

        ret.setPadding(2, 0, 2, 0);

        int color = textColor;
        // A color with zero alpha is made opaque, so 0x00FF0000 becomes 0xFFFF0000. Plain RGB
        // resource integers therefore still show.
        if (Color.alpha(textColor) == 0) {
            color |= 0xff << 24;
        }
        ret.setTextColor(color);
        return ret;
    }

    /**
     * Stacks one full-width text view per value; a null array gives an empty layout.
     */
    public static View createTextLayout(Context context, String[] values, String text, boolean singleLine, int textColor, int fontSize, int alignment) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (values != null) {
            for (String value : values) {
                layout.addView(ViewFactory.createTextView(context, value, text, singleLine, textColor, fontSize, alignment), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        return layout;
    }

    private static String stripPrefix(String value) {
        // Strings of length 0 or 1 give "", and length 2 also ends up empty through substring(2).
        return value.length() > 1 ? value.substring(2) : "";
    }

    public static EditText createEditText(Context context, String value, String hint) {
        return createEditText(context, value, hint, 0);
    }

    public static EditText createEditText(Context context, String value, String hint, int inputType) {
        return createEditText(context, value, hint, inputType, -1);
    }

    /**
     * maxChars of 0 or less adds no length filter, and the shorter overloads pass -1. Only
     * TYPE_CLASS_NUMBER keeps a numeric keyboard; every other inputType becomes text.
     */
    public static EditText createEditText(Context context, String value, String hint, int inputType, int maxChars) {
        EditText ret = new EditText(context);
        ret.setTextColor(context.getResources().getInteger(R.haf_color.TA_EDIT));
        ret.setHintTextColor(context.getResources().getInteger(R.haf_color.TA_EDIT));
        ret.setHorizontallyScrolling(true);
        ret.setSingleLine();
        if (maxChars > 0) {
            ret.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxChars)});
        }
        ret.setInputType(inputType == InputType.TYPE_CLASS_NUMBER ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        // 65536 requests a masked password field
        if (inputType == 65536) {
            ret.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        if (value != null) {
            ret.setText(value);
        }
        if (hint != null) {
            ret.setHint(hint);
        }
        ret.setTextSize(PageItem.getBaseTextSize());
        ret.setTypeface(Typeface.DEFAULT);
        return ret;
    }


    /**
     * Declared as EditText, but the object returned is an AutoCompleteTextView.
     */
    public static EditText createAutoCompleteTextView(Context context, String value, String hint) {
        return createAutoCompleteTextView(context, value, hint, 0, -1);
    }

    public static AutoCompleteTextView createAutoCompleteTextView(Context context, String value, String hint, int inputType, int maxChars) {

        AutoCompleteTextView ret;
        // SDK versions below 8 get DelayedAutoCompleteTextView instead.
        if (TalnolorUtils.getSdkVersion() < 8) {
            ret = new DelayedAutoCompleteTextView(context);
        } else {
            ret = new AutoCompleteTextView(context);
        }
        ret.setTextColor(context.getResources().getInteger(R.color.haf_input_color));
        ret.setHintTextColor(context.getResources().getInteger(R.color.haf_input_hint_color));
        ret.setHorizontallyScrolling(true);
        ret.setSingleLine();

        if (maxChars > 0) {
            ret.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxChars)});
        }
        // Always a text keyboard here; inputType matters only for the masking check below.
        ret.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        // 65536 requests a masked password field
        if (inputType == 65536) {
            ret.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        if (value != null) {
            ret.setText(value);
        }
        if (hint != null) {
            ret.setHint(hint);
        }
        ret.setTextSize(PageItem.getBaseTextSize());
        ret.setTypeface(Typeface.DEFAULT);
        return ret;
    }

    public static Button createButton(Context context, String value) {
        Button ret = new Button(context);
        ret.setText(value);
        ret.setTextSize(PageItem.getBaseTextSize());
        ret.setTypeface(Typeface.DEFAULT);
        return ret;
    }

    public static RadioButton createRadioButton(Context context, String value) {
        RadioButton ret = new RadioButton(context);
        ret.setText(value);
        ret.setTextSize(PageItem.getBaseTextSize());
        ret.setTypeface(Typeface.DEFAULT);
        return ret;
    }

    public static CheckBox createCheckBox(Context context, String value) {
        CheckBox ret = new CheckBox(context);
        ret.setText(value);
        ret.setTextSize(PageItem.getBaseTextSize());
        ret.setTypeface(Typeface.DEFAULT);
        return ret;
    }

    public static ProgressBar createHorizontalProgressBar(Context context) {
        ProgressBar ret = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        ret.setFocusable(false);
        // Each style reads its own resource flag for indeterminate mode.
        ret.setIndeterminate(context.getResources().getBoolean(R.haf_mode.progressbarHorizontalIndeterminate));
        return ret;
    }

    public static ProgressBar createLargeProgressBar(Context context) {
        ProgressBar ret = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        ret.setFocusable(false);
        ret.setIndeterminate(context.getResources().getBoolean(R.haf_mode.progressbarLargeIndeterminate));
        return ret;
    }

    public static ProgressBar createSmallProgressBar(Context context) {
        return createProgressBar(context, android.R.attr.progressBarStyleSmall);
    }

    /**
     * Uses the small-bar indeterminate flag whatever style is passed in.
     */
    public static ProgressBar createProgressBar(Context context, int style) {
        ProgressBar ret = new ProgressBar(context, null, style);
        ret.setFocusable(false);
        ret.setIndeterminate(context.getResources().getBoolean(R.haf_mode.progressbarSmallIndeterminate));
        return ret;
    }

    public static WebView createWebView(Context context, String title, String[] values, int textColor) {
        WebView ret = new WebView(context);
        ret.setBackgroundColor(Color.TRANSPARENT);
        // On SDK versions above 10, setLayerType is looked up by reflection and set to a software
        // layer. Any failure leaves the default layer.
        if (TalnolorUtils.getSdkVersion() > 10) {
            try {
                Method method = WebView.class.getMethod("setLayerType", new Class[]{int.class, Paint.class});
                method.invoke(ret, new Integer(View.LAYER_TYPE_SOFTWARE), null);
            } catch (Exception ignored) {
            }
        }
        // The title is HTML-escaped, but a null title is concatenated as the text "null". Values
        // are inserted unescaped, so they are treated as HTML. Font size and color come from the
        // base text size and textColor.
        String data = "<html><head><title>" + (title != null ? TextUtils.htmlEncode(title) : null) + "</title><style type=\"text/css\">p{margin-bottom:2px;margin-top:0px;}</style></head><body style='margin:2px;font-size:" + PageItem.getBaseTextSize() + "px;color:" + StringUtils.colorToHex(textColor) + ";'>";
        // A single value and the loop produce the same markup.
        if (values != null && values.length == 1) {
            data += "<p>" + values[0] + "</p>";
        } else {
            for (int i = 0; values != null && i < values.length; i++) {
                data += "<p>" + values[i] + "</p>";
            }
        }
        data += "</body></html>";
        // Loaded with a null base URL as UTF-8 HTML.
        ret.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        return ret;
    }

}
