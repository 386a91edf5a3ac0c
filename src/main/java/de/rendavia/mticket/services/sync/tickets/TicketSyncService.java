/*
 * Syncs local ticket metadata with the server, one request per host. start stores a static intent
 * with the result receiver and an optional explicit ticket list. handleIntent merges that list
 * with the anonymous tickets of the current backend and groups them by host. It then runs one
 * TicketSyncRunnable per host on a fixed thread pool and waits on a latch counted down once per
 * host. The constructor gives SyncService the preference key for the last ticket sync.
 */
package de.rendavia.mticket.services.sync.tickets;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import de.rendavia.android.libesp.MobileShopPrefKey;
import de.rendavia.mticket.model.ticket.TicketIdentification;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.response.AppLogger;
import de.rendavia.mticket.response.DeviceInfo;
import de.rendavia.mticket.response.TicketMetaDao;
import de.rendavia.mticket.response.TicketUtils;
import de.rendavia.mticket.services.ServiceResultReceiver;
import de.rendavia.mticket.services.sync.SyncService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Service which syncs the locally stored ticket metadata with the server, grouped by host.
 */
public class TicketSyncService extends SyncService {

    public static final String TAG = TicketSyncService.class.getSimpleName();

    private static final String TICKETS_TO_SYNC = "tickets_to_sync";

    /**
     * Start time read at the end of handleIntent to log the total duration.
     */
    private static long start_timestamp;
    /**
     * Set by start and cleared by onDestroy; only getResultReceiver reads it, since stop builds
     * its own intent.
     */
    private static Intent sIntent;

    /**
     * One count per host group; each runnable counts it down when it ends.
     */
    private CountDownLatch mSyncLatch;

    public static ServiceResultReceiver getResultReceiver() {
        return (sIntent != null && sIntent.getExtras() != null && sIntent.getExtras().containsKey("result_receiver")) ? (ServiceResultReceiver) sIntent.getExtras().get("result_receiver") : null;
    }

    /**
     * Returns false and starts nothing while an instance is running; an empty or null list adds no
     * extra.
     */
    public static boolean start(final Context context, final ResultReceiver resultReceiver, final List<TicketIdentification> ticketsToSync) {
        if (!TicketSyncService.isRunning(context)) {
            AppLogger.verbose(TAG, TAG + " starting now");

            start_timestamp = System.currentTimeMillis();

            sIntent = new Intent(context, TicketSyncService.class);
            sIntent.putExtra("result_receiver", resultReceiver);
            if (ticketsToSync != null && ticketsToSync.size() > 0) {
                sIntent.putParcelableArrayListExtra(TICKETS_TO_SYNC, TicketUtils.toTicketReferences(ticketsToSync));
            }
            context.startService(sIntent);
            return true;
        }
        AppLogger.verbose(TAG, TAG + " already running");
        return false;
    }

    public static boolean isRunning(final Context context) {
        return isRunning(context, TicketSyncService.class.getName());
    }

    public static void stop(Context context) {
        // A fresh intent is built, so stopping works even after the static intent has been
        // cleared.
        context.stopService(new Intent(context, TicketSyncService.class));
    }

    public TicketSyncService() {
        super(TAG, MobileShopPrefKey.LAST_TICKET_SYNC);
    }

    @Override
    protected String getServiceName() {
        return TAG;
    }

    @Override
    protected void handleIntent(Intent intent) {
        List<TicketIdentification> ticketsToSync = new ArrayList<>();
        if (intent.hasExtra(TICKETS_TO_SYNC)) {
            // Explicitly requested tickets come first in the list.
            ticketsToSync.addAll(intent.getParcelableArrayListExtra(TICKETS_TO_SYNC));
        }

        List<TicketMeta> tickets = new TicketMetaDao(getApplicationContext(), mDatabaseProvider).findAnonymousForCurrentBackend();
        for (TicketIdentification ticketIdentification : TicketUtils.toTicketReferences(tickets)) {
            // contains uses equals, so an anonymous ticket already in the explicit list is not
            // added twice.
            if (!ticketsToSync.contains(ticketIdentification)) {
                ticketsToSync.add(ticketIdentification);
            }
        }

        //group ticketReferenesByHost
        Map<String, List<TicketIdentification>> groupList = TicketUtils.groupByHostId(ticketsToSync);

        // With no tickets there are no groups, the count is 0, and await returns at once.
        mSyncLatch = new CountDownLatch(groupList.size());

        ExecutorService executor = Executors.newFixedThreadPool(DeviceInfo.getThreadPoolSize(this));
        for (Map.Entry<String, List<TicketIdentification>> entry : groupList.entrySet()) {
            executor.execute(new TicketSyncRunnable(this, mSyncLatch, entry.getKey(), entry.getValue()));
        }
        // shutdown lets the queued runnables finish but accepts no new ones.
        executor.shutdown();

        try {
            // Blocks until every host's runnable has counted down; an interrupt is only logged.
            mSyncLatch.await();
            AppLogger.verbose(TAG, TAG + " finished. Required time: " + (System.currentTimeMillis() - start_timestamp) + "ms");
        } catch (InterruptedException e) {
            AppLogger.verbose(TAG, "Ticket " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        sIntent = null;
        super.onDestroy();
    }

}
