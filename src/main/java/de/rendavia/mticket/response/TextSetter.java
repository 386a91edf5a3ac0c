/*
 * Runnable that setInputText posts to the UI thread; it writes the text into the screen's input
 * field when one exists.
 */
package de.rendavia.mticket.response;

class TextSetter implements Runnable
{
    final InputScreen screen;
    final String text;

    TextSetter(InputScreen scr, String t)
    {
        screen = scr;
        text = t;
    }

    @Override
    public void run()
    {
        if (screen.inputField != null)
        {
            screen.inputField.setText(text);
        }
    }
}
