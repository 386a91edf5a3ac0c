package de.rendavia.mticket.response;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * ChoicePanel section with a title above a one-line input. Input mode 65536 masks the text as a
 * password; finish() drops the input so that only the title remains, as a text section.
 */
public class TextField extends PanelSection {
    private final LinearLayout container;
    private EditText input;

    public TextField(TalnolorContext context, String title, String value, int maxChars, int inputMode) {
        container = new LinearLayout(context.getApp());
        container.setOrientation(LinearLayout.VERTICAL);
        if (title != null && title.length() > 0) {
            container.addView(ViewFactory.createTextView(context.getApp(), title, "B", true), new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        input = ViewFactory.createEditText(context.getApp(), value, null, inputMode, maxChars);
        container.addView(input, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /** The entered text; empty once finish() has removed the input. */
    public String getText() {
        return input == null ? "" : input.getText().toString();
    }

    public void setInputMode(int inputMode) {
        if (input != null) {
            input.setTransformationMethod(inputMode == 65536 ? PasswordTransformationMethod.getInstance() : null);
        }
    }

    /** Removes the input, leaving a section of text only. */
    public void finish() {
        if (input != null) {
            container.removeView(input);
            input = null;
        }
    }

    @Override
    protected View createView() {
        return container;
    }
}
