package de.rendavia.mticket.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import de.rendavia.mticket.model.ticket.TicketIdentification;
import de.rendavia.mticket.request.HttpResponseStatus;

/**
 * A simple implementation of ResultReceiver used to get the results from Service calls
 * 
 */
public class ServiceResultReceiver extends ResultReceiver {
    public static final String TAG = ServiceResultReceiver.class.getSimpleName();

    private SyncServiceListener mSyncServiceListener;
    private DownloadServiceListener mDownloadServiceListener;

    /**
     * @see ResultReceiver#ResultReceiver(Handler)
     */
    public ServiceResultReceiver(Handler handler) {
        super(handler);
    }

    /**
     * Each constructor sets only one listener, so a receiver dispatches either sync or download
     * callbacks.
     */
    public ServiceResultReceiver(Handler handler, SyncServiceListener syncServiceListener) {
        this(handler);
        mSyncServiceListener = syncServiceListener;
    }

    public ServiceResultReceiver(Handler handler, DownloadServiceListener listener) {
        this(handler);
        mDownloadServiceListener = listener;
    }

    /**
     * @see ResultReceiver#onReceiveResult(int, Bundle)
     */
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Sync listeners get only OK and ERROR. PROGRESS is ignored.
        if (mSyncServiceListener != null) {
            if (resultCode == BaseHttpService.ServiceResult.OK.key) {
                // Used when the bundle lacks SERVICE_NAME. BaseHttpService always puts it through
                // getServiceResultBundle.
                String name = "unknown";
                if (resultData != null && resultData.containsKey(BaseHttpService.SERVICE_NAME)) {
                    name = resultData.getString(BaseHttpService.SERVICE_NAME);
                }
                mSyncServiceListener.onServiceFinished(name);
            } else if (resultCode == BaseHttpService.ServiceResult.ERROR.key) {
                mSyncServiceListener.onServiceFailed(convertResultDataToHttpResponseStatus(resultData));
            }
        }

        if (mDownloadServiceListener != null) {
            // Download listeners also get PROGRESS. The ticket identification is read from each
            // bundle and is null if absent.
            if (resultCode == BaseHttpService.ServiceResult.PROGRESS.key) {
                mDownloadServiceListener.onDownloadStarted(getTicketIdFormResultData(resultData));
            } else if (resultCode == BaseHttpService.ServiceResult.OK.key) {
                mDownloadServiceListener.onDownloadFinished(getTicketIdFormResultData(resultData));
            } else if (resultCode == BaseHttpService.ServiceResult.ERROR.key) {
                mDownloadServiceListener.onDownloadFailed(getTicketIdFormResultData(resultData),
                        convertResultDataToHttpResponseStatus(resultData));
            }
        }
    }

    /**
     * Always returns a status, with code -1 when none was sent. resultData must not be null here.
     */
    private HttpResponseStatus convertResultDataToHttpResponseStatus(Bundle resultData) {
        HttpResponseStatus status = null;
        if (resultData.containsKey(BaseHttpService.HTTP_RESPONSE_STATUS)) {
            status = resultData.getParcelable(BaseHttpService.HTTP_RESPONSE_STATUS);
        }

        if (status == null) {
            status = new HttpResponseStatus(-1);
        }

        // An exception from the bundle is attached only if the status has none yet, so one already
        // set on the status wins.
        if (resultData.containsKey(BaseHttpService.EXCEPTION) && !status.hasException()) {
            status.setException((Exception) resultData.getSerializable(BaseHttpService.EXCEPTION));
        }
        return status;
    }
    
    private TicketIdentification getTicketIdFormResultData(Bundle resultData) {
        // Senders must put the identification under exactly this key.
        return resultData.getParcelable("ticket_identification");
    }

    public interface SyncServiceListener {
        /**
         * Will be called when a SyncService has finished successfully
         *
         * @param serviceName the class simple name of the service that was finished
         */
        void onServiceFinished(String serviceName);

        /**
         * Will be called when a SyncService has finished with an error
         * 
         * @param status contains the {@link HttpResponseStatus} / {@link Exception} inside goes wrong with the response
         */
        void onServiceFailed(HttpResponseStatus status);
    }

    public interface DownloadServiceListener {
        /**
         * Will be called if the service starts involving downloading a ticket
         */
        void onDownloadStarted(TicketIdentification ticketIdentification);
        /**
         * Will be called when a DownloadService has finished successfully
         * @param ticketIdentification
         */
        void onDownloadFinished(TicketIdentification ticketIdentification);

        /**
         * Will be called when a DownloadService has finished with an error
         * 
         * @param ticketIdentification
         * @param status contains the {@link HttpResponseStatus} / {@link Exception} inside goes wrong with the response
         */
        void onDownloadFailed(TicketIdentification ticketIdentification, HttpResponseStatus status);
    }
}
