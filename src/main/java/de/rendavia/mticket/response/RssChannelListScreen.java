/*
 * Shows a news-feed menu whose row 0 is an "update" entry and whose following rows are the stored
 * channels, so channel k sits at row k + 1. An update goes through onSelect, which creates the
 * abortable progress dialog in netAccess. run then needs that dialog: it uses its request to fetch
 * the channel list named in the configuration and passes the result to a stream parser with this
 * screen as listener. onJson appends one channel per "newschannel" element and sets parseFailed on
 * bad entries. After that, run fetches and saves each fixed or subscribed channel, drops those
 * that fail, and stores the surviving list. Subscribing goes through a confirm dialog answered in
 * onResult. The channels vector is shared by all these paths.
 */
package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

public final class RssChannelListScreen extends ResponsePage implements
		ActionListener, IntSelectListener, IntCompleteListener,
		JsonStreamListener, BooleanIntListener, Runnable {
  /**
   * Replaced from storage in the constructor, after a failed parse and after a cancelled update;
   * cleared by onOpen, filled by onJson, and pruned by run.
   */
  private Vector channels = new Vector();
  private ActionItem subscribeCommand = //
  new ActionItem(TalnolorTexts
      .getText("RSS_ABONNIEREN"), TalnolorUtils.ACTION_DEFAULTREQUEST_FLAG, 2);
  private ActionItem unsubscribeCommand = //
  new ActionItem(TalnolorTexts
      .getText("RSS_ABBESTELLEN"), TalnolorUtils.ACTION_DEFAULTREQUEST_FLAG, 2);
  private ActionItem updateCommand = //
  new ActionItem(TalnolorTexts.getText("CMD_CR_UPDATE"), ActionItem.ACTION_DOWN,
      2);
  /**
   * Set by onSelect; run reads its request and its cancelled state, so run must not start before
   * onSelect has created it.
   */
  private AbortableProgressDialog netAccess = null;
  /**
   * Lets only the first showScreen start an automatic update, and only when no channels were
   * stored.
   */
  private boolean firstLoad = true;
  /**
   * Set by onJson when a channel element lacks an id or link, and reset by onOpen; run checks it
   * after parsing and treats it as a parse error.
   */
  private boolean parseFailed;
  private BaseScreenFragment parentPage;

  public RssChannelListScreen(final TalnolorContext context, final BaseScreenFragment parentPage) {
    super(context);

    TalnolorUtils
        .executeRequest(
            updateCommand,
            new BitmapLoader(talnolorContext, "haf_options",
                "REFRESH"));

    this.parentPage = parentPage;

    addMenuItem(backCommand);
    addMenuItem(okCommand);
    addMenuItem(updateCommand);
    addMenuItem(subscribeCommand);
    addMenuItem(unsubscribeCommand);
    setMenuListener(this);

    setItem(new PageItem(talnolorContext,
        TalnolorApp.instance,
        TalnolorTexts.getText("NEWS_FEED")));

    //
    // Load stored channels
    //
    this.channels = RssChannel.loadAll(talnolorContext);
  }

  /**
   * Keeps the previous selection, with -1 (no selection) treated as row 0, so the same row can be
   * reselected after the items are replaced.
   */
  @SuppressWarnings("unchecked")
  private void buildMenu() {
    int selIndex = getSelectedIndex();
    if (selIndex < 0) {
      selIndex = 0;
    }

    final Vector buffer = new Vector();
    PageItem item = new PageItem(talnolorContext,
        TalnolorTexts.getText("CMD_CR_UPDATE"),
        TalnolorTexts.getText("RSS_UPDATE_CHANNELS_HELP"));
    item.setTag("TA_NEXT");
    buffer.addElement(item);

    RssChannel channel;
    for (int i = 0; i < this.channels.size(); ++i) {
      channel = ((RssChannel) this.channels.elementAt(i));
      item = channel.toItem();

      // Tags give each row a style from its position: one channel gets TA_LIST_BUTTON; three
      // channels get TA_LIST_TOP, TA_LIST_MEMBER and TA_LIST_LAST.
      if (this.channels.size() == 1) {
        item.setTag("TA_LIST_BUTTON");
      } else if (i == 0) {
        item.setTag("TA_LIST_TOP");
      } else if (i == this.channels.size() - 1) {
        item.setTag("TA_LIST_LAST");
      } else {
        item.setTag("TA_LIST_MEMBER");
      }

      buffer.addElement(item);
    }

    final PageItem[] items = new PageItem[buffer.size()];
    buffer.copyInto(items);
    showItems(items);

    //
    // Reselect item
    //
    if (selIndex < getItemCount()) {
      selectItem(selIndex);
    }
  }

  @Override
  public void onAction(final ActionItem action, final BaseScreenFragment screen) {
    // Back returns to the page this screen was opened from.
    if (action.equals(backCommand)) {
      talnolorContext.getApp().pushPageOnCurrentStack(
          this.parentPage,
          this, 9);
    }

    //
    // Subscribe channel
    //
    else if (action.equals(subscribeCommand)) {
      // Row 0 is the update entry, so only rows from 1 up map to a channel, at index row - 1.
      if (getSelectedIndex() >= 1) {
        final RssChannel channel = (RssChannel) channels
            .elementAt(getSelectedIndex() - 1);
        if (channel.isFixed() || channel.isSubscribed()) {
          return;
        }

        // The channel index is passed as the dialog id, and onResult uses it to find the channel
        // again.
        ConfirmDialog dlg = new ConfirmDialog(talnolorContext,
            this,
            TalnolorTexts
                .getText("RSS_CHANNEL_SUBSCRIBE_FRAGE"),
            getSelectedIndex() - 1);
        talnolorContext.getApp().pushDialog(dlg);
      }
    }

    //
    // Unsubscribe channel
    //
    else if (action.equals(unsubscribeCommand)) {
      if (getSelectedIndex() >= 1) {
        final RssChannel channel = (RssChannel) channels
            .elementAt(getSelectedIndex() - 1);

        if (channel.isFixed() || !channel.isSubscribed()) {
          return;
        }

        // The subscribed flag is set back only when saving fails, so the in-memory state stays in
        // line with what was stored.
        channel.setSubscribed(false);
        channel.setNeedsSync(false);

        try {
          channel.save(true);
        } catch (final Exception ex) {
          channel.setSubscribed(true);

          talnolorContext.getApp().pushDialog( //
              new MessageDialog(talnolorContext,
                  TalnolorTexts
                      .getText("CAP_ERROR"),
                  TalnolorTexts
                      .getText("SYNC_CAP_RMS_ERR"),
                  this,
                  0));
        }

        // Rebuilds the menu in both cases so the row shows the channel's current subscription
        // state.
        buildMenu();
      }
    }

    //
    // Update channel list
    //
    else if (action.equals(updateCommand)) {
      // Update behaves exactly like choosing row 0.
      onSelect(0);
    }

    //
    // Push okCommand
    //
    else if (action.equals(okCommand)) {
      // OK on row 0 starts an update; on a subscribed channel it opens its news screen; otherwise
      // it runs the subscribe branch, which again skips fixed channels.
      if (getSelectedIndex() == 0) {
        onSelect(0);
      } else {
        final RssChannel channel = (RssChannel) channels
            .elementAt(getSelectedIndex() - 1);

        if (channel.isSubscribed()) {
          talnolorContext.getApp().pushPageOnCurrentStack(
              new RssChannelNewsScreen(talnolorContext, this,
                  channel),
              this, 7);
        } else {
          this.onAction(subscribeCommand, this);
        }
      }
    }
  }

  /**
   * Schedules a CallbackTask on a new Timer with zero delay, passing this screen and 1.
   */
  private void restartTimer() {
    new Timer().schedule(new CallbackTask(talnolorContext,
        this, 1),
        0L);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onSelect(final int index) {
    netAccess = new AbortableProgressDialog(talnolorContext,
        TalnolorTexts.getText("NEWS_FEED_INET_ACCESS"),
        this,
        this, 0);
    talnolorContext.getApp().pushDialog((AbstractDialogHolder) netAccess);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void run() {
    String channelListURL = talnolorContext.getConfig()
        .getValue("RSS_CHANNEL_LIST_URL");
    // Without a configured list URL, nothing is fetched and an error dialog is shown.
    if (channelListURL == null) {
      talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext,
          TalnolorTexts.getText("CAP_ERROR"),
          TalnolorTexts.getText("RSS_ERR_RSS_LIST"), this, 0));

      return;
    }

    //
    // Fetch RSSChannelList
    //
    AbstractDialogHolder previousDialog = null;
    try {
      // The parser gets this screen as its listener; onJson turns each newschannel element into a
      // channel in the channels vector.
      final XmlStreamParser parser = new XmlStreamParser(this);
      parser.parse(netAccess.getRequest().fetch(
          channelListURL));
      // A flagged bad entry is raised as a plain Exception so that it takes the same path as any
      // other parse error below.
      if (parseFailed) {
        throw new Exception();
      }
    } catch (final RequestException ex) {
      // A cancelled request shows no error dialog; in both cases the channel fetch below is
      // skipped.
      if (!netAccess.isCancelled()) {
        talnolorContext.getApp().pushDialog( //
            ex.createErrorDialog(talnolorContext, this, 0));
      }

      return;
    } catch (final Exception ex) {
      if (!netAccess.isCancelled()) {
        //
        // Try to reload old Channels
        //
        this.channels = RssChannel.loadAll(talnolorContext);

        talnolorContext.getApp().pushDialog( //
            new MessageDialog(talnolorContext,
                TalnolorTexts
                    .getText("CAP_ERROR"),
                TalnolorTexts
                    .getText("RSS_ERR_RSS_LIST_PARSE"),
                this,
                0));
      }

      return;
    }

    //
    // Fetch all fixed and subscribed channels
    //
    // the index only advances when the channel stays in the list; a removed
    // channel moves the next one to the same index
    for (int i = 0; i < channels.size();) {
      // When the user cancels partway, the stored list is reloaded; the in-memory changes are
      // dropped and nothing is saved by saveAll.
      if (netAccess.isCancelled()) {
        channels = RssChannel.loadAll(talnolorContext);
        return;
      }

      final RssChannel channel = (RssChannel) channels
          .elementAt(i);
      try {
        channel.setFailed(false);
      } catch (final Exception ex) {
      }
      // Positions are 1-based, so with three channels the positions are 1, 2 and 3.
      channel.setPosition(i + 1);

      // Only fixed or subscribed channels are downloaded; the others are just saved below.
      if (channel.isFixed() || channel.isSubscribed()) {
        try {
          channel.fetch(netAccess.getRequest());
        } catch (final RequestException ex) {
          // A failed request keeps the channel, marked as failed. If marking or normalize throws,
          // the channel is removed and i stays the same. The finally block still runs on that
          // continue, so the error dialog is built either way.
          try {
            channel.setFailed(true);
            channel.normalize();
          } catch (final Exception ee) {
            channels.removeElementAt(i);
            continue;
          } finally {
            ex.setErrorMessage(channel.getName() + ": "
                + ex.getErrorMessage());
            previousDialog = ex.createErrorDialog(
                talnolorContext, this, 0);
          }

          i++;
          continue;
        } catch (final OutOfMemoryError ex) {
          talnolorContext.getApp().pushDialog( //
              new MessageDialog(talnolorContext,
                  TalnolorTexts
                      .getText("CAP_ERROR"),
                  TalnolorTexts
                      .getText("ERR_HC_NOMEMORY"),
                  this,
                  1));

          return;
        } catch (final Exception ex) {
          // A channel that could not be parsed is removed; i stays the same because the next
          // channel has moved into slot i.
          channels.removeElementAt(i);
          previousDialog = new MessageDialog(talnolorContext,
              TalnolorTexts.getText("CAP_ERROR"),
              TalnolorTexts
                  .getText("RSS_ERR_RSS_PARSE")
                  + ": " + channel.getName(),
              this, 0);

          continue;
        }
      }

      // i advances only after a successful save; a channel that cannot be saved is removed
      // instead.
      try {
        channel.save(true);
        i++;
      } catch (final Exception ex) {
        channels.removeElementAt(i);
        previousDialog = new MessageDialog(talnolorContext,
            TalnolorTexts.getText("CAP_ERROR"),
            TalnolorTexts.getText("SYNC_CAP_RMS_ERR"), this,
            0);
      }
    }
    // Stores the channels that survived, in their new order.
    RssChannel.saveAll(talnolorContext, channels);

    buildMenu();
    // Only the most recent error dialog is shown; each failure overwrites the one before. With no
    // failure the screen is shown again.
    if (previousDialog != null) {
      talnolorContext.getApp().pushDialog(previousDialog);
    } else {
      talnolorContext.getApp()
          .pushPageOnCurrentStack(this, this, 9);
    }
  }

  @Override
  public void showScreen() {
    super.showScreen();
    buildMenu();

    // An empty list on first display starts an update at once.
    if (channels.size() == 0 && firstLoad) {
      this.restartTimer();
    }
    firstLoad = false;
  }

  @Override
  public void onOpen() {
    // Clears the list and the failure flag so that one parse starts from scratch.
    channels.removeAllElements();
    this.parseFailed = false;
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean onJson(final String name, final Hashtable data, final boolean isClosing, //
                        final String text) {
    // Only "newschannel" elements create channels. An element without an id or link still adds a
    // channel but sets parseFailed. fixed is true only for the exact string "true". The method
    // always returns false.
    if (name != null && name.equals("newschannel")) {
      RssChannel channel;

      channel = new RssChannel(talnolorContext, "", "", "");
      Object obj = data.get("id");

      if (obj != null) {
        channel.setId((String) obj);
      } else {
        this.parseFailed = true;
      }

      obj = data.get("fixed");
      if (obj != null) {
        channel.setFixed(((String) obj).equals("true"));
      } else {
        channel.setFixed(false);
      }

      obj = data.get("link");
      if (obj != null) {
        channel.setLink((String) obj);
      } else {
        this.parseFailed = true;
      }

      obj = data.get("icon");
      if (obj != null) {
        channel.icon = (String) obj;
      }
      this.channels.addElement(channel);
    }
    return false;
  }

  @Override
  public void onClose() {
    displayCurrentLayouts();
  }

  //
  // Dialog Callbacks
  //
  @SuppressWarnings("unchecked")
  @Override
  public void onResult(final boolean result, final int id) {
    talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
    if (result) {
      final RssChannel channel = (RssChannel) channels
          .elementAt(id);
      channel.setSubscribed(true);

      try {
        channel.save(true);
      } catch (final Exception ex) {
        // A channel that cannot be saved is removed from the list, and no update is started.
        channels.removeElementAt(id);

        talnolorContext.getApp().pushDialog( //
            new MessageDialog(talnolorContext,
                TalnolorTexts
                    .getText("CAP_ERROR"),
                TalnolorTexts
                    .getText("SYNC_CAP_RMS_ERR"),
                this,
                0));

        return;
      }

      // After a successful subscribe, the timer callback is scheduled again.
      restartTimer();
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onComplete(final int type) {
    // Type 0 keeps this page, type 1 returns to the parent page, and other values do nothing.
    switch (type) {
    case 0:
      talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
      break;
    case 1:
      talnolorContext.getApp().pushPageOnCurrentStack(
          this.parentPage, this, 9);
      break;
    }
  }
}
