/*
 * Syncs the tickets of one host with the server on an executor thread. It sends the given
 * identifications in a sync request and gets back the ticket IDs the server still grants. Local
 * tickets of that host and the active backend missing from that list are deleted. Metadata,
 * without templates, is then requested for granted IDs not yet stored locally. The shared latch is
 * counted down in every case so that the waiting service can continue.
 */
package de.rendavia.mticket.services.sync.tickets;

import android.os.Bundle;

import de.rendavia.mticket.model.ticket.TicketIdentification;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.model.ticketlist.SyncRequestBody;
import de.rendavia.mticket.model.ticketlist.SyncResponse;
import de.rendavia.mticket.model.ticketlist.TicketRequestBody;
import de.rendavia.mticket.response.AppLogger;
import de.rendavia.mticket.response.BackendRegistry;
import de.rendavia.mticket.response.RequestFailedException;
import de.rendavia.mticket.response.HttpStatusException;
import de.rendavia.mticket.response.ResponseFailureException;
import de.rendavia.mticket.response.TicketDatabaseHelper;
import de.rendavia.mticket.response.TicketMetaDao;
import de.rendavia.mticket.response.TicketTable;
import de.rendavia.mticket.response.SyncRequest;
import de.rendavia.mticket.response.TicketListRequest;
import de.rendavia.mticket.services.BaseHttpService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class TicketSyncRunnable implements Runnable {

    private static final String TAG = TicketSyncRunnable.class.getSimpleName();

    private BaseHttpService mService;
    private CountDownLatch mLatch;
    private String mHost;
    /**
     * Only the tickets of mHost, as grouped by the caller; used for the sync request and to map
     * returned IDs back to full identifications.
     */
    private List<TicketIdentification> mTicketIdentification;

    public TicketSyncRunnable(final BaseHttpService service, final CountDownLatch syncLatch,
                              final String host, final List<TicketIdentification> ticketReferences) {
        mService = service;
        mLatch = syncLatch;
        mHost = host;
        mTicketIdentification = ticketReferences;
    }

    @Override
    public void run() {
        Bundle bundle = mService.getServiceResultBundle();

        try {
            AppLogger.verbose(TAG, "Syncing TicketTemplate for TicketIdentifier " + mTicketIdentification);
            SyncRequestBody requestBody = new SyncRequestBody(mTicketIdentification);

            SyncRequest syncRequest = SyncRequest.create(mService, mHost, requestBody);
            SyncResponse syncServerResp = (SyncResponse) syncRequest.execute();
            // A null response leaves the local tickets unchanged.
            if (syncServerResp != null) {
                handleSyncResponse(syncServerResp.getTicketIds());
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "Downloading TicketTemplate FAILED for TicketReference " + mTicketIdentification + ". ExceptionMsg: " + e.getMessage());
            AppLogger.warnWithStackTrace(TAG, "Exception in TicketTemplateTask.run()", e);
            bundle.putSerializable("exception", e);
        } finally {
            // Counting down in finally keeps the waiting service from blocking when the sync
            // throws.
            mLatch.countDown();
        }
    }

    private void handleSyncResponse(List<String> accessibleTicketIds) throws RequestFailedException, HttpStatusException,
            ResponseFailureException, IOException {
        AppLogger.verbose(TAG, "handleSyncResponse: " + accessibleTicketIds);
        TicketMetaDao metaPeer = new TicketMetaDao(mService, TicketDatabaseHelper.getInstance(mService));
        // Reads local tickets of this host and the active backend only, so tickets of other hosts
        // are never deleted here.
        List<TicketMeta> metas = metaPeer.findByHostAndBackendKey(mHost, BackendRegistry.getActiveBackend().getBackendKey());

        // Both steps use the same meta list read before the deletion, so the download step still
        // treats deleted IDs as stored locally.
        deleteTickets(accessibleTicketIds, metas);

        downloadMetadata(accessibleTicketIds, metas);
    }

    private int deleteTickets(List<String> accessibleTicketIds, List<TicketMeta> metaData) {
        AppLogger.verbose(TAG, "deleteTickets");
        List<String> ticketIdsForDeletion = new ArrayList<>();

        // Example: local IDs {A, B} and granted IDs {B, C} give {A} for deletion.
        for (TicketMeta meta : metaData) {
            if (!accessibleTicketIds.contains(meta.getTicketId())) {
                ticketIdsForDeletion.add(meta.getTicketId());
            }
        }

        // The database is not touched when nothing is to be deleted, and 0 is returned.
        if (ticketIdsForDeletion.size() > 0) {
            TicketTable ticketTable = new TicketTable(mService, TicketDatabaseHelper.getInstance(mService));
            return ticketTable.deleteTickets(BackendRegistry.getActiveBackend().getBackendKey(), ticketIdsForDeletion, mHost);
        }
        return 0;
    }

    private void downloadMetadata(List<String> accessibleTicketIds, List<TicketMeta> metaData) throws RequestFailedException, HttpStatusException, ResponseFailureException, IOException {
        AppLogger.verbose(TAG, "downloadMetadata");

        // Works on a copy, so the removals below leave the server's list unchanged.
        List<String> ticketIdsForDownload = new ArrayList<>(accessibleTicketIds);
        List<TicketIdentification> ticketIdentificationsForDownload = new ArrayList<>();
        // Drops IDs already stored locally; example: granted {B, C, D} and local {B} leave {C, D}.
        for (TicketMeta meta : metaData) {
            if (ticketIdsForDownload.contains(meta.getTicketId())) {
                ticketIdsForDownload.remove(meta.getTicketId());
            }
        }
        // Granted IDs that match a requested identification move from the plain ID list to the
        // identification list, so each ID is sent once; example: with C requested, {C, D} becomes
        // identifications {C} and IDs {D}.
        for (TicketIdentification ticketIdentification : mTicketIdentification) {
            if (ticketIdsForDownload.contains(ticketIdentification.getTicketId())) {
                ticketIdsForDownload.remove(ticketIdentification.getTicketId());
                ticketIdentificationsForDownload.add(ticketIdentification);
            }
        }

        TicketRequestBody requestBody = new TicketRequestBody();
        // Asks for metadata only, without templates.
        requestBody.setIncludeTemplate(mService, false);

        boolean downloadTickets = false;

        if (ticketIdsForDownload.size() > 0) {
            requestBody.setTicketIds(ticketIdsForDownload);
            downloadTickets = true;
        }
        if (ticketIdentificationsForDownload.size() > 0) {
            requestBody.setTicketIdentifications(ticketIdentificationsForDownload);
            downloadTickets = true;
        }

        // No request is sent when every granted ticket is already stored locally.
        if (downloadTickets) {
            TicketListRequest.create(mService, mHost, requestBody).execute();
        }
    }

}
