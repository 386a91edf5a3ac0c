/*
 * A page item that shows the name of the chosen option and, when selected, opens a list dialog to
 * pick another. The stored value is an option value, while the display text is that option's name.
 * After the dialog closes, the owner screen is pushed back onto the current stack.
 */
package de.rendavia.mticket.response;

import android.util.Log;

import de.talnolor.android.qixxit.R;

public class ChoiceBoxArea extends PageItem implements ActionListener {

    public ChoiceBoxArea(TalnolorContext context, String name, String title, String optionNames[],
            String optionValues[], String preselect, BaseScreenFragment ownerScreen) {
        super(context, name);
        setStyle("TA_CHOICEBOX");
        setFormats(new String[] {"BL", " R"});
        Log.w("ChoiceBoxArea", "Optionsliste, label: " + name + " Optionen (Namen): " + optionNames + " Optionen (Werte): " + optionValues + " Vorauswahl: " + preselect);

        setTag(title);
        this.label = name;
        this.listener = ownerScreen;
        // optionValues and optionNames must be set before setValue is called below, because the
        // overridden setValue searches them.
        this.optionValues = optionValues;
        this.optionNames = optionNames;

        alignment = context.getApp().getResources().getInteger(R.haf_alignCheckbox.DEFAULT);

        // A preselect that matches no value falls back to the first option. Example: values
        // {"a","b"} with "x" ends the loop at position 2, which equals the length, so option 0 is
        // used.
        if (!preselect.equals("")) {
            int position;
            for (position = 0; position < optionValues.length; position++) {
                if (optionValues[position].equals(preselect)) {
                    setDisplayText(optionNames[position]);
                    setValue(preselect);
                    break;
                }
            }

            if (position == optionValues.length) {
                setDisplayText(optionNames[0]);
                setValue(optionValues[0]);
            }
        } else {
            setDisplayText(optionNames[0]);
            setValue(optionValues[0]);
        }

        BitmapLoader iconLoader = null;

        // The list icon appears only when there is more than one option, and a failing
        // BitmapLoader leaves it null. Alignment 0 puts it on the left.
        if (optionNames.length > 1) {
            try {
                iconLoader = new BitmapLoader(context, "haf_buttons", "LISTE");
            } catch (Exception e) {
            }

            if (alignment == 0) {
                setIcon(iconLoader);
            } else {
                setRightIcon(iconLoader);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        Log.w("ChoiceBoxArea.setSelected", "neue Optionsliste: " + label);

        // A fresh dialog is built on each call, whatever the selected argument, with the current
        // value's entry preselected.
        optionList = new ListChoiceDialog(context, label, 3, optionNames, null);
        optionList.setMenuListener(this);

        for (int i = 0; i < optionValues.length; i++) {
            if (optionValues[i].equals((String) value)) {
                optionList.setSelection(i, true);
                break;
            }
        }

        optionList.addMenuItem(backCommand);
        context.getApp().pushDialog(optionList);
    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment dialog) {
        // Only actions from this item's own dialog count. On NO_SELECTION the dialog's selected
        // index is applied, and then, as for back, the owner page is pushed with code 9.
        if (action == backCommand && dialog == optionList) {
            context.getApp().pushPageOnCurrentStack(listener, listener, 9);
        } else if (action == ListChoiceDialog.NO_SELECTION &&
                dialog == optionList) {
            setValue(optionValues[optionList.getSelectedIndex()]);
            setDisplayText(optionNames[optionList.getSelectedIndex()]);

            context.getApp().pushPageOnCurrentStack(listener, listener, 9);
        }

    }

    @Override
    public void setValue(Object value) {
        super.setValue(value);

        // A value matching no option leaves the display text as it was.
        for (int i = 0; i < optionValues.length; i++) {
            if (value.equals(optionValues[i])) {
                setDisplayText(optionNames[i]);
                break;
            }
        }
    }

    private ActionItem backCommand = new ActionItem(TalnolorTexts.
            getText("CMD_BACK"), ActionItem.ACTION_MOVE, 1);
    private BaseScreenFragment listener;
    private ListChoiceDialog optionList;
    private int alignment = 0;
    private String optionNames[], optionValues[];

    private String label;
}
