package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

import java.util.Vector;

/**
 * Lists the stations that a meta station stands for. The chosen one goes to the search field and
 * its listener, as a direct pick in the field would.
 */
public class StationDetailScreen extends ResponsePage implements ActionListener {
    private final LocationItem station;
    private final TextInputField field;
    private final int searchType;
    private final BaseScreenFragment listener;

    public StationDetailScreen(TalnolorContext context, LocationItem station, TextInputField field, int searchType,
                               BaseScreenFragment listener) {
        super(context);
        this.station = station;
        this.field = field;
        this.searchType = searchType;
        this.listener = listener;
        addMenuItem(okCommand);
        addMenuItem(backCommand);
        setMenuListener(this);
        setItem(new PageItem(talnolorContext, TalnolorApp.instance, station.getName()));
        Vector children = station.getChildren();
        PageItem[] items = new PageItem[children.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new PageItem(talnolorContext, ((LocationItem) children.elementAt(i)).getName());
            // The tag holds the child's index for onAction.
            items[i].setTag("" + i);
        }
        showItems(items);
    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment source) {
        if (action == okCommand && getSelectedItem() != null) {
            LocationItem chosen = (LocationItem) station.getChildren().elementAt(Integer.parseInt(getSelectedItem().getTag()));
            StationRegistry.saveStation(talnolorContext, chosen);
            field.setValue(chosen);
            if (listener instanceof StationListener) {
                ((StationListener) listener).onStationChosen(chosen, searchType);
            }
        }
        if (action == okCommand || action == backCommand) {
            talnolorContext.getApp().pushPageOnCurrentStack(listener, null, 9);
        }
    }
}
