/*
 * Shows the path of one section of a connection as a list page: a header with the way type and
 * duration, one row per path segment, a separator and a show-map row. The constructor builds the
 * whole page from the Connection. onAction opens a GuidancePreviewPage, goes back, or shows a
 * segment's text in a MessageDialog, whose result returns through onComplete. Row order matters,
 * because the selected row index is passed on directly as the path segment index.
 */
package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

import java.util.Vector;

public class JourneyDetailScreen extends ResponsePage implements ActionListener, IntCompleteListener {
    private int sectionIndex;
    private PageItem showMapItem;
    private ConnectionList route;
    private Connection connectionData;
    private LocationItem mapSource;
    private ActionItem mapButton;
    private ActionItem routeMapButton;
    private BaseScreenFragment returnScreen;

    public JourneyDetailScreen(TalnolorContext context, ConnectionList routeData,
                               Connection connectionDetail, int section, LocationItem mapLocation,
                               BaseScreenFragment caller) {
        super(context);
        mapButton = new ActionItem(TalnolorTexts.getText("MAP_MAP"), ActionItem.ACTION_DOWN, 1);
        routeMapButton = new ActionItem(TalnolorTexts.getText("MAP_MAP"), ActionItem.ACTION_DOWN, 2);
        route = routeData;
        connectionData = connectionDetail;
        sectionIndex = section;
        returnScreen = caller;
        mapSource = mapLocation;

        // The map button is offered, and its icon requested, only when a map location is given;
        // the show-map row is added in every case.
        if (mapLocation != null) {
            addMenuItem(mapButton);
            TalnolorUtils.executeRequest(mapButton, new BitmapLoader(talnolorContext, "haf_options", "MAP"));
        }

        addMenuItem(backCommand);
        setMenuListener(this);
        showMapItem = new PageItem(talnolorContext, new BitmapLoader(talnolorContext, "haf_buttons", "MAP"), TalnolorTexts.getText("DET_SHOW_MAP"));
        StringBuffer header = new StringBuffer();
        // With exactly one detail entry, walk types 0 and 1 take DET_FUSSWEG and any other type
        // takes DET_FAHRWEG; any other detail count takes DET_UEBERG.
        if (connectionDetail.getDetailCount(section) == 1) {
            if (connectionDetail.getWalkType(section) != 0 && connectionDetail.getWalkType(section) != 1) {
                header.append(TalnolorTexts.getText("DET_FAHRWEG"));
            } else {
                header.append(TalnolorTexts.getText("DET_FUSSWEG"));
            }
        } else {
            header.append(TalnolorTexts.getText("DET_UEBERG"));
        }

        int duration = connectionDetail.getSectionDuration(section);
        // A negative duration leaves the minutes out; 1 takes the singular key, so 1 gives " 1 "
        // plus DET_1MIN and 12 gives " 12 " plus DET_MIN.
        if (duration >= 0) {
            header.append(" ").append(duration).append(" ");
            if (duration == 1) {
                header.append(TalnolorTexts.getText("DET_1MIN"));
            } else {
                header.append(TalnolorTexts.getText("DET_MIN"));
            }
        }

        setItem(new PageItem(talnolorContext, TalnolorApp.instance, header.toString()));
        Vector items = new Vector();
        int segmentCount = connectionDetail.getPathSegmentCount(section);

        for (int i = 0; i < segmentCount; ++i) {
            BitmapLoader icon = null;

            // If BitmapLoader throws NumberFormatException for the segment's icon name, the row is
            // shown without an icon rather than failing the page.
            try {
                icon = new BitmapLoader(talnolorContext, "haf_map", connectionDetail.getPathIcon(section, i));
            } catch (NumberFormatException e) {
            }

            String text = connectionDetail.getPathText(sectionIndex, i);
            // A text of exactly " m" is shown as empty.
            if (text.equals(" m")) {
                text = "";
            }

            String detail = connectionDetail.getPathDetail(sectionIndex, i);
            // Null, empty and "---" details all become "", so PageItem always gets a non-null
            // detail.
            if (detail == null || detail.length() == 0 || detail.equals("---")) {
                detail = "";
            }

            PageItem item = new PageItem(talnolorContext, icon, text, detail);
            // The first test wins, so a single segment is styled TA_GROUP_TOP only; with zero
            // segments the list starts at the separator.
            if (i == 0) {
                item.setStyle("TA_GROUP_TOP");
            } else if (i == segmentCount - 1) {
                item.setStyle("TA_GROUP_LAST");
            } else {
                item.setStyle("TA_GROUP_MEMBER");
            }

            items.addElement(item);
        }

        PageItem separator = new PageItem(talnolorContext, "");
        separator.setTag("no select");
        separator.setStyle("TA_SEPARATOR");
        items.addElement(separator);
        showMapItem.setStyle("TA_NEXT");
        items.addElement(showMapItem);
        PageItem[] itemArray = new PageItem[items.size()];
        items.copyInto(itemArray);
        showItems(itemArray);
    }

    /**
     * The okCommand branch is reached for OK on any row except the show-map row. It uses
     * getSelectedIndex as the segment index, which lines up only for the segment rows at the top
     * of the list. The detail is appended after a blank line unless it is null or "---".
     */
    @Override
    public void onAction(ActionItem actionItem, BaseScreenFragment caller) {
        GuidancePreviewPage previewPage;
        // && binds tighter than ||, so either the map button or OK on the map row opens the map.
        // The last addRouteSectionSimple argument is true here and false for the route map button.
        if (actionItem.equals(mapButton) || actionItem.equals(okCommand) && getSelectedItem() == showMapItem) {
            previewPage = new GuidancePreviewPage(talnolorContext, returnScreen);
            previewPage.setLocation(mapSource);
            previewPage.addRouteSectionSimple(route, connectionData, sectionIndex, this, true);
            talnolorContext.getApp().pushPageOnCurrentStack(previewPage, this, 7);
        } else if (actionItem.equals(routeMapButton)) {
            previewPage = new GuidancePreviewPage(talnolorContext, returnScreen);
            previewPage.setLocation(mapSource);
            previewPage.addRouteSectionSimple(route, connectionData, sectionIndex, this, false);
            talnolorContext.getApp().pushPageOnCurrentStack(previewPage, this, 7);
        } else if (actionItem.equals(backCommand)) {
            talnolorContext.getApp().pushPageOnCurrentStack(returnScreen, this, 9);
        } else if (actionItem.equals(okCommand)) {
            String text = connectionData.getPathText(sectionIndex, getSelectedIndex());
            String detail = connectionData.getPathDetail(sectionIndex, getSelectedIndex());
            if (detail != null && !detail.equals("---")) {
                text = text + "\n\n" + detail;
            }

            talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext,
                    TalnolorTexts.getText("CAP_INFO"), text, this, 0));
        }

    }

    /**
     * Result 0 shows this page again and result 1 returns to the caller's screen; any other value
     * leaves the stack unchanged.
     */
    @Override
    public void onComplete(int dialogResult) {
        switch (dialogResult) {
            case 0:
                talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
                break;
            case 1:
                talnolorContext.getApp().pushPageOnCurrentStack(returnScreen, this, 9);
        }

    }
}
