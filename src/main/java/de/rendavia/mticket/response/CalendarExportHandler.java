/*
 * Offers a connection for export as a calendar entry, an SMS or an e-mail, through a choice
 * dialog. The constructors only store the context, the connection and the optional journey. setup
 * must run before any action arrives, because it records the parent screen and the callback,
 * builds the menu, registers this object as the menu's listener and shows the menu. onAction then
 * either hands the connection and callback to a RequestDispatcher, or sends text built by
 * buildTitle and buildBody and pushes the parent screen back.
 */
package de.rendavia.mticket.response;

import android.content.res.Resources;

import de.talnolor.android.qixxit.R;

public class CalendarExportHandler implements ActionListener {
    private TalnolorContext context;
    private Connection connection;
    private Journey shareData;

    private BaseScreenFragment parentScreen;
    private IntValueListener resultCallback;

    private ListChoiceDialog actionMenu;

    public CalendarExportHandler(TalnolorContext context, Connection connection) {
        this(context, connection, null);
    }

    public CalendarExportHandler(TalnolorContext appContext, Connection caller, Journey journeyData) {
        context = appContext;
        connection = caller;
        shareData = journeyData;
    }

    public void setup(BaseScreenFragment screen, IntValueListener listener) {
        parentScreen = screen;
        resultCallback = listener;
        actionMenu = new ListChoiceDialog(context, TalnolorTexts.getText(
                "EXPORT"), 3);
        // The back command goes in as a menu item, kept apart from the rows, so rows 0, 1 and 2
        // are calendar, SMS and e-mail in the order added here; onAction depends on that order.
        actionMenu.addMenuItem(ResponsePage.backCommand);
        actionMenu.addItem(TalnolorTexts.getText("CMD_SAVE_CALEN"), null);
        actionMenu.addItem(TalnolorTexts.getText("CMD_SMS"), null);
        actionMenu.addItem(TalnolorTexts.getText("CMD_EMAIL"), null);
        actionMenu.setMenuListener(this);
        context.getApp().pushDialog(actionMenu);
    }

    /**
     * Zero-pads the minutes to two digits but leaves the hours unpadded: 135 gives "2:15", 65
     * gives "1:05" and 600 gives "10:00".
     */
    private String formatMinutes(int totalMinutes) {
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        StringBuilder builder = new StringBuilder();
        builder.append(hours).append(":");
        if (minutes < 10) {
            builder.append("0");
        }

        builder.append(minutes);
        return builder.toString();
    }

    /**
     * Joins localized parts with "; ". The main part uses the first section's origin with the
     * formatted getChangeCount(0) value, and the last section's destination with its formatted
     * getTrackIndex value. The transfer part appears only when getTransferCount is above zero. The
     * duration part is always added, so with no transfers and 135 minutes the result is the main
     * part, then "; ", then the duration text for "2:15".
     */
    public String buildTitle() {
        Resources resources = context.getContext().getResources();
        StringBuilder title = new StringBuilder();
        title.append(resources.getString(R.string.haf_calendar_export_title_main,
                connection.getOriginName(0),
                TalnolorTexts.formatTime(connection.getChangeCount(0)),
                connection.getDestinationName(connection.getSectionCount() - 1),
                TalnolorTexts.formatTime(connection.getTrackIndex(connection.getSectionCount() - 1))));

        if (connection.getTransferCount() > 0) {
            title.append("; ").append(resources.getString(R.string.haf_calendar_export_title_changes,
                    connection.getTransferCount()));
        }
        title.append("; ").append(resources.getString(R.string.haf_calendar_export_title_duration,
                this.formatMinutes(connection.getTotalDuration())));
        return title.toString();
    }

    /**
     * Builds tab-indented plain text with blank lines between blocks: time and first section
     * title, origin, "-> " with the terminus (or the first section's destination when the terminus
     * is empty), an optional platform line, then the last section's time and destination, then the
     * duration.
     */
    public String buildBody() {
        String departurePlatformText = null;
        Resources resources = context.getContext().getResources();
        String arrivalPlatformText;
        // A platform of null or "---" counts as absent; the arrival platform of section 0 is
        // preferred, and the departure platform only stands in when the arrival platform is
        // absent.
        if (connection.getArrivalPlatform(0, true) != null && !"---".equals(connection.getArrivalPlatform(0, true)))
            arrivalPlatformText = resources.getString(R.string.haf_platform) + " " + connection.getArrivalPlatform(0, true);
        else arrivalPlatformText = null;
        if (connection.getDeparturePlatform(0) != null && !"---".equals(connection.getDeparturePlatform(0)))
            departurePlatformText = resources.getString(R.string.haf_platform) + " " + connection.getDeparturePlatform(0);
        if (arrivalPlatformText == null)
            arrivalPlatformText = departurePlatformText;
        StringBuilder s = new StringBuilder();
        s.append(TalnolorTexts.formatTime(connection.getChangeCount(0))).append("\t").append(connection.getSectionTitle(0)).append("\n");
        s.append("\t\t\t\t").append(connection.getOriginName(0)).append("\n");
        s.append("\t\t\t\t").append("-> ").append(connection.getTerminusName(0) != null && connection.getTerminusName(0).length() > 0 ?
                connection.getTerminusName(0) : connection.getDestinationName(0)).append("\n");
        // When neither platform is present, both the platform line and its blank line are left
        // out.
        if (arrivalPlatformText != null)
            s.append("\t\t\t\t").append(arrivalPlatformText).append("\n").append("\n");
        int lastIdx = connection.getSectionCount() - 1;
        s.append(TalnolorTexts.formatTime(connection.getTrackIndex(lastIdx))).append("\t").append(connection.getDestinationName(lastIdx)).append("\n").append("\n");
        s.append(resources.getString(R.string.haf_calendar_export_content_duration,
                this.formatMinutes(connection.getTotalDuration()))).append("\n").append("\n");

        if (CloudAccount.isLoggedIn() && shareData != null) {
        }

        return s.toString();
    }

    /**
     * The back command returns to the parent screen. A menu choice arrives as
     * ListChoiceDialog.NO_SELECTION and its row is read from the dialog. Row 0 dispatches the
     * calendar request and leaves the next screen to that request. Rows 1 and 2 send the text and
     * then push the parent screen back. Any other index does nothing.
     */
    @Override
    public void onAction(ActionItem action, BaseScreenFragment source) {
        if (action == ResponsePage.backCommand) {
            context.getApp().pushPageOnCurrentStack(parentScreen, parentScreen, 9);
        } else if (action == ListChoiceDialog.NO_SELECTION) {
            int selectedIndex = actionMenu.getSelectedIndex();
            if (selectedIndex == 0) {
                (new RequestDispatcher()).dispatch(context, connection, resultCallback);
            } else if (selectedIndex == 1) {
                TalnolorUtils.shareViaSms(context, buildBody());
                context.getApp().pushPageOnCurrentStack(parentScreen, parentScreen, 9);
            } else if (selectedIndex == 2) {
                TalnolorUtils.shareByEmail(context, buildTitle(), buildBody());
                context.getApp().pushPageOnCurrentStack(parentScreen, parentScreen, 9);
            }
        }

    }
}
