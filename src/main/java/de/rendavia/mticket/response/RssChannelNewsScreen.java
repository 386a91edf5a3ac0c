/*
 * Shows the news items of one channel. Row 0 is an update entry, rows 1 to n are the items, and
 * for a channel that is not fixed an unsubscribe row comes last. restartTimer shows a progress
 * dialog kept in netAccess, and run uses its request to fetch the channel, save it and rebuild the
 * list. Opening an item or marking all as read removes items from the channel and saves it, so
 * reading an item consumes it. Unsubscribing goes through a confirm dialog answered in onResult,
 * which returns to returnPage.
 */
package de.rendavia.mticket.response;

import java.util.Vector;

public final class RssChannelNewsScreen extends ResponsePage implements
		ActionListener, IntCompleteListener, BooleanIntListener, Runnable {
  /**
   * Set by restartTimer and read by run for its request; run clears it on every path except the
   * finally handling.
   */
  private AbortableProgressDialog netAccess = null;
  private BaseScreenFragment returnPage;
  private RssChannel channel;
  private ActionItem refreshCommand = new ActionItem(
      TalnolorTexts.getText("CMD_CR_UPDATE"),
      ActionItem.ACTION_DOWN, 2);
  private ActionItem markReadCommand = //
  new ActionItem(TalnolorTexts.getText("RSS_MARK_ALL_READED"),
      ActionItem.ACTION_DOWN, 3);

  /**
   * Builds the item list at once from whatever the channel already holds, with no fetch.
   */
  public RssChannelNewsScreen(final TalnolorContext context, //
                              final BaseScreenFragment returnPage, //
                              final RssChannel channel) {
    super(context);

    TalnolorUtils
        .executeRequest(
            refreshCommand,
            new BitmapLoader(talnolorContext, "haf_options",
                "REFRESH"));
    TalnolorUtils
        .executeRequest(
            markReadCommand,
            new BitmapLoader(talnolorContext, "haf_options",
                "READ"));

    this.returnPage = returnPage;
    this.channel = channel;

    addMenuItem(backCommand);
    addMenuItem(okCommand);
    addMenuItem(refreshCommand);
    addMenuItem(markReadCommand);
    setMenuListener(this);

    new PageItem(talnolorContext,
        this.channel.getTitle(),
        this.channel.getSubtitle(), this.channel.getIconName());

    buildMenu();
  }

  /**
   * With two items on a channel that is not fixed, there are four rows: update, item 0, item 1 and
   * unsubscribe at row 3.
   */
  @SuppressWarnings("unchecked")
  private void buildMenu() {
    final Vector buffer = new Vector();
    PageItem item;
    RssNewsItem newsItem;

    item = new PageItem(talnolorContext,
        TalnolorTexts.getText("CMD_CR_UPDATE"),
        TalnolorTexts.getText("RSS_UPDATE_NEWS_HELP"));
    item.setTag("TA_NEXT");
    buffer.addElement(item);

    for (int i = 0; i < this.channel.getItemCount(); ++i) {
      newsItem = this.channel.getItem(i);
      item = newsItem.toListItem();

      if (this.channel.getItemCount() == 1) {
        item.setTag("TA_LIST_BUTTON");
      } else if (i == 0) {
        item.setTag("TA_LIST_TOP");
      } else if (i == this.channel.getItemCount() - 1) {
        item.setTag("TA_LIST_LAST");
      } else {
        item.setTag("TA_LIST_MEMBER");
      }

      buffer.addElement(item);
    }
    // Fixed channels cannot be unsubscribed, so they get no final row.
    if (!this.channel.isFixed()) {
      item = new PageItem(talnolorContext,
          TalnolorTexts.getText("RSS_ABBESTELLEN"),
          TalnolorTexts.getText("RSS_ABBESTELLEN_HELP"));
      item.setTag("TA_NEXT");
      buffer.addElement(item);
    }
    final PageItem[] items = new PageItem[buffer.size()];
    buffer.copyInto(items);
    showItems(items);
  }

  /**
   * Shows the progress dialog that run reads its request from; it is also the only way the screen
   * starts a fetch.
   */
  private void restartTimer() {
    netAccess = new AbortableProgressDialog(talnolorContext,
        TalnolorTexts.getText("NEWS_FEED_INET_ACCESS"),
        this,
        this, 0);
    talnolorContext.getApp().pushDialog((AbstractDialogHolder) netAccess);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void run() {
    // Set only for request and parse failures, not for running out of memory or a failed save; the
    // finally block then marks the channel as failed and saves it, ignoring any error.
    boolean fetchFailed = false;
    try {
      try {
        // A request error is shown with the channel name in front of its message.
        this.channel.fetch(netAccess.getRequest());
      } catch (final RequestException ex) {
        ex.setErrorMessage(channel.getName() + ": "
            + ex.getErrorMessage());

        talnolorContext.getApp().pushDialog(
            ex.createErrorDialog(talnolorContext, this, 0));
        netAccess = null;
        fetchFailed = true;
        return;
      } catch (final OutOfMemoryError ex) {
        talnolorContext.getApp().pushDialog( //
            new MessageDialog(talnolorContext,
                TalnolorTexts.getText("CAP_ERROR"),
                TalnolorTexts.getText("ERR_HC_NOMEMORY")
                    + ": " + this.channel.getName(), this, 1));

        netAccess = null;
        return;
      } catch (final Exception ex) {
        talnolorContext.getApp().pushDialog(
            new MessageDialog(talnolorContext, TalnolorTexts
                .getText("CAP_ERROR"), TalnolorTexts
                .getText("RSS_ERR_RSS_PARSE")
                + ": " + this.channel.getName(), this, 0));

        netAccess = null;
        fetchFailed = true;
        return;
      }

      try {
        channel.save(true);
      } catch (final Exception ex) {
        // When saving fails, needsSync is cleared and dialog id 1 leads back to returnPage.
        this.channel.setNeedsSync(false);
        talnolorContext.getApp().pushDialog( //
            new MessageDialog(talnolorContext,
                TalnolorTexts.getText("CAP_ERROR"),
                TalnolorTexts.getText("SYNC_CAP_RMS_ERR"),
                this, 1));

        netAccess = null;
        return;
      }
      // On success the list is rebuilt from the fetched items and this page is shown again.
      this.buildMenu();
      talnolorContext.getApp()
          .pushPageOnCurrentStack(this, this, 9);
      netAccess = null;
    } finally {
      //
      // a failed fetch marks the channel as failed
      //
      if (fetchFailed) {
        try {
          channel.setFailed(true);
          channel.save(true);
        } catch (final Exception ex) {
        }
      }
    }
  }

  @Override
  public void onAction(final ActionItem action, final BaseScreenFragment screen) {
    if (action.equals(backCommand)) {
      // The channel is normalized before leaving the screen.
      this.channel.normalize();
      talnolorContext.getApp().pushPageOnCurrentStack(returnPage, this,
          9);
    } else if (action.equals(okCommand)) {
      // Row 0 refreshes. The last row is the unsubscribe entry only for a channel that is not
      // fixed. Any other row is treated as an item at index row - 1.
      if (getSelectedIndex() == 0) {
        this.restartTimer();
      } else if (!this.channel.isFixed()
          && getSelectedIndex() == getItemCount() - 1) {
        final ConfirmDialog dlg = new ConfirmDialog(talnolorContext,
            this,
            TalnolorTexts
                .getText("RSS_CHANNEL_UNSUBSCRIBE_FRAGE"),
            0);
        talnolorContext.getApp().pushDialog(dlg);
      } else {
        this.showLatestItem();
      }
    } else if (action.equals(refreshCommand)) {
      this.restartTimer();
    } else if (action.equals(markReadCommand)) {
      // Counts down from the last index, so each getItem reads an index below the count that is
      // left while items are removed.
      for (int i = this.channel.getItemCount() - 1; i >= 0; i--) {
        RssNewsItem newsItem = this.channel
            .getItem(i);
        this.channel.removeItem(newsItem);
      }

      try {
        // Marking all as read is saved at once; if the save fails, the dialog with id 1 leads back
        // to returnPage and the list is not rebuilt.
        channel.save(true);
      } catch (final Exception ex) {
        talnolorContext.getApp().pushDialog( //
            new MessageDialog(talnolorContext,
                TalnolorTexts.getText("CAP_ERROR"),
                TalnolorTexts.getText("SYNC_CAP_RMS_ERR"),
                this, 1));

        netAccess = null;

        return;
      }

      this.buildMenu();
    }
  }

  /**
   * Removes the selected item from the channel and saves it before showing it. If the save fails,
   * only the error dialog appears and the item is not shown.
   */
  private void showLatestItem() {
    // Stops when the channel is empty or the row has no item at index row - 1.
    if (this.channel.getItemCount() == 0
        || this.channel.getItem(getSelectedIndex() - 1) == null) {
      return;
    }

    final RssNewsItem newsItem = this.channel
        .getItem(getSelectedIndex() - 1);
    this.channel.removeItem(newsItem);

    try {
      channel.save(true);
    } catch (final Exception ex) {
      talnolorContext.getApp().pushDialog( //
          new MessageDialog(talnolorContext, TalnolorTexts
              .getText("CAP_ERROR"),
              TalnolorTexts
                  .getText("SYNC_CAP_RMS_ERR"),
              this, 1));

      netAccess = null;

      return;
    }

    String message = "";
    if (newsItem != null) {
      // The message is HTML: the bold title, two line breaks, the description, and a link only
      // when the item has a non-empty link.
      message = "<b>" + newsItem.getTitle() + "</b><br><br>"
          + newsItem.getDescription();
      if (newsItem.getLink() != null
          && newsItem.getLink().length() > 0) {
        message += " <br><br><a href=\"" + newsItem.getLink()
            + "\">" + TalnolorTexts.getText("RSS_OPEN_LINK")
            + "</a>";
      }
    }

    talnolorContext.getApp().pushDialog( //
        new MessageDialog(talnolorContext, TalnolorTexts
            .getText("CAP_INFO"), message, newsItem
            .getId(), this, 0));
  }

  @Override
  public void showScreen() {
    // Reads the selection before buildMenu replaces the rows, and restores it only if that index
    // still exists.
    final int selIndex = getSelectedIndex();

    buildMenu();
    super.showScreen();

    if (selIndex < getItemCount()) {
      selectItem(selIndex);
    }
  }

  @Override
  public void onResult(final boolean result, final int index) {
    // true comes from the unsubscribe confirm: the flags are cleared, the save is attempted with
    // its errors ignored, and the screen returns to returnPage. false shows this page again.
    if (result) {
      this.channel.setSubscribed(false);
      this.channel.setNeedsSync(false);

      try {
        channel.save(true);
      } catch (final Exception ex) {
      }

      talnolorContext.getApp().pushPageOnCurrentStack(returnPage, this,
          9);
    } else {
      talnolorContext.getApp()
          .pushPageOnCurrentStack(this, this, 9);
    }
  }

  @Override
  public void onComplete(final int type) {
    // Type 0 keeps this page and type 1 returns to returnPage; other values do nothing.
    switch (type) {
    case 0:
      talnolorContext.getApp()
          .pushPageOnCurrentStack(this, this, 9);
      break;
    case 1:
      talnolorContext.getApp().pushPageOnCurrentStack(returnPage,
          returnPage, 9);
      break;
    }
  }

}
