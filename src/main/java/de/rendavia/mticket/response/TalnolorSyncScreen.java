/*
 * Keeps a persistent list of saved connections, each keyed "from->to" across five record stores,
 * shows it as a selectable list and downloads each connection's plan on request. recordConnection
 * and storeConnectionFlags write entries; restartTimer first purges entries whose stations no
 * longer resolve and then rebuilds the list. onAction deletes entries or opens a progress dialog
 * whose run() calls runSync, which passes each key to fetchCapability and turns the returned
 * status code into a message and, for most codes, removal of the entry. The static lastSyncTime is
 * reset after each write or removal.
 */
package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The screen is its own menu listener, and it is passed to the progress dialog both as the
 * completion listener (onComplete) and as the Runnable (run).
 */
public class TalnolorSyncScreen extends ResponsePage implements
		ActionListener, IntCompleteListener, Runnable {

	private BaseScreenFragment pendingScreen;

	private static String syncTitleKey = TalnolorTexts.getText("MYHAFAS_SYNC");
	/**
	 * Holds 1 until the first write or removal; after that it is the wall-clock time of the most
	 * recent one, read through getLastSyncTime.
	 */
	private static long lastSyncTime = 1;

	private BaseScreenFragment returnScreen;

	private ActionItem syncCommand = new ActionItem(
			TalnolorTexts.getText("CMD_SYNC"), ActionItem.ACTION_DOWN, 2);
	private ActionItem deleteCommand = new ActionItem(
			TalnolorTexts.getText("CMD_DELETE"), TalnolorUtils.ACTION_DEFAULTREQUEST_FLAG, 2);

	private ActionItem deleteAllCommand = new ActionItem(
			TalnolorTexts.getText("CMD_DELETEALL"), ActionItem.ACTION_DOWN,
			2);

	/**
	 * Replaced on each sync command; run() takes its request object as the HTTP client, so run()
	 * relies on a sync having been started first.
	 */
	private RequestHolder syncDialog = null;

	/**
	 * Set only when the list is empty and null otherwise; onAction compares the selected item to
	 * it by identity to tell "create new" apart from a sync request.
	 */
	private PageItem createNewItem = null;
	public TalnolorSyncScreen(TalnolorContext context,
			BaseScreenFragment returnScreen) {
		super(context);

		// Attaches icon loads from the haf_options image set to the delete-all and sync menu
		// entries.
		TalnolorUtils.executeRequest(deleteAllCommand,
				new BitmapLoader(this.talnolorContext, "haf_options", "DELETE"));
		TalnolorUtils.executeRequest(syncCommand, new BitmapLoader(
				this.talnolorContext, "haf_options", "REFRESH"));
		
		this.returnScreen = returnScreen;

		addMenuItem(okCommand);
		addMenuItem(backCommand);
		addMenuItem(syncCommand);
		addMenuItem(deleteCommand);
		addMenuItem(deleteAllCommand);
		setMenuListener(this);
		// Purges the stores and fills the list before the two initial items below are set.
		restartTimer();
		setCurrentItem(new PageItem(this.talnolorContext, TalnolorTexts.getText("LIST_INIT")));
		setItem(new PageItem(this.talnolorContext, TalnolorApp.instance, TalnolorTexts.getText("REQ_SYNC")));
	}

	/**
	 * Each accessor reopens its named store on every call. Four stores share the connection key
	 * "from->to", while the dummy store also receives entries keyed by bare station names.
	 */
	private static RecordStoreCache getRequestMap(TalnolorContext context) {
		return RecordStoreCache.open(context, "hafasrequestmap");
	}

	private static RecordStoreCache getRequestMapFrom(TalnolorContext context) {
		return RecordStoreCache.open(context, "hafasrequestmapfrom");
	}

	private static RecordStoreCache getRequestMapTo(TalnolorContext context) {
		return RecordStoreCache.open(context, "hafasrequestmapto");
	}

	private static RecordStoreCache getRequestCheck(TalnolorContext context) {
		return RecordStoreCache.open(context, "hafasrequestcheck");
	}

	private static RecordStoreCache getRequestMapDummy(TalnolorContext context) {
		return RecordStoreCache.open(context,"hafasrequestmapdummy");
	}

	/**
	 * An entry survives only if both its start and its target name are marked in the dummy store
	 * or resolve through StationRegistry, and the check store holds a hash for it. Any throwable
	 * during these lookups counts as invalid.
	 */
	public void purgeInvalidEntries() {
		Vector v = new Vector();
		Enumeration e = getRequestMap(talnolorContext).getKeys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			boolean ok = true;
			try {
				ok &= getRequestMapDummy(talnolorContext).getString(getRequestMapFrom(talnolorContext).getString(
						key)) != null
						|| StationRegistry.getStation(talnolorContext,getRequestMapFrom(talnolorContext)
								.getString(key)) != null;
				ok &= getRequestMapDummy(talnolorContext).getString(getRequestMapTo(talnolorContext).getString(key)) != null
						|| StationRegistry.getStation(talnolorContext,getRequestMapTo(talnolorContext).getString(key)) != null;

				ok &= getRequestCheck(talnolorContext).getString(key) != null;
			} catch (Throwable thr) {
				ok = false;
			}
			// Keys are collected in this first pass and removed in a second one, so that no store
			// is changed while its key enumeration is in use.
			if (!ok)
				v.addElement(key);
		}
		e = v.elements();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			getRequestMap(talnolorContext).remove(key);
			getRequestMapFrom(talnolorContext).remove(key);
			getRequestMapTo(talnolorContext).remove(key);
			getRequestCheck(talnolorContext).remove(key);
			// The dummy store is cleared under the connection key, not under the station names
			// stored by storeConnectionFlags.
			getRequestMapDummy(talnolorContext).remove(key);
			lastSyncTime = System.currentTimeMillis();
		}
	}

	/**
	 * Rebuilds the visible list from the request map. Each entry becomes an item whose title is
	 * its stored time, shown as relative time, and whose tag and subtitle are the connection key.
	 * deleteCommand relies on that tag.
	 */
	private void restartTimer() {
		purgeInvalidEntries();
		Vector itemVector = new Vector();
		int n = 0;
		Enumeration keys = getRequestMap(talnolorContext).getKeys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String value = getRequestMap(talnolorContext).getString(key);
			// Values need a millisecond prefix before the first space. An entry whose value has no
			// space, or starts with one, is left out of the list.
			int idx = value.indexOf(" ");
			if (idx > 0) {
				String timestring = value.substring(0, idx);
				DateTime t = new DateTime();
				t.setMillis(Long.parseLong(timestring));
				PageItem item = new PageItem(
						talnolorContext,
						TalnolorTexts.formatRelativeTime(talnolorContext,
								t)
								+ ": ");
				item.setTag(key);
				item.setSubtitle(key);

				// Styles depend on the position among all stored keys. With three entries the
				// styles are TOP, MEMBER and LAST; a single entry gets the button style.
				if (getRequestMap(talnolorContext).size() == 1) {
					item.setStyle("TA_LIST_BUTTON");
				} else if (n == 0) {
					item.setStyle("TA_LIST_TOP");
				} else if (n == getRequestMap(talnolorContext).size() - 1) {
					item.setStyle("TA_LIST_LAST");
				} else {
					item.setStyle("TA_LIST_MEMBER");
				}

				itemVector.addElement(item);
			}
			// n also counts keys that were skipped above, so a skipped first key leaves no item
			// styled TOP.
			n++;
		}

		// An empty list shows a placeholder, a separator and the "create new connection" button
		// that onAction watches for.
		if (itemVector.size() == 0) {
			PageItem item = new PageItem(talnolorContext, TalnolorTexts.getText("LIST_INIT"));
			item.setSubtitle("no select");
			itemVector.addElement(item);

			item = new PageItem(talnolorContext, "");
			item.setSubtitle("no select");
			item.setStyle("TA_SEPARATOR");
			itemVector.addElement(item);

			createNewItem = new PageItem(talnolorContext, TalnolorTexts.getText("CREATE_NEW_CONN"));
			createNewItem.setStyle("TA_BUTTON_TYPE2");
			itemVector.addElement(createNewItem);
		} else {
			createNewItem = null;
			PageItem item = new PageItem(talnolorContext,
					TalnolorTexts.getText("SYNC_KLICK"));
			item.setStyle("TA_LIST_INFO");
			item.setSubtitle("no select");
			item.setSelectable(true);
			itemVector.addElement(item);
		}

		PageItem[] items = new PageItem[itemVector.size()];
		itemVector.copyInto(items);

		showItems(items);
	}
	
	/**
	 * Writes one connection under "from->to": the request map gets "<issue millis> <desc>", the
	 * from and to stores get the station names, and the check store gets the key argument, which
	 * isSynced later compares to the request hash.
	 */
	private static void storeConnectionFlags(TalnolorContext context, DateTime issueTime, String from, String to, String desc, String key,
                                             boolean useDummyFrom, boolean useDummyTo)
	{
		String mapKey = from + "->" + to;

		// For example, issue time 1000 and desc "abc" store "1000 abc". fetchCapability later
		// reads everything after the first space as the channel to fetch.
		getRequestMap(context).putString(mapKey, issueTime.getUtcMillis() + " " + desc);
		getRequestMapFrom(context).putString(mapKey, from);
		getRequestMapTo(context).putString(mapKey, to);
		getRequestCheck(context).putString(mapKey, key);

		// A false flag marks that station name in the dummy store. Marked names are later rebuilt
		// as type-99 LocationItems instead of being looked up in StationRegistry.
		if (!useDummyFrom)
			getRequestMapDummy(context).putString(from, "dummy");
		if (!useDummyTo)
			getRequestMapDummy(context).putString(to, "dummy");

		lastSyncTime = System.currentTimeMillis();
	}

	/**
	 * Passes true for both flags, so no station name is marked in the dummy store.
	 */
	private static void storeConnection(TalnolorContext context, DateTime issueTime, String from, String to, String desc, String key)
	{
		storeConnectionFlags(context, issueTime, from, to, desc, key, true, true);
	}

	@Override
	public void onAction(ActionItem command, BaseScreenFragment window) {
		if (command == backCommand) {
			talnolorContext.getApp().pushPageOnCurrentStack(returnScreen, null, 9);
		} else if (command == okCommand && getSelectedItem() == createNewItem) {
				talnolorContext.getApp().pushPage(new ConnectionRequestForm(
						talnolorContext), null, "connection", 12);
		} else if (command == syncCommand || command == okCommand) {
			syncDialog = new AbortableProgressDialog(talnolorContext, TalnolorTexts.getText("SYNC_ASK_SYNC"), this,
	        		this, 0);
	        talnolorContext.getApp().pushDialog((AbstractDialogHolder) syncDialog);		        
		} else if (command == deleteCommand) {
			// Only items carrying a tag, which means real connection entries, can be deleted. The
			// info, separator and button items have none.
			PageItem item = getSelectedItem();
			if (item != null && item.getTag() != null) {
				getRequestMap(talnolorContext).remove(item.getTag());
				getRequestMapFrom(talnolorContext).remove(item.getTag());
				getRequestMapTo(talnolorContext).remove(item.getTag());
				getRequestCheck(talnolorContext).remove(item.getTag());
				getRequestMapDummy(talnolorContext).remove(item.getTag());
				restartTimer();
				lastSyncTime = System.currentTimeMillis();
			}
		} else if (command == deleteAllCommand) {
			getRequestMap(talnolorContext).clear();
			getRequestMapFrom(talnolorContext).clear();
			getRequestMapTo(talnolorContext).clear();
			getRequestCheck(talnolorContext).clear();
			getRequestMapDummy(talnolorContext).clear();
			restartTimer();
			lastSyncTime = System.currentTimeMillis();
		}
	}

	@Override
	public void run() {
		// Syncs every stored connection. With a null request and a null status buffer, runSync
		// reports through a dialog.
		runSync(talnolorContext, syncDialog.getRequest(), returnScreen, null, null);
    }

	/**
	 * Returns true only when statusRet is given and has been filled; otherwise the result is shown
	 * in a dialog, or the run was cancelled or failed, and false is returned. Any exception stops
	 * the loop, so later keys are not processed.
	 */
	public static boolean runSync(TalnolorContext context,
			TalnolorHttpClient client, BaseScreenFragment screen,
			JourneyRequest req, StringBuffer statusRet) {
		if (client.isCancelled()) {
			return false;
		}

		String[] keys;
		// With no request, every stored key is synced. With a request, only its own key is synced,
		// and only if it is stored; otherwise there are zero keys.
		if (req == null) {
			keys = new String[getRequestMap(context)
			                                        .size()];
			Enumeration e = getRequestMap(context)
					.getKeys();
			int i = 0;
			while (e.hasMoreElements())
				keys[i++] = (String) e.nextElement();
		} else {
			String key = req.getStartLocation().getName()
					+ "->"
					+ req.getTargetLocation().getName();
			if (getRequestMap(context).contains(key))
				keys = new String[] { key };
			else
				keys = new String[0];
		}

		String summary = "";
		String status = "";
		String statusDesc = "";
		boolean error = false;

		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			String ret = null;
			try {
				if (client.isCancelled()) {
					return false;
				}

				ret = fetchCapability(context, key, client);
			} catch (RequestException ex) {
				if (client.isCancelled()) {
					return false;
				}

				// The retry callback leads back to the given screen.
				context.getApp().pushDialog(
						ex.createErrorDialog(context, new RetryCallback(
										context, screen, null, 9),
								0));
				return false;
			} catch (Exception e) {
				if (client.isCancelled()) {
					return false;
				}

				context.getApp()
						.pushDialog(
								new MessageDialog(
										context,
										TalnolorTexts
												.getText("CAP_ERROR"),
										e.toString(),
										new RetryCallback(
												context,
												screen,
												null,
												9),
										0));
				return false;
			}

			// fetchCapability returns "" when the client was cancelled between its steps.
			if (ret.length() == 0 && client.isCancelled()) {
				return false;
			}

			// Splits "code text" at the first space. For example, "7 not yet" gives err 7 and ret
			// "not yet". A string with no leading code, such as "", leaves err at 0.
			int idx = ret.indexOf(" ");
			int err = 0;
			if (idx > 0) {
				err = Integer.parseInt(ret.substring(0, idx));
				ret = ret.substring(idx + 1);
			}

			// Codes 1 and 7 keep the entry. Every other code, including 0 for a successful
			// download, sets error, and error removes the entry from the stores below.
			if (err == 1) {
				error = false;
				status = TalnolorTexts.getText("CAP_INFO");
			} else if (err == 7) {
				error = false;
				status = TalnolorTexts.getText("SYNC_CAP_NOT_READY");
			} else if (err == 8) {
				error = true;
				status = TalnolorTexts.getText("SYNC_CAP_DOWNLOAD_ERROR");
			} else if (err == 9) {
				error = true;
				status = TalnolorTexts.getText("SYNC_CAP_RMS_ERR");
			} else if (err == 11) {
				error = true;
				status = TalnolorTexts.getText("SYNC_TOOMUCH_ERR");
			} else if (err == 0) {
				error = true;
				status = TalnolorTexts.getText("SYNC_CAP_SUCCESS");
				String from = getRequestMapFrom(context).getString(key);
				String to = getRequestMapTo(context).getString(key);
				// the dummy markers of both ends are read but not reported
				getRequestMapDummy(context).getString(from);
				getRequestMapDummy(context).getString(to);
				ret = "";
			} else if (err == 10) {
				error = true;
				status = TalnolorTexts.getText("SYNC_CAP_SRV_ERR");
			} else {
				error = true;
				status = "Error Code " + err;
			}
			if (error) {
				getRequestMap(context).remove(key);
				getRequestMapFrom(context).remove(key);
				getRequestMapTo(context).remove(key);
				getRequestCheck(context).remove(key);
				getRequestMapDummy(context).remove(key);
				lastSyncTime = System.currentTimeMillis();
			}
			summary += key + ": " + status + " " + ret + "\n\n";
			statusDesc = ret;
		}
		// A full sync that leaves entries behind retries into a fresh sync screen, so the list
		// shows the surviving entries.
		if (req == null && statusRet == null
				&& !TalnolorSyncScreen.getRequestMap(context).isEmpty())
			screen = new TalnolorSyncScreen(context, screen);
		String msg;
		// With one key the message is that key's status and text. With zero or several keys it is
		// the header plus the per-key summary.
		if (keys.length == 1) {
			msg = status + " " + statusDesc;
		} else {
			msg = TalnolorTexts.getText("SYNC_CAP_SUMMARY") + "\n\n"
					+ summary;
		}
		if (statusRet != null) {
			statusRet.setLength(0);
			statusRet.append(msg);
			return true;
		} else {
			context.getApp().pushDialog(
					new MessageDialog(context, TalnolorTexts
							.getText("CAP_INFO"), msg, new RetryCallback(
							context, screen, null, 9),
							0));
			return false;
		}
	}

	// returns "<status code> <description>"
	protected static String fetchCapability(TalnolorContext context,
			String key, TalnolorHttpClient client) throws RequestException {

		// Fetches the channel stored after the first space of the entry. A "time" reply
		// reschedules the entry and gives code 7, an "error" reply with a non-zero code gives 10,
		// and any other reply without "time" or "error" gives 4. Otherwise the plan is downloaded
		// from "url" and saved through RelationListPage.savePlan.
		String value = getRequestMap(context).getString(key);
		int err = 0;
		int idx = value.indexOf(" ");
		// A stored value without a space gives code 2, and no fetch is made.
		if (idx < 0)
			err = 2;
		Hashtable retValues;
		String statusDesc;
		if (err == 0) {
			String channel = value.substring(idx + 1, value.length());
			byte[] b;
			try {
				// Running out of memory on either fetch is reported as code 11 with the error
				// message.
				b = client.fetch(channel);
			} catch (OutOfMemoryError e) {
				return "11 " + e.getMessage(); // special
				// error code:out of
				// memory
			}
			// A reply that cannot be parsed gives code 3.
			retValues = StringUtils.toHashtable(b);
			if (retValues == null) {
				statusDesc = TalnolorTexts.getText("SYNC_NORESP");
				err = 3;
			} else {
				// "time" is checked first, so a reply carrying both "time" and "error" is treated
				// as not yet ready. The new due time replaces the stored millis, and the channel
				// is kept.
				if (retValues.containsKey("time")) {
					DateTime time = DateTime
							.addDuration((String) retValues.get("time"));
					statusDesc = TalnolorTexts.getText("SYNC_NOTYET")
							+ " "
							+ TalnolorTexts.formatRelativeTime(context,
									time);
					getRequestMap(context).putString(
							key,
							time.getUtcMillis() + " "
									+ channel);
					lastSyncTime = System.currentTimeMillis();
					err = 7;

				} else if (retValues.containsKey("error")) {
					int code;
					String val = (String) retValues.get("error");
					code = Integer.parseInt(val.trim());
					// An error code of 0 leaves err at 0, so the download below goes ahead.
					if (code != 0) {
						err = 10;
						statusDesc = TalnolorTexts
								.getText("TALNOLOR_SERVER_ERROR_"
										+ code);
					} else {
						statusDesc = "";
					}
				} else if (retValues.containsKey("error")
						&& retValues.containsKey("url")) {
					// never reached, "error" is handled above
					statusDesc = "";
				} else {
					statusDesc = TalnolorTexts.getText("SYNC_INVALID");
					err = 4;
				}
			}
		} else {
			statusDesc = "";
			retValues = null;
		}
		byte[] b = null;
		// A cancelled client yields "", which runSync treats as an abort.
		if (client.isCancelled()) {
			return "";
		}

		if (err == 0) {
			String url = (String) retValues.get("url");
			try {
				b = client.fetch(url);
			} catch (OutOfMemoryError e) {
				return "11 " + e.getMessage(); // special error code:out
				// of memory
			}
			if (client.isCancelled())
				return "";
			// An empty download gives code 6.
			if (b == null) {
				statusDesc = TalnolorTexts.getText("SYNC_NODATA");
				err = 6;
			}
		}
		// For a failed step whose reply contained "time", the entry is rescheduled again and the
		// result becomes code 7.
		if (err != 0) {
			if (retValues != null && retValues.containsKey("time")) {
				String channel = value.substring(idx + 1, value.length());
				DateTime time = DateTime
						.addDuration((String) retValues.get("time"));
				statusDesc = TalnolorTexts.getText("SYNC_NOTYET")
						+ " "
						+ TalnolorTexts.formatRelativeTime(context,
								time);
				getRequestMap(context).putString(
						key,
						time.getUtcMillis() + " "
								+ channel);
				lastSyncTime = System.currentTimeMillis();
				err = 7;

			}
		} else {
			try {
				LocationItem start;
				// Start and target names marked in the dummy store become LocationItems with id
				// "-1" and type 99. Other names are resolved through StationRegistry.
				if (getRequestMapDummy(context).getString(
						getRequestMapFrom(context).getString(key)) == null) {
					start = StationRegistry.getStation(
							context,
							getRequestMapFrom(context)
									.getString(key));
				} else {
					start = new LocationItem(
							getRequestMapFrom(context)
									.getString(key), "-1");
					start.setType(99);
				}
				LocationItem target;
				if (getRequestMapDummy(context).getString(
						getRequestMapTo(context).getString(key)) == null) {
					target = StationRegistry.getStation(context,
							getRequestMapTo(context).getString(
									key));
				} else {
					target = new LocationItem(
							getRequestMapTo(context).getString(
									key), "-1");
					target.setType(99);
				}

				RelationListPage.savePlan(context, start,
						target, b);
			} catch (Throwable th) {
				// Any failure while resolving the stations or saving the plan gives code 9.
				err = 9;
				statusDesc = TalnolorTexts.getText("SYNC_CAP_RMS_ERR")
						+ " "
						+ TalnolorTexts.getText("SYNC_TOOMUCH_ERR")
						+ " " + th.toString();
				th.printStackTrace();
			}
		}
		// For example, a reply that is not ready yet gives "7 " followed by the localized not-yet
		// text and the relative due time.
		return err + " " + statusDesc;
	}

	public static void removeConnection(TalnolorContext context,
			JourneyRequest req) {
		// Builds the same "from->to" key from the request's location names that storeConnection
		// uses, then removes that entry from all five stores.
		String key = req.getStartLocation().getName()
				+ "->"
				+ req.getTargetLocation().getName();

		getRequestMap(context).remove(key);
		getRequestMapFrom(context).remove(key);
		getRequestMapTo(context).remove(key);
		getRequestCheck(context).remove(key);
		getRequestMapDummy(context).remove(key);
		lastSyncTime = System.currentTimeMillis();
	}

	public static boolean isSynced(TalnolorContext context,
			JourneyRequest request) {
		// True only if an entry exists for the request's key and the hash stored with it equals
		// the request's current hash key. A changed request with the same stations therefore
		// counts as not synced.
		String key = request.getStartLocation().getName()
				+ "->"
				+ request.getTargetLocation().getName();
		if (getRequestMap(context).contains(key)) {
			if (request.getHashKey().equals(
					getRequestCheck(context).getString(key)))
				return true;
			else
				return false;
		} else
			return false;
	}

	public static String getLastSyncText(TalnolorContext context, JourneyRequest request) {
		String key = request.getStartLocation().getName()
				+ "->"
				+ request.getTargetLocation().getName();

		// Returns the stored due or issue time as relative text. It returns "" when there is no
		// entry or the value has no millisecond prefix before a space.
		String value = getRequestMap(context).getString(key);

		String statusDesc;
		if (value == null)
			return "";
		else {
			String timestring;
			int idx = value.indexOf(" ");
			if (idx > 0) {
				timestring = value.substring(0, idx);
				DateTime t = new DateTime();
				t.setMillis(Long.parseLong(timestring));
				statusDesc = TalnolorTexts.formatRelativeTime(context,t);
			} else {
				return "";

			}
		}

		return statusDesc;
	}

	@Override
	public void onComplete(int id) {
		// Id 0 shows this screen again and id 1 shows pendingScreen; any other id does nothing.
		switch (id) {
		case 0:
			talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
			break;
		case 1:
			talnolorContext.getApp().pushPageOnCurrentStack(pendingScreen, this, 9);
		}
	}

	public static void recordConnection(TalnolorContext context, JourneyRequest request, String key, DateTime issueTime)
	{
		// Request type 0 stores the connection with no dummy marks. Type 1 marks the target name
		// as dummy. Other types store nothing. The key argument becomes the channel part of the
		// stored value.
		if (request.getRequestType() == 0)
			storeConnection(context, issueTime, request
					.getStartLocation().getName(), request
					.getTargetLocation().getName(), key,
					request.getHashKey());
		else if (request.getRequestType() == 1)
			storeConnectionFlags(context, issueTime,
					request.getStartLocation().getName(),
					request.getTargetLocation().getName(), key,
					request.getHashKey(), true, false);
	}

	public static long getLastSyncTime()
	{
		// Callers can compare this value with an earlier reading to detect that the stored
		// connections changed.
		return lastSyncTime;
	}
}
