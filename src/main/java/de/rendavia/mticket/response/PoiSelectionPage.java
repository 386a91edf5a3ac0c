/*
 * Shows a form for choosing what to search on the map: a continue entry, a preselected station
 * checkbox, and one checkbox per configured POI category. Continuing turns the boxes that count
 * into a search mode and a pipe-separated POI id list, then opens MapResultScreen with them.
 * Choosing nothing shows a warning dialog. The back command returns to the request page this form
 * was opened from.
 */
package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

import java.util.Vector;

public class PoiSelectionPage extends ResponsePage implements ActionListener, IntCompleteListener {

    private StationListener poiSelection = null;
    private ActionItem continueCommand = new ActionItem(
            TalnolorTexts.getText("CMD_CONTINUE"), ActionItem.ACTION_DOWN, 1);
    private boolean forward = false;
    private boolean skipPois = false;
    private LocationItem filter;
    private BaseScreenFragment request;
    private int maxCount;

    public PoiSelectionPage(TalnolorContext context, BaseScreenFragment request,
                            StationListener poiSelection, int maxCount, LocationItem filter) {
        this(context, request, poiSelection, maxCount, filter, false);
    }

    public PoiSelectionPage(TalnolorContext context, BaseScreenFragment request,
                            StationListener poiSelection, int maxCount, LocationItem filter, boolean skipPois) {
        super(context);
        this.filter = filter;
        this.request = request;
        this.poiSelection = poiSelection;
        this.maxCount = maxCount;
        this.skipPois = skipPois;
        addMenuItem(okCommand);
        addMenuItem(backCommand);
        addMenuItem(continueCommand);
        setMenuListener(this);

        Vector selectablePois = new Vector();

        // This entry is item 0. Its value "ok" makes the ok command on it act like continue.
        PageItem cont = new PageItem(this.talnolorContext, TalnolorTexts.getText("CMD_CONTINUE"));
        cont.setTag("TA_NEXT");
        cont.setValue("ok");
        selectablePois.addElement(cont);

        // The station box is item 1, which onAction treats as the station choice rather than as a
        // POI.
        CheckBoxArea poiBox = new CheckBoxArea(this.talnolorContext, TalnolorTexts.getText("LOC_STATION"), "poi", "0");
        poiBox.setTag("TA_POIS");
        poiBox.setSelected(true);

        selectablePois.addElement(poiBox);
        // configured POI categories are stored as "V:<id>:<text key>"
        for (int i = 1; (!skipPois && this.talnolorContext.getConfig().hasKey("POI" + i)); i++) {
            String[] poiEntry = StringUtils.split(this.talnolorContext.getConfig().getValue("POI" + i), ":");
            if (poiEntry.length >= 3 && poiEntry[0].equals("V")) {
                // poiEntry[1] becomes the box value, which onAction joins into the POI list.
                poiBox = new CheckBoxArea(this.talnolorContext, TalnolorTexts.getText(poiEntry[2]), "poi", poiEntry[1]);
                poiBox.setTag("TA_POIS");
                poiBox.setSelected(false);
                selectablePois.addElement(poiBox);
            }
        }

        PageItem[] items = new PageItem[selectablePois.size()];
        selectablePois.copyInto(items);
        showItems(items);
        setItem(new PageItem(this.talnolorContext, TalnolorApp.instance, TalnolorTexts.getText("POI_FORM_TITLE")));
    }

    public void setForward() {
        forward = true;
    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment p) {
        PageItem k = getSelectedItem();
        if (action == backCommand) {
            talnolorContext.getApp().pushPageOnCurrentStack(request, this, 9);
        } else if (action == continueCommand || (action == okCommand && k.getValue().equals("ok"))) {
            String poiList = "";
            int searchPoi = 0;
            int searchStation = 0;
            // Starts at 1 to skip the continue entry.
            for (int i = 1; i < getItemCount(); i++) {
                if (getItem(i).getValue() != null) {
                    // A box counts when element [1] of its value is "1". Element [0] is the id
                    // added to the list.
                    if (((String[]) getItem(i).getValue())[1].equals("1")) {
                        if (i == 1) {
                            searchStation = 2;
                        } else {
                            if (!poiList.equals("")) {
                                poiList += "|";
                            }
                            poiList += ((String[]) getItem(i).getValue())[0];
                            searchPoi = 4;
                        }
                    }
                }
            }
            if (searchStation == 0 && searchPoi == 0) {
                talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_WARN"),
                        TalnolorTexts.getText("POI_FORM_WARN"), this,
                        0));
            } else {
                // The mode is the sum of the flags: 2 for the station alone, 4 for POIs alone, 6
                // for both. For example, the station plus POIs 7 and 9 gives mode 6 and list
                // "7|9".
                MapResultScreen loc = new MapResultScreen(talnolorContext, filter, poiSelection, maxCount, request, searchStation + searchPoi, poiList);
                loc.setMapMode(skipPois);
                // After setForward, the new screen requests its map before it is pushed.
                if (forward) {
                    loc.requestMap();
                }
                talnolorContext.getApp().pushPageOnCurrentStack(loc, this, 9);
            }
        }
    }

    @Override
    public void onComplete(int type) {
        // Pushes this form again, for example after the warning dialog from onAction, which is
        // given this page as its listener.
        talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
    }

    public void setSkipPois(boolean skipPois) {
        this.skipPois = skipPois;
    }
}
