/*
 * Shows a form for naming a launcher shortcut to a journey request, with two checkboxes for the
 * time and search options. On confirmation it packs the serialized request and both choices into
 * an intent that reopens this app's activity. When resultMode equals Activity.RESULT_OK, the
 * install-shortcut intent is returned as the activity result and the activity finishes. With any
 * other value the intent is broadcast and the form returns to resultPage.
 */
package de.rendavia.mticket.response;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;

import java.util.Vector;

public class ShortcutCreator extends InputScreen implements ActionListener {

    private final int sourceType;
    private JourneyRequest requestSource;
    private String shortcutName;
    private BaseScreenFragment resultPage;
    private CheckBoxArea timeOption;
    private CheckBoxArea searchOption;
    private final int resultMode;

    public ShortcutCreator(TalnolorContext ctx, int sourceType, JourneyRequest requestData, String name, BaseScreenFragment returnForm) {
        // resultMode defaults to 0, which equals Activity.RESULT_CANCELED rather than RESULT_OK
        // (-1), so forms built with this constructor take the broadcast path.
        this(ctx, sourceType, requestData, name, returnForm, 0);
    }

    public ShortcutCreator(TalnolorContext ctx, int sourceType, JourneyRequest requestData, String name, BaseScreenFragment returnForm, int resultMode) {
        super(ctx);

        this.resultMode = resultMode;

        this.requestSource = requestData;
        this.shortcutName = name;
        this.resultPage = returnForm;
        this.sourceType = sourceType;

        // A null or empty name is replaced with the SHE_DEFAULT text so the input field never
        // starts blank.
        if (this.shortcutName == null || this.shortcutName.equals("")) {
            this.shortcutName = TalnolorTexts.getText("SHE_DEFAULT");
        }

        addMenuItem(okCommand);
        addMenuItem(backCommand);
        setMenuListener(this);

        Vector<PageItem> items = new Vector<PageItem>();

        String sTitle = TalnolorTexts.getText("SHE_TITLE");
        PageItem listItem = new PageItem(talnolorContext, TalnolorApp.instance, sTitle);
        setItem(listItem);

        // Input field for the shortcut name
        String sCaption = TalnolorTexts.getText("SHE_CAPTION");
        // The name field must stay the first item, because onAction reads the name back with
        // getItem(0).
        PageItem inputField = new TextInputField(talnolorContext, sCaption, "name", shortcutName, 0, 50, this);
        inputField.setTag("TA_SHORTCUT_INPUT");
        items.addElement(inputField);

        // Option areas time and search
        timeOption = new CheckBoxArea(talnolorContext, TalnolorTexts.getText("SHE_TIME"), "time", "1");
        timeOption.setTag("TA_SHORTCUTS");
        // Both options start checked, so unless the user changes them the time and search extras
        // come out true.
        timeOption.setSelected(true);
        items.addElement(timeOption);
        searchOption = new CheckBoxArea(talnolorContext, TalnolorTexts.getText("SHE_SEARCH"), "search", "1");
        searchOption.setTag("TA_SHORTCUTS");
        searchOption.setSelected(true);
        items.addElement(searchOption);

        PageItem verifyButton = new PageItem(talnolorContext, TalnolorTexts.getText("CMD_VERIFY"));
        // onAction proceeds only when the selected item's value is "ok", which marks this button.
        verifyButton.setValue("ok");
        verifyButton.setTag("TA_NEXT");
        items.addElement(verifyButton);

        PageItem[] finData = new PageItem[items.size()];
        items.copyInto(finData);

        showItems(finData);
    }


    @Override
    public void onAction(ActionItem command, BaseScreenFragment container) {
        PageItem selectedItem = getSelectedItem();


        // handle local events
        if (command == backCommand) {
            // Back returns to resultPage without creating anything.
            talnolorContext.getApp().pushPageOnCurrentStack(resultPage, this, 9);
            return;
        } else if (command != okCommand) {
            return;
        }

        if (!selectedItem.getValue().equals("ok")) {
            return;
        }

        // build data that should be saved as a shortcut
        String compressed = requestSource.serialize();

        // nothing to check, as this list only has one editable entry
        shortcutName = ((String) getItem(0).getValue()).replace('\n', ' ').trim();

        // check if there's a text entered, then fire shortcut-creation-intent
        if (shortcutName.length() == 0) {
            // Newlines become spaces and the text is trimmed first, so a name made only of
            // whitespace counts as empty and reaches this error dialog. RetryCallback brings the
            // user back to this form.
            String title = TalnolorTexts.getText("CAP_ERROR");
            String text = TalnolorTexts.getText("SHE_ERR_INPUTEMPTY");
            MessageDialog dlg = new MessageDialog(talnolorContext, title, text, new RetryCallback(talnolorContext, this, this, 9), 0);
            talnolorContext.getApp().pushDialog(dlg);
        } else {
            Activity app = talnolorContext.getApp();
            
            Intent shortcutIntent;

            // The returned shortcut launches with ACTION_MAIN and the broadcast one with
            // ACTION_VIEW. Both target this app's own activity class through setClass.
            if (resultMode == Activity.RESULT_OK)
                shortcutIntent = new Intent(Intent.ACTION_MAIN);
            else
                shortcutIntent = new Intent(Intent.ACTION_VIEW);

            shortcutIntent.setClass(app, app.getClass());

            Bundle extras = new Bundle();
            extras.putInt("de.talnolor.android.source", this.sourceType);
            extras.putString("de.talnolor.android.requestdata", compressed);
            // Each extra is true only when the second element of the checkbox's String array value
            // is "1".
            extras.putBoolean("de.talnolor.android.time", ((String[]) timeOption.getValue())[1].equals("1"));
            extras.putBoolean("de.talnolor.android.search", ((String[]) searchOption.getValue())[1].equals("1"));
            shortcutIntent.putExtras(extras);

            // NEW_TASK and SINGLE_TOP make the launcher start the activity in a task and reuse the
            // instance if it is already on top.
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            Intent addIntent = new Intent();
            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);

            // sourceType 1 selects the station icon, 2 the connection icon, and any other value
            // the default app icon.
            switch (this.sourceType) {
                case 1:
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(app, R.drawable.haf_icon_station));
                    break;
                case 2:
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(app, R.drawable.haf_icon_connection));
                    break;
                default:
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(app, R.drawable.haf_icon));
            }


            if (resultMode == Activity.RESULT_OK) {
                // -1 is Activity.RESULT_OK, so the starting activity receives addIntent before
                // this one closes.
                app.setResult(-1, addIntent);
                app.finish();
            } else {
                addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                app.sendBroadcast(addIntent);
                talnolorContext.getApp().pushPageOnCurrentStack(resultPage, this, 9);
            }
        }

    }

    public void cancel() {
        // Reports RESULT_CANCELED to whatever started the activity and closes it without creating
        // a shortcut.
        talnolorContext.getApp().setResult(Activity.RESULT_CANCELED);
        talnolorContext.getApp().finish();
    }
}
