/*
 * Downloads ticket templates in parallel and removes templates of expired tickets. The static
 * start method builds and keeps one intent holding the result receiver and an optional explicit
 * ticket list. handleIntent first deletes templates of tickets whose display has expired, plus
 * their Aztec content when the backend supports Aztec and NFC is available. It then takes either
 * the explicit list or every ticket without a template that has not expired, and runs one
 * TicketTemplateTask per ticket on a fixed thread pool. Each task counts down a shared latch, and
 * handleIntent waits on that latch before returning. The static intent is cleared in onDestroy,
 * and getResultReceiver and stop depend on it.
 */
package de.rendavia.mticket.services.sync.tickets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import de.rendavia.mticket.model.ticket.TicketIdentification;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.model.ticket.TicketReference;
import de.rendavia.mticket.model.ticketlist.TicketRequestBody;
import de.rendavia.mticket.response.AppLogger;
import de.rendavia.mticket.response.BackendRegistry;
import de.rendavia.mticket.response.DeviceInfo;
import de.rendavia.mticket.response.NfcUtils;
import de.rendavia.mticket.response.TicketListRequest;
import de.rendavia.mticket.response.TicketMetaDao;
import de.rendavia.mticket.response.TicketStorageHelper;
import de.rendavia.mticket.response.TicketTable;
import de.rendavia.mticket.response.TicketUtils;
import de.rendavia.mticket.services.BaseHttpService;
import de.rendavia.mticket.services.ServiceResultReceiver;
import de.rendavia.mticket.services.log.LogService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Service which downloads all available {@link Template}s for specific tickets.
 */
public class TicketDownloadService extends BaseHttpService {

    /**
     * Bundle key under which each task's result carries the reference of the ticket it handled, so
     * a receiver can match PROGRESS, OK and ERROR results to tickets.
     */
    public static final String TICKET_IDENTIFICATION = "ticket_identification";

    /**
     * Intent extra for the explicit download list; when it is absent, the service derives the list
     * from the database.
     */
    private static final String TICKETS_TO_DOWNLOAD = "ticket_to_download";

    public static final String TAG = TicketDownloadService.class.getSimpleName();

    /**
     * Set by start and cleared by onDestroy; null whenever no start has happened since the last
     * destroy.
     */
    private static Intent sIntent;
    /**
     * Start time read at the end of handleIntent to log the total duration.
     */
    private static long sTimestampStart;

    /**
     * Created in downloadTicketTemplates with one count per ticket; tasks count it down from a
     * finally block, so await returns once every task has ended, whether it succeeded or failed.
     */
    CountDownLatch mLatch;

    /**
     * Created in onCreate and used by handleIntent to read all tickets of the current backend.
     */
    private TicketMetaDao mMetaPeer;

    public TicketDownloadService() {
        super(TAG);
    }

    /**
     * Returns false and starts nothing while an instance is running. The list is turned into
     * parcelable TicketReferences only when it is non-empty, so null or empty means "derive the
     * list from the database".
     */
    public static boolean start(Context context, ResultReceiver resultReceiver, List<TicketIdentification> ticketsToDownload) {
        if (!TicketDownloadService.isRunning(context)) {
            AppLogger.verbose(TicketDownloadService.TAG, TicketDownloadService.TAG + " starting now");

            sTimestampStart = System.currentTimeMillis();

            sIntent = new Intent(context, TicketDownloadService.class);
            sIntent.putExtra("result_receiver", resultReceiver);
            if (ticketsToDownload != null && ticketsToDownload.size() > 0) {
                sIntent.putParcelableArrayListExtra(TICKETS_TO_DOWNLOAD, TicketUtils.toTicketReferences(ticketsToDownload));
            }
            context.startService(sIntent);
            return true;
        }
        AppLogger.verbose(TicketDownloadService.TAG, TicketDownloadService.TAG + " already running");
        return false;
    }

    public static boolean start(Context context, ResultReceiver resultReceiver) {
        return start(context, resultReceiver, null);
    }

    /**
     * Returns null when no start has happened since the last destroy or when the intent has no
     * receiver extra.
     */
    public static ServiceResultReceiver getResultReceiver() {
        return (sIntent != null && sIntent.getExtras() != null && sIntent.getExtras().containsKey("result_receiver")) ? (ServiceResultReceiver) sIntent.getExtras().get("result_receiver") : null;
    }

    public static boolean isRunning(final Context context) {
        return isRunning(context, TicketDownloadService.class.getName());
    }

    public static void stop(final Context context) {
        // No-op when the service was never started or has already been destroyed.
        if (sIntent == null) return;
        context.stopService(sIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMetaPeer = new TicketMetaDao(getApplicationContext(), mDatabaseProvider);
    }

    @Override
    protected String getServiceName() {
        return TAG;
    }

    @Override
    protected void handleIntent(Intent intent) {
        AppLogger.verbose(TAG, "handleIntent");
        // This one list feeds both the expiry cleanup and the fallback download list.
        List<TicketMeta> tickets = mMetaPeer.findAllForCurrentBackend();

        //removing existing, but expired tickets
        List<TicketMeta> ticketsExpiredWithTemplate = getExpiredTicketTemplates(tickets);
        deleteTicketTemplates(ticketsExpiredWithTemplate);
        // Aztec content is cleared only for the same expired tickets and only when the active
        // backend supports Aztec and the device has NFC.
        if (BackendRegistry.getActiveBackend().isAztecSupported() && NfcUtils.isNfcAvailable(this)) {
            deleteAztecContent(ticketsExpiredWithTemplate);
        }

        List<TicketIdentification> ticketsToDownload;
        // An explicit list replaces the derived list entirely, while the expiry cleanup above
        // still runs in both cases.
        if (intent.hasExtra(TICKETS_TO_DOWNLOAD)) {
            List<TicketReference> parcelables = intent.getParcelableArrayListExtra(TICKETS_TO_DOWNLOAD);
            // Copies the TicketReferences into a list typed by their TicketIdentification
            // supertype.
            ticketsToDownload = new ArrayList<>(parcelables.size());
            ticketsToDownload.addAll(parcelables);
        } else {
            ticketsToDownload = getTicketsToDownload(tickets);
        }

        downloadTicketTemplates(ticketsToDownload, intent);
        AppLogger.verbose(TAG, TAG + " finished. Required time: " + (System.currentTimeMillis() - sTimestampStart) + "ms");
    }

    private List<TicketMeta> getExpiredTicketTemplates(List<TicketMeta> tickets) {
        List<TicketMeta> ticketsForDeletion = new ArrayList<>();
        if (tickets != null) {
            for (TicketMeta ticket : tickets) {
                // Only tickets that still hold a template and whose display has expired are
                // picked; expired tickets without a template are left alone.
                if (ticket.hasTemplate() && ticket.isDisplayExpired(this)) {
                    ticketsForDeletion.add(ticket);
                }
            }
        }
        return ticketsForDeletion;
    }

    private void deleteTicketTemplates(List<TicketMeta> tickets) {
        TicketStorageHelper.deleteTickets(this, tickets);
    }

    private void deleteAztecContent(List<TicketMeta> ticketsForDeletion) {
        if (ticketsForDeletion != null) {
            TicketTable ticketTable = new TicketTable(getApplicationContext(), mDatabaseProvider);
            for (TicketMeta ticket : ticketsForDeletion) {
                AppLogger.verbose(TAG, "Deleting TicketTemplate of TicketId " + ticket.getTicketId());
                ticketTable.clearAztecContent(ticket.getHost(), ticket.getTicketId(), ticket.getBackendKey());
            }
        }
    }

    private List<TicketIdentification> getTicketsToDownload(List<TicketMeta> tickets) {
        List<TicketIdentification> ticketsToDownload = new ArrayList<>();
        if (tickets != null) {
            for (TicketMeta ticket : tickets) {
                // This is the complement of the expiry check. A ticket with a template that has
                // not expired is neither deleted nor downloaded again, and an expired one without
                // a template is skipped.
                if (!ticket.hasTemplate() && !ticket.isDisplayExpired(this)) {
                    ticketsToDownload.add(ticket);
                }
            }
        }
        return ticketsToDownload;
    }

    private void downloadTicketTemplates(List<TicketIdentification> ticketsToDownload, Intent intent) {
        // With an empty list the count is 0, so await returns at once and LogService is not
        // started.
        mLatch = new CountDownLatch(ticketsToDownload.size());
        ExecutorService executor = Executors.newFixedThreadPool(DeviceInfo.getThreadPoolSize(this));
        for (TicketIdentification ticketIdentification : ticketsToDownload) {
            executor.execute(new TicketTemplateTask(this, ticketIdentification, intent));
        }
        // shutdown lets the queued tasks run to completion but accepts no new ones.
        executor.shutdown();
        try {
            // Blocks the service's worker thread until each task has counted down.
            mLatch.await();
            AppLogger.verbose(TAG, "downloadTicketTemplates finished.");
            if (ticketsToDownload.size() > 0) {
                LogService.start(getApplicationContext());
            }

        } catch (InterruptedException e) {
            AppLogger.verbose(TAG, "downloadTicketTemplates() " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the static intent makes getResultReceiver return null and stop do nothing after
        // the service ends.
        sIntent = null;
        super.onDestroy();
    }

    /**
     * Task which downloads the {@link Template} for a specific ticket
     */
    private static class TicketTemplateTask implements Runnable {

        private Intent mIntent;
        private TicketIdentification mTicketIdentification;
        final TicketDownloadService downloadService;

        public TicketTemplateTask(final TicketDownloadService downloadService, final TicketIdentification ticketIdentification, final Intent intent) {
            this.downloadService = downloadService;
            mTicketIdentification = ticketIdentification;
            mIntent = intent;
        }

        @Override
        public void run() {
            // The reference is added before the request, so every result sent from this task,
            // including ERROR, names its ticket.
            Bundle bundle = downloadService.getServiceResultBundle();
            if (mTicketIdentification != null) {
                bundle.putParcelable(TICKET_IDENTIFICATION, new TicketReference(mTicketIdentification));
            }

            try {
                AppLogger.verbose(TAG, "Downloading TicketTemplate for TicketIdentifier " + mTicketIdentification);

                TicketRequestBody requestBody = new TicketRequestBody();
                requestBody.addTicketIdentification(mTicketIdentification);
                // The template is requested explicitly, unlike the metadata-only requests of the
                // sync runnable.
                requestBody.setIncludeTemplate(downloadService.getApplicationContext(), true);

                TicketListRequest listRequest = TicketListRequest.create(downloadService.getApplicationContext(), mTicketIdentification.getHost(), requestBody);
                // PROGRESS is sent just before the request runs, and OK only after execute returns
                // without throwing.
                downloadService.sendResult(mIntent, ServiceResult.PROGRESS, bundle);
                listRequest.execute();

                downloadService.sendResult(mIntent, ServiceResult.OK, bundle);
            } catch (Exception e) {
                AppLogger.error(TAG, "Downloading TicketTemplate FAILED for TicketReference " + mTicketIdentification + ". ExceptionMsg: " + e.getMessage());
                AppLogger.warnWithStackTrace(TAG, "Exception in TicketTemplateTask.run()", e);
                // Any exception ends in one ERROR result that carries the exception under
                // "exception".
                bundle.putSerializable("exception", e);
                downloadService.sendResult(mIntent, ServiceResult.ERROR, bundle);
            } finally {
                // Counting down in finally keeps the latch from blocking handleIntent forever when
                // a download throws.
                downloadService.mLatch.countDown();
            }
        }
    }
}
