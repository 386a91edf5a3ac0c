/*
 * Builds the application's main menu from a fixed set of buttons, some of which appear only when
 * the configuration enables them, and dispatches the chosen one. The constructor creates every
 * button, picks and styles the visible ones and shows them; onAction compares the selected item by
 * identity to open a stack, push a page or show a dialog. The quit command opens a confirm dialog
 * whose answer comes back to onResult. onStationChosen continues the local search when a station
 * is returned while that button is selected.
 */
package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

import java.util.Vector;

/**
 * Screen that presents the application menu
 *
 */
public class MainMenuScreen extends ResponsePage
        implements ActionListener, StationListener, BooleanIntListener {
    /**
     * Quit command shown next to ok in the menu; onAction matches it by identity and asks before
     * quitting.
     */
    private final ActionItem confirmQuitCommand = new ActionItem(TalnolorTexts.getText("CMD_QUIT"), ActionItem.ACTION_HOVER, 1);
    private final PageItem connectionButton;
    private final PageItem annotationButton;
    private final PageItem favoritesButton;
    private final PageItem pushButton;
    private final PageItem localSearchButton;
    private final PageItem syncButton;
    private final PageItem settingsButton;
    private final PageItem infoButton;
    private final PageItem homeButton;
    /**
     * Label and help text come from one key and the same key with "_HELP" appended, e.g.
     * "CR_TITEL" and "CR_TITEL_HELP"; the icon is the named entry from "haf_menu".
     */
    PageItem createButton(String label, String icon) {
        return new PageItem(talnolorContext, new BitmapLoader(talnolorContext, "haf_menu", icon), TalnolorTexts.getText(label), TalnolorTexts.getText(label + "_HELP"));
    }

    public MainMenuScreen(TalnolorContext context) {
        super(context);
        // Menu is rebuilt with only ok and quit.
        clearMenuItems();
        addMenuItem(okCommand);
        addMenuItem(confirmQuitCommand);
        setMenuListener((ActionListener) this);
        connectionButton = createButton("CR_TITEL", "VERB");
        annotationButton = createButton("ANAB_TITLE", "ANAB");
        favoritesButton = createButton("FAVORITEN", "FAV");
        pushButton = createButton("PUSH_TITLE", "PUSH");
        localSearchButton = createButton("REQ_LOCAL", "LOC");
        syncButton = createButton("REQ_SYNC", "SYNC");
        settingsButton = createButton("REQ_CONF", "SET");
        infoButton = createButton("REQ_INFO", "HELP");
        homeButton = createButton("REQ_HOME", "HOME");

        // Connection, favorites and push always come first; local search and home follow only when
        // enabled, annotation and sync when the config is extended or has their own flag, and
        // settings and info always end the list.
        Vector<PageItem> v = new Vector<PageItem>();
        v.addElement(connectionButton);
        v.addElement(favoritesButton);
        v.addElement(pushButton);
        if (context.getConfig().isLocalSearchEnabled()) {
            v.addElement(localSearchButton);
        }
        if (context.getConfig().isHomeEnabled()) {
            v.addElement(homeButton);
        }
        if (context.getConfig().isExtended() || context.getConfig().isAnnotationEnabled()) {
            v.addElement(annotationButton);
        }
        if (context.getConfig().isExtended() || context.getConfig().isSyncEnabled()) {
            v.addElement(syncButton);
        }
        v.addElement(settingsButton);
        v.addElement(infoButton);
        // Styles by position: first TA_LIST_TOP, last TA_LIST_LAST, others TA_LIST_MEMBER, so five
        // buttons give TOP, MEMBER, MEMBER, MEMBER, LAST; a lone button would get TA_LIST_BUTTON.
        for (int i = 0; i < v.size(); i++) {
            if (v.size() == 1) {
                v.elementAt(i).setStyle("TA_LIST_BUTTON");
            } else if (i == 0) {
                v.elementAt(i).setStyle("TA_LIST_TOP");
            } else if (i == v.size() - 1) {
                v.elementAt(i).setStyle("TA_LIST_LAST");
            } else {
                v.elementAt(i).setStyle("TA_LIST_MEMBER");
            }
        }
        PageItem[] items = new PageItem[v.size()];
        v.copyInto(items);
        showItems(items);
        // Title item of the screen, shown without an icon.
        PageItem item = new PageItem(context, TalnolorApp.instance, TalnolorTexts.getText("REQ_TITLE"));
        setItem(item);
        item.setIcon((BitmapLoader) null);
    }

    /**
     * Called from dialog framework if an action item of the menu screen was
     * selected
     */
    @Override
    public void onAction(ActionItem action, BaseScreenFragment source) {
        if (action == this.confirmQuitCommand) {
            // ask to quit
            ConfirmDialog d = new ConfirmDialog(talnolorContext, this, TalnolorTexts.getText("ASK_QUIT"), 0);
            talnolorContext.getApp().pushDialog(d);
        } else if (action == this.okCommand) {
            // take selected item
            PageItem item = getSelectedItem();
            if (item != null) {
                // The selected item is compared by reference with the button fields, so only these
                // instances start an action.
                if (item == syncButton) {
                    talnolorContext.getApp().pushPageOnCurrentStack(new TalnolorSyncScreen(talnolorContext, this), this, 7);
                } else if (item == connectionButton) {
                    talnolorContext.getApp().openStack("connection");
                } else if (item == pushButton) {
                    talnolorContext.getApp().openStack("push");
                } else if (item == localSearchButton) {
                    // A blank location rather than a picked station is handed over for the local
                    // search.
                    LocationItem dummyLocation = new LocationItem();
                    dummyLocation.setType(98);

                    talnolorContext.getApp().pushPageOnCurrentStack(new StationActionsScreen(talnolorContext, dummyLocation, this), this, 7);
                } else if (item == settingsButton) {
                    talnolorContext.getApp().pushPage(new SettingsScreen(talnolorContext, null), null, "settings", 12);
                } else if (item == homeButton) {
                    // Home only restarts the timer of a new ConnectionRequestForm; no page is
                    // pushed here.
                    new ConnectionRequestForm(talnolorContext).restartTimer();
                } else if (item == infoButton) {
                    // Info text: app name from the manifest and version, then the description and
                    // the offline data info, each only when configured, then the about text.
                    talnolorContext.getApp()
                            .pushDialog(new MessageDialog(talnolorContext, TalnolorTexts.getText("REQ_INFO"),
                                    TalnolorUtils.getAppManifestValue(talnolorContext, "MIDlet-Name") + " "
                                            + TalnolorUtils.getVersionName(talnolorContext) + "\n\n"
                                            + (talnolorContext.getConfig().hasKey("APP_DESCRIPTION")
                                            ? (talnolorContext.getConfig().getValue("APP_DESCRIPTION") + "\n\n") : "")
                                            + (talnolorContext.getConfig().hasOfflineData()
                                            ? ("\n" + OfflinePlanManager.getOfflineDataInfo(talnolorContext) + "\n") : "")
                                            + TalnolorTexts.getText("TALNOLOR_INFO_ABOUT"),
                                    new RetryCallback(talnolorContext, this, this, 9), 0));
                } else if (item == favoritesButton) {
                    talnolorContext.getApp().pushPage(new FavoritesPage(talnolorContext, 0, 2, null), null,
                            "favorites", 12);
                } else if (item == annotationButton) {
                    talnolorContext.getApp().openStack("departure");
                }
            }
        }
    }

    @Override
    public void onStationChosen(LocationItem location, int returnCode) {
        // Acts only while the local search button is selected; other selections ignore the
        // returned station.
        PageItem item = getSelectedItem();
        // if the picked list item was the "local search" item
        // do a local search
        if (item.equals(localSearchButton)) {
            StationSearchScreen search = new StationSearchScreen(talnolorContext, this, this, 0, location);
            // The search screen is pushed first so it can serve as parent of the actions screen.
            talnolorContext.getApp().pushPage(search, this, null, 7);
            // When resolveConnectionDefault yields a station, its actions screen is stacked on the
            // search screen; on null the search screen stays open.
            LocationItem chosen = TalnolorUtils.resolveConnectionDefault(talnolorContext, location, search, this, 0);
            // use given station or station selected from list
            if (chosen != null) {
                StationActionsScreen sas = new StationActionsScreen(talnolorContext, chosen, search);
                talnolorContext.getApp().pushPageOnCurrentStack(sas, search, 7);
            }
        }
    }

    /**
     * Handles the result of the quit dialog.
     *
     * @see BooleanIntListener#onResult(boolean, int)
     */
    @Override
    public void onResult(boolean result, int returnCode) {
        // True quits by going back; false shows this menu again on the current stack.
        if (result) {
            // "Quit" dialog returns true
            talnolorContext.getApp().goBack();
        } else {
            talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
        }

    }


}
