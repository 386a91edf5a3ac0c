/*
 * Lists the platform plans of a station and opens the chosen one. The constructor reads plan names
 * from templateValues under keys built from the station name, an index and a language key, and
 * tags each row with its index. OK loads that index into a GuidancePreviewPage and shows it, or
 * shows a hint dialog when loading fails. Back returns to the listener screen.
 */
package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

import java.util.Hashtable;
import java.util.Vector;

/*
 * Choose a platform plan.
 */

public class PlatformPlanChooser extends ResponsePage implements ActionListener {

	private BaseScreenFragment listener;
	private LocationItem station;

	public PlatformPlanChooser(TalnolorContext context, LocationItem station, Hashtable templateValues,
							   BaseScreenFragment listener) {
		super(context);
		this.listener = listener;
		addMenuItem(okCommand);
		addMenuItem(backCommand);
		setMenuListener(this);
		this.station = station;
		setItem(new PageItem(talnolorContext,TalnolorApp.instance,
				TalnolorTexts.getText("CMD_CHOOSE"))); // Auswahl

		Vector items = new Vector();
		int k = 0;

		while (true) {
			
			// Indexes are read from 0 up to the first missing key; with station "Central" and
			// language key "en", "Central_0_en" and then "Central_1_en" are read, so a plan stored
			// only at index 2 after a missing index 1 is never listed.
			String current = (String) templateValues.get(station.getName()
					+ "_" + k + "_"
					+ TalnolorTexts.getText("CNF_LANG_KEY2"));
			if (current == null) {
				break;
			}
			PageItem item = new PageItem(talnolorContext, current);
			item.setTag("" + k);
			items.addElement(item);
			k++;
		}

		PageItem[] tmp = new PageItem[items.size()];
		items.copyInto(tmp);
		showItems(tmp);
	}

	public void onAction(ActionItem actionitem, BaseScreenFragment source) {
		if (actionitem == backCommand) {
			talnolorContext.getApp().pushPageOnCurrentStack(listener, null, 9);
		} else if (actionitem == okCommand) {
			PageItem item = getSelectedItem();
			GuidancePreviewPage gpp = new GuidancePreviewPage(talnolorContext, this);
			gpp.setStation(station);
			// The tag holds the row's index as text, so parsing it gives back the number used in
			// the key.
			if (gpp.tryLoad(Integer.parseInt(item.getTag()))) {
				talnolorContext.getApp().pushPageOnCurrentStack(gpp, null, 7);
			} else {
				talnolorContext
						.getApp()
						.pushDialog(new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_HINT"),
								TalnolorTexts.getText("LAGEPLAN_NOT_AVAIL"),
								new RetryCallback(talnolorContext, this, null, 9), 0));
			}
		}
	}

}
