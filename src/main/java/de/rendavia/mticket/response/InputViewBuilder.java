/*
 * Builds the input widgets of an InputScreen on the UI thread, where InputScreen.setItems posts it
 * before passing on the items. In inline mode it puts an auto-complete field, an OK button and,
 * when the configuration is enabled, a plus button side by side in one row. Otherwise it adds a
 * plain edit field, and only when showInputField is set. The new views are stored straight into
 * the screen's fields, so InputScreen and TextSetter see them once this has run.
 */
package de.rendavia.mticket.response;

import android.widget.LinearLayout;

class InputViewBuilder implements Runnable
{
    final InputScreen screen;

    InputViewBuilder(InputScreen scr)
    {
        screen = scr;
    }

    @Override
    public void run()
    {
        try
        {
            // Only the plain field gets the screen as its key listener; the inline field is
            // created here without one.
            if (screen.inlineInput)
            {
                LinearLayout layout = new LinearLayout(screen.talnolorContext.getApp());
                layout.setOrientation(LinearLayout.HORIZONTAL); //Field and button side by side
                String help = "< " + TalnolorTexts.getText("SL_INPUT_INIT_HELP");
                screen.inputField = ViewFactory.createAutoCompleteTextView(screen.talnolorContext.getApp(), screen.inputText, help);
                //Confirm button and plus button
                layout.addView(screen.inputField, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                screen.okButton = ViewFactory.createButton(screen.talnolorContext.getApp(), TalnolorTexts.getText("CMD_OK"));
                // Both buttons get weight 0, so the field's weight of 1 lets it take all the width
                // the buttons leave free.
                layout.addView(screen.okButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
                screen.plusButton = ViewFactory.createButton(screen.talnolorContext.getApp(), " + ");

                if (screen.talnolorContext.getConfig().isEnabled())
                {
                    layout.addView(screen.plusButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
                }
                // Index 0 places the row above any views already in rootView.
                screen.rootView.addView(layout, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            } else
            {
                //No confirm and plus button
                if (screen.showInputField)
                {
                    String help = "< " + TalnolorTexts.getText("SL_INPUT_INIT_HELP");
                    //show normal inputField
                    screen.inputField = ViewFactory.createEditText(screen.talnolorContext.getApp(), screen.inputText, help);
                    //Set listener to get keyboard ENTER
                    screen.inputField.setOnKeyListener(screen);
                    screen.rootView.addView(screen.inputField, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        } catch (Exception ignored)
        {
        }
    }
}
