/*
 * Settings page that lists options, opens a choice or confirmation dialog for the selected one,
 * and stores results in small record-store caches ("i18n", "CacheP2W", "RT", "HomeInfo",
 * "firststart"). onAction handles the page's OK and back commands as well as picks returned by its
 * choice dialogs. onResult handles confirmations, told apart by the int id each dialog was created
 * with. run carries out a language change after the internet prompt. buildList fills the page and
 * refreshItemTexts rewrites subtitles from stored state; static helpers read the same caches for
 * other code.
 */
package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

import java.util.Enumeration;
import java.util.Vector;

public final class SettingsScreen extends ResponsePage implements ActionListener, IntCompleteListener, StationListener,
        BooleanIntListener, Runnable
{
    /**
     * Prompt pushed before a language change. run checks whether it was cancelled to decide if a
     * failed download gets an error dialog.
     */
    private AbortableProgressDialog langPrompt;
    /**
     * Language code chosen in the language dialog, or "system" for the device language. run reads
     * it.
     */
    private String selectedLang;
    /**
     * Codes from the comma-separated LANGS config value, kept in config order. Each code's display
     * name is looked up under LANG_NAME_<code>.
     */
    private Vector langCodes = new Vector();
    /**
     * Set to modeSub3 when a language change is pending; run does nothing for any other value.
     */
    private int pendingAction = 0;
    /**
     * These values serve as dialog ids that are passed to dialogs and compared in onResult and
     * onStationChosen. modeRoot equals screenMain, which the back command relies on when it calls
     * buildList(modeRoot) to rebuild the main list.
     */
    private final int modeRoot = 1;
    private final int modeSub3 = 3;
    private final int modeSub4 = 4;
    private final int modeSub5 = 5;
    private final int modeSub6 = 6;
    private final int modeSub7 = 7;
    private final int modeSub8 = 8;
    /**
     * Screen numbers for buildList; only screenMain adds entries there.
     */
    private final int screenMain = 1;
    private final int screenSub2 = 2;
    private final int screenSub3 = 3;
    private final int screenSub4 = 4;
    private final int screenSub5 = 5;
    /**
     * Screen last passed to buildList. The back command uses it to choose between leaving settings
     * and returning to the main list.
     */
    private int currentScreen = this.screenMain;
    /**
     * Page shown when back is pressed on the main list, or when onComplete receives state 1.
     */
    private BaseScreenFragment parentMenu;

    private final PageItem langItem;
    private final PageItem awItem;
    private final PageItem tileStoreItem;
    private final PageItem resetItem;
    private final PageItem gpsItem;
    private final PageItem homeLocItem;
    private final PageItem downloadItem;
    private final PageItem enterProfileItem;
    private final PageItem fontItem;
    private final PageItem relCacheItem;
    private final PageItem alwaysRtItem;
    private final PageItem relDeleteItem;
    private final PageItem syncItem;
    private final PageItem progItem;
    private final PageItem intItem;
    private final PageItem infoEntryItem;
    private final PageItem uberItem;
    private final PageItem fullscreenItem;

    /**
     * Each choice dialog is created again whenever the OK command opens it, so the identity checks
     * in onAction match only the instance on screen. The placeholders built in the constructor
     * keep these fields non-null for those checks.
     */
    private ListChoiceDialog langChoice;
    private ListChoiceDialog spareChoice;
    private ListChoiceDialog fontChoice;
    private ListChoiceDialog cacheChoice;
    private ListChoiceDialog rtChoice;

    public SettingsScreen(final TalnolorContext talnolorContext, final BaseScreenFragment parentMenu)
    {
        super(talnolorContext);
        this.parentMenu = parentMenu;
        // LANGS is split at commas. This order is the order of the entries that follow the
        // device-language entry in the language dialog.
        final String[] langs = StringUtils.split(this.talnolorContext.getConfig().getValue("LANGS"), ",");
        for (int idx = 0; idx < langs.length; ++idx)
        {
            this.langCodes.addElement(langs[idx]);
        }

        addMenuItem(this.okCommand);
        addMenuItem(this.backCommand);
        // The settings command is removed from this page's own menu, so the page does not offer to
        // open itself.
        this.removeMenuItem(this.getNavigator().configItem);
        this.setMenuListener(this);
        this.langItem = new PageItem(this.talnolorContext, TalnolorTexts.getText("CNF_LANG"));
        this.awItem = new PageItem(this.talnolorContext, TalnolorTexts.getText("CNF_AW_ONOFF"));
        this.tileStoreItem = new PageItem(this.talnolorContext, TalnolorTexts.getText("CNF_TILESTORE"));
        this.resetItem = new PageItem(this.talnolorContext, TalnolorTexts.getText("CNF_RESET"));
        this.gpsItem = new PageItem(this.talnolorContext, TalnolorTexts.getText("CNF_GPS"));
        this.homeLocItem = new PageItem(this.talnolorContext, TalnolorTexts.getText("CNF_HOMELOC"));
        this.downloadItem = new PageItem(this.talnolorContext, TalnolorTexts.getText("CNF_DOWNLOAD"));
        this.enterProfileItem = new PageItem(this.talnolorContext, TalnolorTexts.getText("TICKET_ENTER_PROFILE"));
        this.fontItem = new PageItem(this.talnolorContext, TalnolorTexts.getText("CNF_FONT"));
        this.relCacheItem = new PageItem(this.talnolorContext, TalnolorTexts.getText("CNF_RELCACHE"));
        this.alwaysRtItem = new PageItem(this.talnolorContext, TalnolorTexts.getText("CNF_ALWAYSRT"));
        this.relDeleteItem = new PageItem(this.talnolorContext, TalnolorTexts.getText("CNF_RELDELETE"), TalnolorTexts.getText("CNF_RELDELETE_HELP"));
        this.syncItem = new PageItem(this.talnolorContext, TalnolorTexts.getText("REQ_SYNC"), TalnolorTexts.getText("REQ_SYNC_HELP"));
        this.progItem = new PageItem(this.talnolorContext, TalnolorTexts.getText("PROG_CNF_CAP"), TalnolorTexts.getText("PROG_CNF_HELP"));
        this.intItem = new PageItem(this.talnolorContext, TalnolorTexts.getText("INT_CNF_CAP"), TalnolorTexts.getText("INT_CNF_HELP"));
        this.infoEntryItem = new PageItem(this.talnolorContext, TalnolorTexts.getText("REQ_INFO"), TalnolorTexts.getText("REQ_INFO_HELP"));
        this.uberItem = new PageItem(this.talnolorContext, TalnolorTexts.getText("H_UBER"));
        this.fullscreenItem = new PageItem(this.talnolorContext, TalnolorTexts.getText("CNF_FSCR"));

        this.langChoice = new ListChoiceDialog(this.talnolorContext, "", 3);
        this.spareChoice = new ListChoiceDialog(this.talnolorContext, "", 3);
        this.fontChoice = new ListChoiceDialog(this.talnolorContext, "", 3);
        this.cacheChoice = new ListChoiceDialog(this.talnolorContext, "", 3);
        this.rtChoice = new ListChoiceDialog(this.talnolorContext, "", 3);

        // The list is built only after every item exists, because buildList and refreshItemTexts
        // dereference all of them.
        this.buildList(this.screenMain);
        this.setItem(new PageItem(this.talnolorContext, TalnolorApp.instance, TalnolorTexts.getText("CNF_CAP")));
        this.setTitle(TalnolorTexts.getText("CNF_CAP"));
    }

    /**
     * Only screenMain adds entries, each in display order and guarded by a config flag; any other
     * screen number leaves the list empty.
     */
    private void buildList(final int screen)
    {
        this.currentScreen = screen;
        final Vector items = new Vector();

        if (screen == this.screenMain)
        {
            // The subtitle defaults to the current-language text. It is replaced by the
            // device-language name when no "loc" entry is stored, which is the same entry run
            // removes when the device language is chosen.
            this.langItem.setSubtitle(TalnolorTexts.getText("CNF_LANG_CURRENT"));
            final RecordStoreCache cache = RecordStoreCache.open(this.talnolorContext, "i18n");
            if (cache.get("loc") == null)
            {
                this.langItem.setSubtitle(TalnolorTexts.getText("LANG_NAME_OS"));
            }
            items.addElement(this.langItem);
            if (this.talnolorContext.getConfig().hasProfiles())
            {
                this.enterProfileItem.setSubtitle(TalnolorTexts.getText("TICKET_ENTER_PROFILE_HELP"));
                items.addElement(this.enterProfileItem);
            }
            items.addElement(this.fontItem);
            // Sync and relation deletion share one condition: sync is enabled or relations are
            // configured.
            if (this.talnolorContext.getConfig().isSyncEnabled() || this.talnolorContext.getConfig().hasRelations())
            {
                items.addElement(this.syncItem);
            }
            if (this.talnolorContext.getConfig().isSyncEnabled() || this.talnolorContext.getConfig().hasRelations())
            {
                items.addElement(this.relDeleteItem);
            }
            // The home-location item needs GIS to be enabled and GIS_AVAIL to be absent or not
            // "0"; an absent key counts as available.
            if (this.talnolorContext.getConfig().isGisEnabled() &&
                    ((!this.talnolorContext.getConfig().hasKey("GIS_AVAIL")) ||
                            (!this.talnolorContext.getConfig().getValue("GIS_AVAIL").equals("0"))))
            {
                items.addElement(this.homeLocItem);
            }

            this.resetItem.setSubtitle(TalnolorTexts.getText("CNF_RESET_HELP"));
            items.addElement(this.resetItem);
            items.addElement(this.infoEntryItem);
        }

        // The first entry gets the top style, the last gets the closing style and the rest get the
        // member style. With 4 items that is TOP, MEMBER, MEMBER, LAST; a single item gets only
        // TOP because the first check wins.
        for (int idx = 0; idx < items.size(); ++idx)
        {
            final PageItem item = (PageItem) items.elementAt(idx);
            if (idx == 0)
            {
                item.setStyle("TA_LIST_TOP");
            }
            else if (idx == (items.size() - 1))
            {
                item.setStyle("TA_LIST_LAST");
            }
            else
            {
                item.setStyle("TA_LIST_MEMBER");
            }
        }

        // Subtitles are refreshed before the array is handed to showItems, so the page opens with
        // current values.
        this.refreshItemTexts();
        final PageItem[] itemArray = new PageItem[items.size()];
        items.copyInto(itemArray);
        this.showItems(itemArray);
    }

    /**
     * A choice dialog reports a pick with NO_SELECTION as the command and itself as the source.
     * The page's own commands are compared by identity with okCommand and backCommand.
     */
    @Override
    public void onAction(final ActionItem command, final BaseScreenFragment source)
    {
        if (command == ListChoiceDialog.NO_SELECTION && source == this.langChoice)
        {
            // The pick is matched by its display text, not its index: first against the
            // device-language name, then against each code's LANG_NAME_ value.
            final String value = this.langChoice.getItem(this.langChoice.getSelectedIndex());
            final Enumeration langs = this.langCodes.elements();
            while (langs.hasMoreElements())
            {
                final String lang = (String) langs.nextElement();
                // The device-language check sits inside the loop, so it is reached only when LANGS
                // lists at least one code. It ends the loop with break, while a code match
                // returns.
                if (value.equals(TalnolorTexts.getText("LANG_NAME_OS")))
                {
                    // pendingAction and selectedLang are set before the prompt is pushed, because
                    // run reads both.
                    this.pendingAction = this.modeSub3;
                    this.selectedLang = "system";
                    this.langPrompt = new AbortableProgressDialog(this.talnolorContext,
                            TalnolorTexts.getText("CNF_ASK_INET_LNG"),
                            this, this, 0);
                    this.talnolorContext.getApp().pushDialog(this.langPrompt);
                    break;
                }
                if (value.equals(this.talnolorContext.getConfig().getValue("LANG_NAME_" + lang)))
                {
                    this.pendingAction = this.modeSub3;
                    this.selectedLang = lang;
                    this.langPrompt = new AbortableProgressDialog(this.talnolorContext,
                            TalnolorTexts.getText("CNF_ASK_INET_LNG"),
                            this, this, 0);
                    this.talnolorContext.getApp().pushDialog(this.langPrompt);
                    return;
                }
            }
        }
        else if ((command == ListChoiceDialog.NO_SELECTION) && (source == this.fontChoice))
        {
            // The selected index, 0 to 2, is stored as the font size. refreshItemTexts maps it
            // back to the texts FONT0 to FONT2.
            PageItem.setFontSize(this.talnolorContext, this.fontChoice.getSelectedIndex());
            this.talnolorContext.getApp().goBack();
        }
        else if ((command == ListChoiceDialog.NO_SELECTION) && (source == this.cacheChoice))
        {
            // Index 0 is the on entry. Choosing off also deletes every stored relation.
            if (this.cacheChoice.getSelectedIndex() == 0)
            {
                this.setCacheActive(true);
            }
            else
            {
                this.setCacheActive(false);
                RelationListPage.deleteAll(this.talnolorContext);
            }

            this.refreshItemTexts();
            // After the pick, the settings page is pushed again with its refreshed subtitles.
            this.talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
        }
        else if ((command == ListChoiceDialog.NO_SELECTION) && (source == this.rtChoice))
        {
            // Index 0 is CNF_RT_ON, matching the order in which the dialog was filled.
            if (this.rtChoice.getSelectedIndex() == 0)
            {
                SettingsScreen.setRealtimeAlways(this.talnolorContext, true);
            }
            else
            {
                SettingsScreen.setRealtimeAlways(this.talnolorContext, false);
            }

            this.refreshItemTexts();
            this.talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
        }
        else if (command == this.backCommand)
        {
            // Back from the page itself leaves settings when on the main list and returns to the
            // main list when on a sub screen. Back from a dialog just shows this page again.
            if (source == this)
            {
                if (this.currentScreen == this.screenMain)
                {
                    this.talnolorContext.getApp().pushPageOnCurrentStack(this.parentMenu, this, 9);
                }
                else
                {
                    this.buildList(this.modeRoot);
                    this.talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
                }
            }
            else
            {
                this.talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
            }
        }
        else if (command == this.okCommand)
        {
            // OK acts on the selected list entry; an entry with no branch is ignored.
            final PageItem current = this.getSelectedItem();

            if (current == this.langItem)
            {
                this.langChoice = new ListChoiceDialog(this.talnolorContext, TalnolorTexts.getText("CNF_LANG"),
                        this.modeSub3);
                this.langChoice.addMenuItem(this.backCommand);
                // The device-language entry always comes first, so the dialog has one more entry
                // than LANGS has codes.
                this.langChoice.addItem(TalnolorTexts.getText("LANG_NAME_OS"), null);

                final Enumeration langs = this.langCodes.elements();
                while (langs.hasMoreElements())
                {
                    final String lang = (String) langs.nextElement();
                    this.langChoice.addItem(this.talnolorContext.getConfig().getValue("LANG_NAME_" + lang), null);
                }
                this.langChoice.setMenuListener(this);

                this.talnolorContext.getApp().pushDialog(this.langChoice);
            }
            else if (current == this.homeLocItem)
            {
                // The station search gets id 2 and the stored home location. Its result comes back
                // through onStationChosen, where id 2 shows this page again.
                this.talnolorContext.getApp().pushPageOnCurrentStack(
                        new StationSearchScreen(this.talnolorContext, this, this, 2, loadHomeInfo(this.talnolorContext)),
                        this, 7);
            }
            else if (current == this.syncItem)
            {
                this.talnolorContext.getApp().pushPageOnCurrentStack(new TalnolorSyncScreen(this.talnolorContext, this), this, 7);
            }
            else if (current == this.relDeleteItem)
            {
                // The delete confirmation uses id modeSub5, which onResult answers by deleting all
                // relations.
                this.talnolorContext.getApp().pushDialog(new ConfirmDialog(this.talnolorContext, this,
                        TalnolorTexts.getText("CNF_RELDELETE") + "?", this.modeSub5));
            }
            else if (current == this.alwaysRtItem)
            {
                this.rtChoice = new ListChoiceDialog(this.talnolorContext, TalnolorTexts.getText("CNF_ALWAYSRT"),
                        this.modeSub3);
                this.rtChoice.addMenuItem(this.backCommand);
                this.rtChoice.addItem(TalnolorTexts.getText("CNF_RT_ON"), null);
                this.rtChoice.addItem(TalnolorTexts.getText("CNF_RT_OFF"), null);
                this.rtChoice.setMenuListener(this);
                // The current value preselects the entry: index 0 when realtime is always on,
                // otherwise 1.
                this.rtChoice.setSelection(SettingsScreen.isRealtimeAlways(this.talnolorContext) ? 0 : 1, true);

                this.talnolorContext.getApp().pushDialog(this.rtChoice);
            }
            else if (current == this.relCacheItem)
            {
                this.cacheChoice = new ListChoiceDialog(this.talnolorContext, TalnolorTexts.getText("CNF_RELCACHE"),
                        this.modeSub3);
                this.cacheChoice.addMenuItem(this.backCommand);
                this.cacheChoice.addItem(TalnolorTexts.getText("CNF_CACHE_ON"), null);
                this.cacheChoice.addItem(TalnolorTexts.getText("CNF_CACHE_OFF"), null);
                this.cacheChoice.setMenuListener(this);
                if (this.isCacheEnabled())
                {
                    this.cacheChoice.setSelection(0, true);
                }
                else
                {
                    this.cacheChoice.setSelection(1, true);
                }

                this.talnolorContext.getApp().pushDialog(this.cacheChoice);
            }
            else if (current == this.fontItem)
            {
                this.fontChoice = new ListChoiceDialog(this.talnolorContext, TalnolorTexts.getText("CNF_FONT"),
                        this.modeSub3);
                this.fontChoice.addMenuItem(this.backCommand);
                this.fontChoice.addItem(TalnolorTexts.getText("FONT0"), null);
                this.fontChoice.addItem(TalnolorTexts.getText("FONT1"), null);
                this.fontChoice.addItem(TalnolorTexts.getText("FONT2"), null);
                this.fontChoice.setMenuListener(this);
                this.fontChoice.setSelection(PageItem.getFontSize(), true);

                this.talnolorContext.getApp().pushDialog(this.fontChoice);
            }
            else if (current == this.resetItem)
            {
                // The reset confirmation uses id modeRoot, and onResult calls restartTimer on yes.
                this.talnolorContext.getApp().pushDialog(new ConfirmDialog(this.talnolorContext, this,
                        TalnolorTexts.getText("CNF_ASK_RESET"), this.modeRoot));
            }
            else if (current == this.awItem)
            {
                // Toggles the stored ask flag and refreshes the subtitles without leaving the
                // page.
                AbortableProgressDialog.setAskEnabled(this.talnolorContext, !AbortableProgressDialog.isAskEnabled(this.talnolorContext));
                this.refreshItemTexts();
            }
            else if (current == this.fullscreenItem)
            {
                // The start mode is written after onStateChanged, so it records isDismissable as
                // it stands afterwards.
                this.onStateChanged(!this.isDismissable());
                SettingsScreen.setStartMode(this.talnolorContext, this.isDismissable());
                this.refreshItemTexts();
            }
            else if (current == this.gpsItem)
            {
                this.talnolorContext.getApp().pushPageOnCurrentStack(new ContentView(this.talnolorContext, this, null, 0, false), this,
                        this.modeSub7);
            }
            else if (current == this.enterProfileItem)
            {
                this.talnolorContext.getApp().pushPageOnCurrentStack(new TicketProfileScreen(this.talnolorContext, null, this), this,
                        this.modeSub7);
            }
            else if (current == this.downloadItem)
            {
                // The message joins the statistics prefix with three sizes, each passed through
                // formatSize: cache bytes, remote bytes and their sum. Id modeSub4 falls into the
                // last branch of onResult.
                this.talnolorContext.getApp().pushDialog(new ConfirmDialog(this.talnolorContext, this,
                        TalnolorTexts.getText("CAP_STATISTIK"),
                        TalnolorTexts.getText("CNF_DOWNLOAD_TEXT1") + " " +
                                SettingsScreen.getStatsPrefix() + " " +
                                TalnolorTexts.getText("CNF_DOWNLOAD_TEXT2") + " " +
                                this.formatSize(SettingsScreen.getCacheBytes()) + " " +
                                TalnolorTexts.getText("CNF_DOWNLOAD_TEXT3") + " " +
                                this.formatSize(SettingsScreen.getRemoteBytes()) + " " +
                                TalnolorTexts.getText("CNF_DOWNLOAD_TEXT4") + " " +
                                this.formatSize(SettingsScreen.getCacheBytes() + SettingsScreen.getRemoteBytes()) + " " +
                                TalnolorTexts.getText("CNF_DOWNLOAD_TEXT5"), this.modeSub4));
            }
            else if (current == this.progItem)
            {
                // The program and interval entries switch this same page to a sub screen and push
                // it again instead of opening a new page.
                this.buildList(this.screenSub3);
                this.talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
            }
            else if (current == this.intItem)
            {
                this.buildList(this.screenSub2);
                this.talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
            }
            else if (current == this.infoEntryItem)
            {
                // Info is delegated to the navigator's showInfo, which shows the same dialog as
                // the main menu.
                this.getNavigator().showInfo();
            }
        }
    }

    /**
     * Each branch checks the button and the id together, so a declined reset or delete falls
     * through to the last branch and just shows the page again. The language restart prompt,
     * modeSub6, goes back whatever the answer.
     */
    @Override
    public void onResult(final boolean isOkButtonPressed, final int id)
    {
        if (isOkButtonPressed && (id == this.modeRoot))
        {
            this.restartTimer();
        }
        else if (isOkButtonPressed && (id == this.modeSub5))
        {
            RelationListPage.deleteAll(this.talnolorContext);
            this.talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
        }
        else if (id == this.modeSub6)
        {
            if (isOkButtonPressed)
            {
                this.talnolorContext.getApp().goBack();
            }
            else
            {
                this.talnolorContext.getApp().goBack();
            }
        }
        else
        {
            this.talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
        }
    }

    /**
     * Resets the online URL config, clears the plan config and the relation index, resets the log
     * queue, and then calls RecordStoreCache.deleteAll before leaving the page.
     */
    private void restartTimer()
    {
        OnlineUrlConfig.getInstance(this.talnolorContext).reset();
        LagePlanConfig.getInstance(this.talnolorContext).clear();
        RelationListPage.clearIndex();
        LogQueue.reset(this.talnolorContext);
        RecordStoreCache.deleteAll(this.talnolorContext);
        this.talnolorContext.getApp().goBack();
    }

    /**
     * Acts only after onAction has set pendingAction to modeSub3 and chosen selectedLang. For
     * "system" the stored locale entry is removed and the texts are reloaded. For a code, the
     * config at LANG_URL_<code> is fetched and the haf_texte_<code> resource is saved as the text
     * set.
     */
    @Override
    public void run()
    {
        if (this.pendingAction == this.modeSub3)
        {
            if (this.selectedLang.equalsIgnoreCase("system"))
            {
                final RecordStoreCache cache = RecordStoreCache.open(this.talnolorContext, "i18n");
                cache.remove("loc");
                TalnolorTexts.loadTexts(this.talnolorContext);
            }
            else
            {
                ConfigDownloadTask.fetchConfig(this.talnolorContext, this.talnolorContext.getConfig().getValue("LANG_URL_" + this.selectedLang));
                final byte[] data = TalnolorTexts.readRawResource(this.talnolorContext, "haf_texte_" + this.selectedLang);
                try
                {
                    TalnolorTexts.saveTexts(this.talnolorContext, data);
                    ResourceCleaner.clear();
                }
                catch (RuntimeException e)
                {
                    // A RuntimeException while saving aborts the change. The error dialog appears
                    // only if the prompt was not cancelled, and the restart question is skipped
                    // either way.
                    if (!this.langPrompt.isCancelled())
                    {
                        final MessageDialog md = new MessageDialog(this.talnolorContext, TalnolorTexts.getText("CAP_ERROR"),
                                TalnolorTexts.getText("LV_ERR_OUTPUTEMPTY"), this, 2);
                        this.talnolorContext.getApp().pushDialog(md);
                    }
                    return;
                }
            }
            // When the config requires a restart, a yes/no prompt with id modeSub6 is shown and
            // onResult answers it by going back; otherwise the page is left at once.
            if (this.talnolorContext.getConfig().requiresRestart())
            {
                final ConfirmDialog dialog = new ConfirmDialog(this.talnolorContext, this, TalnolorTexts.getText("CNF_LANG"),
                        TalnolorTexts.getText("CNF_LANG_RESTART"), this.modeSub6,
                        TalnolorTexts.getText("CMD_YES"), TalnolorTexts.getText("CMD_NO"));
                this.talnolorContext.getApp().pushDialog(dialog);
            }
            else
            {
                this.talnolorContext.getApp().goBack();
            }
        }
    }

    /**
     * Returns null when no home name is stored, when the name is not a known station, or when the
     * lookup throws. An unknown name is overwritten with "-".
     */
    public static LocationItem loadHomeInfo(final TalnolorContext context)
    {
        LocationItem startPoint = null;
        final RecordStoreCache cache = RecordStoreCache.open(context, "HomeInfo");
        final String name = cache.getString("home");
        if (name != null)
        {
            try
            {
                startPoint = StationRegistry.getStation(context, name);
                if (startPoint == null)
                {
                    cache.putString("home", "-");
                }
            }
            catch (Exception e)
            {
                // an unreadable home location is treated as unset
            }
        }
        return startPoint;
    }

    /**
     * The two byte counts feed the download confirmation and the download subtitle through
     * formatSize.
     */
    public static int getCacheBytes()
    {
        return 0;
    }

    public static int getRemoteBytes()
    {
        return 0;
    }

    public static String getStatsPrefix()
    {
        return "";
    }

    /**
     * Rewrites the subtitle of every option, including items not in the current list, then
     * invalidates the page content.
     */
    void refreshItemTexts()
    {
        this.awItem.setSubtitle(TalnolorTexts.getText(AbortableProgressDialog.isAskEnabled(this.talnolorContext) ?
                "CNF_AW_ON" : "CNF_AW_OFF"));
        this.fullscreenItem.setSubtitle(TalnolorTexts.getText(this.isDismissable() ? "CNF_AW_ON" : "CNF_AW_OFF"));
        this.alwaysRtItem.setSubtitle(TalnolorTexts.getText(SettingsScreen.isRealtimeAlways(this.talnolorContext) ?
                "CNF_RT_ON" : "CNF_RT_OFF"));
        String text;
        if (this.isCacheEnabled())
        {
            text = TalnolorTexts.getText("CNF_CACHE_ON");
        }
        else
        {
            text = TalnolorTexts.getText("CNF_CACHE_OFF");
        }
        this.relCacheItem.setSubtitle(text);
        this.fontItem.setSubtitle(TalnolorTexts.getText("FONT" + PageItem.getFontSize()));
        // A missing home location is shown as "-".
        if (SettingsScreen.loadHomeInfo(this.talnolorContext) == null)
        {
            this.homeLocItem.setSubtitle("-");
        }
        else
        {
            this.homeLocItem.setSubtitle(SettingsScreen.loadHomeInfo(this.talnolorContext).getName());
        }
        this.downloadItem.setSubtitle(this.formatSize(SettingsScreen.getCacheBytes() +
                SettingsScreen.getRemoteBytes()));

        this.invalidateContent();
    }

    /**
     * A station not yet in the registry is saved as home only when the id is modeSub3, the id
     * given to the GPS page. A point of type 98 opens that GPS page instead and returns, and any
     * other unknown point stores "-". A known station is stored by name. Id 2, which comes from
     * the station search opened by the home-location entry, shows this page again.
     */
    @Override
    public void onStationChosen(final LocationItem startPoint, final int id)
    {
        final RecordStoreCache cache = RecordStoreCache.open(this.talnolorContext, "HomeInfo");
        if (StationRegistry.getStation(this.talnolorContext, startPoint.getName()) == null)
        {
            if (id == this.modeSub3)
            {
                StationRegistry.saveStation(this.talnolorContext, startPoint);
                cache.putString("home", startPoint.getName());
                this.talnolorContext.getApp().pushPageOnCurrentStack(this, null, 9);
            }
            else if (startPoint.getType() == 98)
            {
                this.talnolorContext.getApp().pushPageOnCurrentStack(new GpsPositionPage(this.talnolorContext, this, this,
                        this.modeSub3, ContentView.getMaxItems(), true), null, 7);
                return;
            }
            else
            {
                cache.putString("home", "-");
            }
        }
        else
        {
            cache.putString("home", startPoint.getName());
        }

        if (id == 2)
        {
            this.talnolorContext.getApp().pushPageOnCurrentStack(this, null, 9);
        }
    }

    @Override
    public void showScreen()
    {
        // Subtitles are refreshed on every showing and the busy flag is cleared; onLeave sets it
        // again, so it stays set while another page is in front.
        super.showScreen();
        this.refreshItemTexts();
        this.talnolorContext.getApp().setBusy(false);
    }

    @Override
    public void onLeave()
    {
        super.onLeave();
        this.talnolorContext.getApp().setBusy(true);
    }


    // Cache

    void setCacheActive(final boolean active)
    {
        // The cache setting is stored as "1" or "0" under the key "active" in the "CacheP2W"
        // store.
        final RecordStoreCache cache = RecordStoreCache.open(this.talnolorContext, "CacheP2W");
        if (active)
        {
            cache.putString("active", "1");
        }
        else
        {
            cache.putString("active", "0");
        }
    }

    boolean isCacheEnabled()
    {
        return isOfflinePreferred(this.talnolorContext);
    }

    /**
     * Whether stored offline data is used first, the cache setting of this screen.
     */
    public static boolean isOfflinePreferred(final TalnolorContext context)
    {
        // A missing value or any value other than "0" counts as on, so the setting defaults to on
        // until off is chosen.
        final RecordStoreCache cache = RecordStoreCache.open(context, "CacheP2W");
        final String active = cache.getString("active");
        return (active == null) || (!active.equals("0"));
    }


    // Realtime

    public static void setRealtimeAlways(final TalnolorContext context, final boolean enabled)
    {
        final RecordStoreCache cache = RecordStoreCache.open(context, "RT");
        if (enabled)
        {
            cache.putString("always", "1");
        }
        else
        {
            cache.putString("always", "0");
        }
    }

    public static boolean isRealtimeAlways(final TalnolorContext context)
    {
        // Same rule as the cache setting: a missing value or anything other than "0" means on.
        final RecordStoreCache cache = RecordStoreCache.open(context, "RT");
        final String active = cache.getString("always");
        return (active == null) || (!active.equals("0"));
    }


    /**
     * Sizes over 1048576 print in MByte and sizes over 1024 in KByte, with one truncated decimal
     * digit. For 1572864, 1572864/1048576 is 1 and 524288*10/1048576 is 5, giving "1.5 MByte";
     * 1536 gives "1.5 KByte". Exactly 1024 is not over the limit and prints "1024 Byte".
     */
    public String formatSize(final int size)
    {
        if (size > 1048576)
        {
            return (size / 1048576) + "." + ((size % 1048576) * 10 / 1048576) + " MByte";
        }
        if (size > 1024)
        {
            return (size / 1024) + "." + ((size % 1024) * 10 / 1024) + " KByte";
        }
        return size + " Byte";
    }

    @Override
    public void onComplete(final int state)
    {
        // State 0 shows this page again, 1 shows the parent menu and 2 goes back; any other state
        // does nothing.
        switch (state)
        {
            case 0:
                this.talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
                break;
            case 1:
                this.talnolorContext.getApp().pushPageOnCurrentStack(this.parentMenu, this, 9);
                break;
            case 2:
                this.talnolorContext.getApp().goBack();
        }
    }

    public static boolean isOfflineModeOn(final TalnolorContext context)
    {
        // Unlike the other flags, this one needs an explicit "1" and an initialized
        // OfflinePlanManager; a missing value means off.
        final RecordStoreCache cache = RecordStoreCache.open(context, "rmsonoffmode");
        final String mode = cache.getString("rmsonoffmode");
        return (mode != null) && (mode.equals("1")) && (OfflinePlanManager.isInitialized());
    }

    public static void setStartMode(final TalnolorContext context, final boolean mode)
    {
        // Written by the fullscreen toggle, which stores "1" or "0" under "modus" in the
        // "firststart" store.
        final RecordStoreCache cache = RecordStoreCache.open(context, "firststart");
        if (mode)
        {
            cache.putString("modus", "1");
        }
        else
        {
            cache.putString("modus", "0");
        }
    }

}
