/*
 * Shows ads one at a time, each with an image, a title, an optional fastest-connection preview and
 * a link button, and handles menu actions on them. refreshAds rebuilds the whole item list from
 * adItems and currentAdIndex. When the shown ad has a destination but no connections yet, it
 * starts an AdConnectionLoader thread, which calls refreshAds again once results arrive. onAction
 * acts on the tag of the selected item: next_key moves to the next ad, link_key opens the ad URL,
 * and go_key opens a connection search for the ad's route.
 */
package de.rendavia.mticket.response;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ConnectionAdView extends ResponsePage implements ActionListener {

    private BaseScreenFragment routeSource;
    private PageItem nextButton;
    private PageItem titleView;
    private PageItem linkButton;
    private int currentAdIndex;
    private PageItem connectionView;
    /**
     * If this list is empty, refreshAds shows only an info box and no item carries the next, link
     * or go tag.
     */
    private List<AdItem> adItems = new ArrayList<>();

    public ConnectionAdView(TalnolorContext context, BaseScreenFragment source) {
        super(context);
        routeSource = source;
        // Builds the items once at construction, so the page has content before showScreen runs.
        refreshAds();
        addMenuItem(backCommand);
        setMenuListener((ActionListener) this);
    }

    @Override
    public void showScreen() {
        super.showScreen();
        // Request periodic location updates while the screen is shown
        LocationTracker.getInstance(talnolorContext).requestFix(90000, 60000);
        refreshAds();
    }

    // Stops location tracking unless a progress dialog is still showing
    @Override
    public void onLeave() {
        super.onLeave();
        if (TalnolorUtils.progressDialog == null || !TalnolorUtils.progressDialog.isShowing()) {
            LocationTracker.getInstance(talnolorContext).stop();
        }
    }

    /**
     * ActionListener method implementation
     */
    @Override
    public void onAction(ActionItem i, BaseScreenFragment source) {
        PageItem selected = getSelectedItem();

        if (i == backCommand) {
            talnolorContext.getApp().pushPageOnCurrentStack(routeSource, null, 9);
        }
        // The index wraps around. With 3 ads, index 2 becomes (2 + 1) % 3 = 0.
        if (i == okCommand && "next_key".equals(selected.getTag())) {
            currentAdIndex = (currentAdIndex + 1) % adItems.size();
            refreshAds();
        }
        if (i == okCommand && "link_key".equals(selected.getTag())) {
            String url = adItems.get(currentAdIndex).getLinkUrl();
            // Any exception from opening the URI is caught and ignored, so the page stays as it
            // is.
            try {
                talnolorContext.getApp().openUri(url);
            } catch (Exception e) {
            }
        }
        if (i == okCommand && "go_key".equals(selected.getTag())) {
            // toRoute builds a new request, so its start is the type-98 placeholder and not the
            // current-position item the loader set.
            JourneyRequest search = adItems.get(currentAdIndex).toRoute();
            ConnectionRequestForm screen = new ConnectionRequestForm(talnolorContext);
            screen.applyRequest(search);
            talnolorContext.getApp().pushPage(screen, null, "connection", 12);
            ConnectionSearchTask.searchJourney(talnolorContext, search, screen);

        }


    }

    /**
     * Rebuilds every item from adItems and currentAdIndex. It is also called from
     * AdConnectionLoader's worker thread once connections arrive.
     */
    final void refreshAds() {
        Vector items = new Vector();

        if (adItems.size() == 0) {
            PageItem infoBox = new PageItem(talnolorContext, TalnolorTexts.getText("ADS_NO_TITLE"));
            infoBox.setStyle("TA_INFOBOX");
            items.add(infoBox);
        } else {
            // currentAdIndex must be in range here. It changes only through the modulo step in
            // onAction.
            AdItem current = adItems.get(currentAdIndex);

            nextButton = new PageItem(talnolorContext, " ");
            nextButton.setStyle("NO_SELECT");
            nextButton.setIcon(current.getImage());
            nextButton.setTag("next_key");
            items.add(nextButton);

            titleView = new PageItem(talnolorContext, current.getTitle());
            titleView.setSubtitle(current.getDescription());
            titleView.setStyle("TA_INFOBOX");
            items.add(titleView);

            // A loader starts only while connections is null. Once a list is stored, later
            // rebuilds reuse it and start no thread.
            if (current.getLocation() != null && current.getConnections() == null) {
                new Thread(new AdConnectionLoader(this, talnolorContext, current)).start();
            }
            if (current.getConnections() != null) {
                ConnectionList previews = current.getConnections();
                if (previews.getConnectionCount() > 0) {
                    // A linear scan picks the shortest duration, and ties keep the earlier
                    // connection. With durations 130, 45, 45 the pick is index 1.
                    int bestIdx = 0;
                    int bestVal = previews.getConnection(bestIdx).getDuration();
                    for (int i = 1; i < previews.getConnectionCount(); i++) {
                        if (bestVal > previews.getConnection(i).getDuration()) {
                            bestVal = previews.getConnection(i).getDuration();
                            bestIdx = i;
                        }
                    }
                    Connection best = previews.getConnection(bestIdx);

                    String summary = TalnolorTexts.getText("AD_GETTHERE") + " " + TalnolorTexts.formatTimeValue(best.getDuration(), true);
                    summary += " " + TalnolorTexts.getText("AD_STARTEN") + " " + TalnolorTexts.formatTimeValue(best.getDepartureTime(0), true);


                    connectionView = new PageItem(talnolorContext, summary);
                    items.add(connectionView);

                    // Convert the hhmm duration into minutes
                    int diff = best.getDuration();
                    // Example: 135 gives 135 / 100 * 60 + 135 % 100 = 60 + 35 = 95 minutes.
                    diff = diff / 100 * 60 + diff % 100;
                    ProductBarRow bar = new ProductBarRow(talnolorContext, best, diff);

                    // The summary line and the product bar share one box tagged go_key, and
                    // onAction looks for that tag to start a search.
                    DualRowInfoBox info = new DualRowInfoBox(talnolorContext, new PageItem[]{connectionView}, new PageItem[]{bar}, null, null);
                    info.setStyle("TA_INFOBOX");
                    info.setTag("go_key");
                    items.add(info);
                } else {
                    // Shown when the loader stored a list with no connections in it.
                    connectionView = new PageItem(talnolorContext, "Keine Verbindung gefunden.");
                    items.add(connectionView);
                }
            }

            linkButton = new PageItem(talnolorContext, current.getLinkText());
            linkButton.setStyle("TA_BUTTON_TYPE2");
            linkButton.setTag("link_key");
            items.add(linkButton);
        }
        // The Vector is copied into an array because showItems takes a PageItem array.
        PageItem itemArray[] = new PageItem[items.size()];
        items.copyInto(itemArray);
        showItems(itemArray);

    }

}
