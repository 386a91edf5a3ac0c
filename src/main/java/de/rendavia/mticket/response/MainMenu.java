/*
 * Builds the main menu's command items, sends a chosen item to the screen or dialog it opens, and
 * shows the quit prompt and the about dialog. buildMenu or register must run before the quit
 * prompt is declined or settings is opened, because both use the screen saved in menu. The
 * last-search command rebuilds a stored journey request and schedule from the "alternatives"
 * record cache into a search form and a result overview. This object listens to its own quit
 * dialog, so the yes/no answer comes back through onResult.
 */
package de.rendavia.mticket.response;

public class MainMenu implements BooleanIntListener
{
    /**
     * Each item carries a text from TalnolorTexts and a number. handleCommand tells incoming items
     * apart by comparing them with these fields using equals.
     */
    public final ActionItem titleItem =
            new ActionItem(TalnolorTexts.getText("CR_TITEL"), ActionItem.ACTION_DOWN, 31);
    public final ActionItem favoritesItem =
            new ActionItem(TalnolorTexts.getText("FAVORITEN"), ActionItem.ACTION_DOWN, 32);
    public final ActionItem historyItem =
            new ActionItem(TalnolorTexts.getText("HISTORY"), ActionItem.ACTION_DOWN, 33);
    public final ActionItem locationItem =
            new ActionItem(TalnolorTexts.getText("REQ_LOCAL"), ActionItem.ACTION_DOWN, 34);
    public final ActionItem departureItem =
            new ActionItem(TalnolorTexts.getText("ANAB_TITLE"), ActionItem.ACTION_DOWN, 35);
    public final ActionItem newsItem =
            new ActionItem(TalnolorTexts.getText("NEWS_FEED_HM"), ActionItem.ACTION_DOWN, 36);
    public final ActionItem configItem =
            new ActionItem(TalnolorTexts.getText("REQ_CONF"), ActionItem.ACTION_DOWN, 37);
    public final ActionItem infoItem =
            new ActionItem(TalnolorTexts.getText("REQ_INFO"), ActionItem.ACTION_DOWN, 38);
    public final ActionItem lastSotItem =
            new ActionItem(TalnolorTexts.getText("SOT_LAST"), ActionItem.ACTION_DOWN, 38);
    public final ActionItem quitItem =
            new ActionItem(TalnolorTexts.getText("CMD_QUIT"), ActionItem.ACTION_DOWN, 39);

    /**
     * Context used by every page and dialog opened from here. LicenseNoticeTask reads it directly
     * through the owner.
     */
    TalnolorContext appContext;
    /**
     * Screen that is shown again when the quit prompt is declined, and that SettingsScreen gets as
     * the page to return to. It stays null until buildMenu or register is called.
     */
    private BaseScreenFragment menu;

    public MainMenu(final TalnolorContext appContext)
    {
        this.appContext = appContext;
    }

    /**
     * The navigation items are added only when the menu bar mode is 0 and the config is not
     * limited. The config, info and last-search items follow in every mode, each under its own
     * condition, and items appear in the order they are added.
     */
    public void buildMenu(final BaseScreenFragment menu)
    {
        if ((TalnolorUtils.getMenuBarMode(this.appContext) == 0) &&
                (!this.appContext.getConfig().isLimited()))
        {
            // Each icon is requested through executeRequest with its own BitmapLoader. The
            // favorites icon is requested only in the full branch, while the config, info and
            // last-search icons are requested even when their items are not added.
            final BitmapLoader imageLoader =
                    new BitmapLoader(this.appContext, "haf_options", "FAVORIT");
            TalnolorUtils.executeRequest(this.favoritesItem, imageLoader);

            menu.addMenuItem(this.titleItem);
            menu.addMenuItem(this.favoritesItem);
            menu.addMenuItem(this.historyItem);
            menu.addMenuItem(this.locationItem);
            menu.addMenuItem(this.departureItem);
            // News is offered only when an RSS channel list URL is configured.
            if (this.appContext.getConfig().hasKey("RSS_CHANNEL_LIST_URL"))
            {
                menu.addMenuItem(this.newsItem);
            }
        }

        TalnolorUtils.executeRequest(this.configItem,
                new BitmapLoader(this.appContext, "haf_options", "CONFIG"));
        TalnolorUtils.executeRequest(this.infoItem,
                new BitmapLoader(this.appContext, "haf_options", "INFO"));
        TalnolorUtils.executeRequest(this.lastSotItem,
                new BitmapLoader(this.appContext, "haf_options", "LASTSOT"));

        // A limited config hides the settings command.
        if (!this.appContext.getConfig().isLimited())
        {
            menu.addMenuItem(this.configItem);
        }

        menu.addMenuItem(this.infoItem);

        // The last-search item appears only when URL_TALNOLOR_KEY_REK is configured.
        if (this.appContext.getConfig().hasKey("URL_TALNOLOR_KEY_REK"))
        {
            menu.addMenuItem(this.lastSotItem);
        }

        // The screen is saved after its items are added, so a later back from settings or a
        // declined quit prompt returns to this screen.
        this.menu = menu;
    }

    /**
     * Makes the screen the one that settings and the quit prompt return to, without adding items.
     */
    public void register(final BaseScreenFragment menu)
    {
        this.menu = menu;
    }

    /**
     * Items are checked in turn with equals and the first matching field decides. An item that
     * matches no branch is ignored.
     */
    public void handleCommand(final ActionItem item)
    {
        if (item.equals(this.titleItem))
        {
            this.appContext.getApp().openStack("connection");
        }
        else if (item.equals(this.configItem))
        {
            // The settings screen gets the saved menu as the page its back command returns to from
            // its main list.
            this.appContext.getApp().pushPageOnCurrentStack(new SettingsScreen(this.appContext, this.menu), null, 7);
        }
        else if (item.equals(this.lastSotItem))
        {
            // The last search is kept as two byte arrays in the "alternatives" cache: "rp" is
            // parsed as the journey request and "hafasplan" as the schedule resource. Both must be
            // present.
            final RecordStoreCache cache = RecordStoreCache.open(this.appContext, "alternatives");
            final byte[] rcRaw = cache.get("rp");
            final byte[] schBytes = cache.get("hafasplan");
            if ((rcRaw == null) || (schBytes == null))
            {
                final MessageDialog md = new MessageDialog(this.appContext,
                        TalnolorTexts.getText("SOT_LAST"), TalnolorTexts.getText("SOT_NO_LAST"),
                        new RetryCallback(this.appContext, this.appContext.getApp().peekPage(true), null, 9),
                        0);
                this.appContext.getApp().pushDialog(md);
            }
            else
            {
                try
                {
                    final JourneyRequest rc = new JourneyRequest(rcRaw);
                    // formRequest is rebuilt from rc's bytes, so it is a separate object. Clearing its VN
                    // parameter and SOT flag for the search form leaves rc unchanged for
                    // rebuilding the schedule and results.
                    final JourneyRequest formRequest = new JourneyRequest(rc.toBytes());
                    formRequest.setVnParameter(null, true);
                    formRequest.setSotRequest(false);
                    final ConnectionRequestForm search = new ConnectionRequestForm(this.appContext);
                    search.applyRequest(formRequest);

                    // The schedule and the result list are built from the unmodified rc, and the
                    // overview is linked to the search form.
                    final ServiceDaysSchedule sch = new ServiceDaysSchedule(rc, new ResourceFile(schBytes), null);
                    final ConnectionList result = new ConnectionList(rc, sch, null, null);
                    final ConnectionOverview overview = new ConnectionOverview(this.appContext, result, search);
                    // The result list and the overview both start at the schedule's first day, so
                    // they show the same day.
                    result.setFirstDay(sch.getFirstDay());
                    overview.selectTime(sch.getFirstDay());

                    // The search form is pushed onto the "connection" stack first, and then
                    // showPages puts the overview on that stack together with it.
                    this.appContext.getApp().pushPage(search, null, "connection", 12);
                    this.appContext.getApp().showPages(overview, search, "connection", 7, true);
                }
                catch (Throwable e)
                {
                    // Any failure while rebuilding the stored search is printed, and the same
                    // notice as for a missing search is shown.
                    e.printStackTrace();
                    this.appContext.getApp().pushDialog(new MessageDialog(this.appContext,
                            TalnolorTexts.getText("SOT_LAST"), TalnolorTexts.getText("SOT_NO_LAST"),
                            new RetryCallback(this.appContext, this.appContext.getApp().peekPage(true), null, 9),
                            0));
                }
            }
        }
        else if (item.equals(this.infoItem))
        {
            this.showInfo();
        }
        else if (item.equals(this.locationItem))
        {
            new LocationItem().setType(98);
            this.appContext.getApp().openStack("location");
        }
        else if (item.equals(this.departureItem))
        {
            this.appContext.getApp().openStack("departure");
        }
        else if (item.equals(this.favoritesItem))
        {
            // Favorites and history open the same page class; only the third argument differs, 2
            // for favorites and 1 for history.
            this.appContext.getApp().pushPage(new FavoritesPage(this.appContext, 0, 2, null), null, "favorites", 12);
        }
        else if (item.equals(this.historyItem))
        {
            this.appContext.getApp().pushPage(new FavoritesPage(this.appContext, 0, 1, null), null, "favorites", 12);
        }
        else if (item.equals(this.newsItem))
        {
            this.appContext.getApp().openStack("news");
        }
        else if (item.equals(this.quitItem))
        {
            this.showQuitPrompt();
        }
    }

    /**
     * The dialog gets this object as listener and id 0, so the answer arrives in onResult.
     */
    public void showQuitPrompt()
    {
        final ConfirmDialog dlg = new ConfirmDialog(this.appContext, this,
                TalnolorTexts.getText("ASK_QUIT"), 0, TalnolorTexts.getText("CMD_YES"),
                TalnolorTexts.getText("CMD_NO"));
        this.appContext.getApp().pushDialog(dlg);
    }

    /**
     * Yes leaves through goBack; no shows the saved menu screen again. The id is not checked.
     */
    @Override
    public void onResult(final boolean isOkButtonPressed, final int id)
    {
        if (isOkButtonPressed)
        {
            this.appContext.getApp().goBack();
        }
        else
        {
            this.appContext.getApp().pushPageOnCurrentStack(this.menu, null, 9);
        }
    }

    /**
     * The text is the app name and version, a blank line, the optional APP_DESCRIPTION paragraph,
     * the about text and the offline data summary.
     */
    public void showInfo()
    {
        final String mapLicenseText = GuidancePreviewPage.resolveUrl(this.appContext);

        String text =
                TalnolorUtils.getAppManifestValue(this.appContext, "MIDlet-Name") + " " +
                        TalnolorUtils.getVersionName(this.appContext) + "\n\n" +
                        (this.appContext.getConfig().hasKey("APP_DESCRIPTION") ?
                                (this.appContext.getConfig().getValue("APP_DESCRIPTION") + "\n\n") : "") +
                        TalnolorTexts.getText("TALNOLOR_INFO_ABOUT") + "\n\n" + OfflinePlanManager.getOfflineDataInfo(this.appContext);


        // When a license text was resolved, a link with the anchor 'maplicensetext' is appended.
        // The same anchor name is bound below to a LicenseNoticeTask, so both strings must stay
        // equal.
        if ((mapLicenseText != null) && (mapLicenseText.length() >= 0))
        {
            text = text + "<br><br><a href='maplicensetext'>Legal Notices</a>";
        }

        // The dialog's callback gets the page on top at the moment the info dialog is opened.
        final MessageDialog info = new MessageDialog(this.appContext, TalnolorTexts.getText("REQ_INFO"),
                text, new RetryCallback(this.appContext, this.appContext.getApp().peekPage(true), null, 9),
                0);
        if ((mapLicenseText != null) && (mapLicenseText.length() >= 0))
        {
            info.setAction("maplicensetext", new LicenseNoticeTask(this, mapLicenseText));
        }
        this.appContext.getApp().pushDialog(info);
    }
}
