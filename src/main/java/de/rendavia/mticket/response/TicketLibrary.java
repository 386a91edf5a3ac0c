/*
 * Static entry point for ticket sync, download and display. Each public operation first calls
 * init, which once per process creates the CookieSyncManager and loads and selects backends. Sync
 * and download start their services with a ServiceResultReceiver on a new Handler, so results
 * arrive on the calling thread's looper. Sync builds a fresh SyncResultListener per call, while
 * downloads share one DownloadResultListener; the result listeners write the package-shared
 * listener sets and syncCompleted.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.os.Handler;
import android.webkit.CookieSyncManager;

import de.rendavia.mobileshop.ticketmanager.ticket.TickeosTicketActivity;
import de.rendavia.mticket.model.ticket.TicketIdentification;
import de.rendavia.mticket.services.ServiceResultReceiver;
import de.rendavia.mticket.services.sync.tickets.TicketDownloadService;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class TicketLibrary {

	public static final String tag = TicketLibrary.class.getSimpleName();
	public static final String activityClassName = ScreenType.class.getName();

	private static boolean initialized = false;

	/**
	 * Copy-on-write sets let result listeners iterate while callers add listeners, and they ignore
	 * duplicates.
	 */
	static CopyOnWriteArraySet<SyncListener> syncListeners = new CopyOnWriteArraySet<>();

	static CopyOnWriteArraySet<DownloadListener> downloadListeners = new CopyOnWriteArraySet<>();

	static boolean syncCompleted = false;

	private final static ServiceResultReceiver.DownloadServiceListener downloadServiceListener = new DownloadResultListener();

	private static boolean loadingFlag = false;

	/**
	 * Initializes the library once: creates the cookie sync manager and loads
	 * the backends.
	 *
	 * @param context
	 */
	public static void init(Context context) {
		if (!initialized) {
			try {
				// loads the AsyncTask class early
				Class.forName("android.os.AsyncTask");
			} catch (ClassNotFoundException e) {
			}
			CookieSyncManager.createInstance(context);

			initLibraries(context);

			// Set only after initLibraries returns, so an exception there leaves it false and the
			// next call retries.
			initialized = true;
		}
	}

	/**
	 * Loads the backends and selects the active one if not done yet.
	 *
	 * @param context
	 */
	private static void initLibraries(Context context) {
		// Each step checks its own state, so backends already loaded or selected are not redone.
		if (!BackendFinder.isInitialized()) {
			BackendFinder.loadBackends(context);
		}
		if (!BackendRegistry.hasActiveBackend()) {
			BackendRegistry.selectActiveBackend(context);
		}
	}

	/**
	 * @return <code>true</code> if this set did not already contain the
	 *         specified element
	 */
	public static boolean addSyncListener(SyncListener syncListener) {
		if (syncListener == null) {
			return false;
		}
		return syncListeners.add(syncListener);
	}

	public static boolean syncTickets(Context context, List<TicketIdentification> filter, boolean silent, boolean reloadOnSuccess) {
		init(context);

		// Returns what the service start reports; the sync outcome arrives later through
		// SyncResultListener.
		return TicketSyncService.start(context, new ServiceResultReceiver(new Handler(), new SyncResultListener(reloadOnSuccess, context, silent)), filter);
	}

	public static boolean downloadTickets(Context context, List<TicketIdentification> downloadIdentifier) {
		init(context);

		return TicketDownloadService.start(context, new ServiceResultReceiver(new Handler(), downloadServiceListener), downloadIdentifier);
	}

	public static void showTicket(Context context, TicketIdentification ticketIdentification) throws TicketNotFoundException {
		init(context);

		TickeosTicketActivity.start(context, ticketIdentification);
	}
}
