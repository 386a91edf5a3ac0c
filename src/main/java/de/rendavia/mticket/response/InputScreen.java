package de.rendavia.mticket.response;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Manages eventhandling of the inputfield
 *
 */
public abstract class InputScreen extends ResponsePage implements View.OnKeyListener
{
    /**
     * Base for screens with an optional input field, which InputViewBuilder creates.
     */
    protected EditText inputField = null;
    protected Button okButton = null;
    protected Button plusButton = null;
    protected String inputText = "";
    protected int inputId = -1;
    //Commands for line editor
    protected static final ActionItem textCommand = new ActionItem("", ActionItem.ACTION_DOWN, 2);
    protected static final ActionItem confirmCommand = new ActionItem("", ActionItem.ACTION_DOWN, 2);
    protected boolean showInputField = false;
    protected boolean inlineInput = false;

    public InputScreen(TalnolorContext context)
    {
        super(context);
    }

    @Override
    protected void setItems(PageItem[] elements)
    {
        // The builder is registered before the items, and it places the field at index 0 of
        // rootView.
        talnolorContext.getApp().runOnUiThread(new InputViewBuilder(this));
        super.setItems(elements);
    }

    /**
     * On key up, passes the input text to the menu listener
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        ActionListener listener = getMenuListener();
        if ((inputField != null) && (listener != null)
                && (event.getAction() == KeyEvent.ACTION_UP) && (keyCode != KeyEvent.KEYCODE_DPAD_CENTER)) //DPad center is not handled here
        {
            // A key from another view is replayed on the field; if the field consumes neither down
            // nor up, the listener is not told.
            if (v != inputField) {
                boolean left=inputField.onKeyDown(keyCode, event);
                boolean right=inputField.onKeyUp(keyCode, event);
                if (!(left || right))
                    return false;
            }

            // Copied first so the listener can read it through getInputText; text is sent before
            // confirm. Returning false always lets the key continue.
            inputText = inputField.getText().toString();
            listener.onAction(textCommand, this);
            listener.onAction(confirmCommand, this);
        }

        return false;
    }

    public void onSelect(int selected)
    {
        //default is do nothing
    }

    /**
     * return the current inputfield text
     * @return the text of the inline field, else the saved text
     */
    protected String getInputText()
    {
        // Inline mode reads the field live; otherwise the saved copy is used.
        if (inlineInput&&inputField!=null)
        {
            return inputField.getText().toString();
        }
        return inputText;
    }

    /**
     * save the desired inputfield text, set the current inputfield text
     * @param text the new input text
     */
    public void setInputText(String text)
    {
        inputText = text;
        // inputText changes at once; the field is updated later on the UI thread.
        talnolorContext.getApp().runOnUiThread(new TextSetter(this, text));
    }

    @Override
    public void showScreen()
    {
        // Restores the field from the saved text each time the screen is shown.
        if (inputField != null)
        {
            inputField.setText(inputText);
        }
        if (configuration != null)
        {
            onConfigurationChanged(configuration);
        }
    }
}
