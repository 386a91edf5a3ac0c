package de.rendavia.mticket.services.log;

import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.model.log.LogResponse;
import de.rendavia.mticket.response.AppLogger;
import de.rendavia.mticket.response.HttpStatusException;
import de.rendavia.mticket.response.LogMessageDao;
import de.rendavia.mticket.response.LogSendRequest;
import de.rendavia.mticket.response.RequestFailedException;
import de.rendavia.mticket.response.ResponseFailureException;
import de.rendavia.mticket.response.TicketDatabaseHelper;
import de.rendavia.mticket.services.BaseHttpService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Sends one host's logs in chunks, then counts down the shared latch once.
 */
public class LogRunnable implements Runnable {
    private static final String TAG = LogRunnable.class.getSimpleName();

    private final String mHost;
    private final List<LogMessage> mLogs;
    private final CountDownLatch mLatch;
    private final LogMessageDao mPeer;
    private final int mLogsPerRequest;
    private final BaseHttpService mService;

    /**
     * 3 hours in milliseconds.
     */
    private static final int RETRY_DELAY = 3 * 60 * 60 * 1000;

    public LogRunnable(BaseHttpService service, CountDownLatch latch, String host, List<LogMessage> logs,
            int logsPerRequest) {
        mService = service;
        mLatch = latch;
        mHost = host;
        mLogs = logs;
        mLogsPerRequest = logsPerRequest;

        mPeer = new LogMessageDao(service.getApplicationContext(), TicketDatabaseHelper.getInstance(service
                .getApplicationContext()));
    }

    @Override
    public void run() {
        // Chunks are subList views of mLogs, so mLogs must not be structurally changed while this
        // runs.
        List<List<LogMessage>> chopedList = chopList(mLogs, mLogsPerRequest);
        for (List<LogMessage> logs : chopedList) {
            try {
                // A failed chunk is skipped and the next one is tried. Its logs stay in the
                // database unchanged.
                LogSendRequest request = LogSendRequest.create(mService, mHost, logs);
                LogResponse response = (LogResponse) request.execute();
                handleResponse(response);
            } catch (HttpStatusException | ResponseFailureException | IOException | RequestFailedException e) {
                // We don't need to do anything here, if a request fails we try it again at some point.
            }
        }
        // One count per runnable. LogService awaits one count per host.
        mLatch.countDown();
    }

    /**
     * Chops a list of log item into sub-lists.
     * 
     * @param logs a list of log message
     * @param bulkSize the number of elements that should fit into one sub-list
     * @return The sub-lists of passed parameter.
     */
    protected List<List<LogMessage>> chopList(List<LogMessage> logs, int bulkSize) {
        AppLogger.verbose(TAG, "chopList: " + logs.size());
        List<List<LogMessage>> chunks = new ArrayList<List<LogMessage>>();
        // bulkSize must be greater than zero. With 25 logs and bulkSize 10 this gives chunks of
        // 10, 10 and 5. An empty list gives no chunks.
        for (int i = 0; i < logs.size(); i += bulkSize) {
            List<LogMessage> sublist = logs.subList(i, Math.min(i + bulkSize, logs.size()));
            chunks.add(sublist);
        }
        return chunks;
    }

    private void handleResponse(LogResponse response) {
        AppLogger.verbose(TAG, "handleResponse");
        // A response without a status leaves its logs untouched.
        if (response.getStatus() != null) {
            AppLogger.verbose(TAG, "handleResponse " + response.getStatus());
            switch (response.getStatus().getStatusCode()) {
            case 200:
                // everything is fine.remove them from db
                mPeer.deleteAll(response.getLogs());
                break;
            case 503:
                // DO NOT remove them from db, we have to try it again.
                break;
            default:
                // any other status code counts as an error
                raiseErrorCount(response.getLogs());
                break;
            }
        }
    }

    /**
     * Increase the error count.
     * 
     * @param logs a list of log messages.
     */
    private void raiseErrorCount(List<LogMessage> logs) {
        AppLogger.verbose(TAG, "raiseErrorCount");
        // Every log in the batch gets the same retry date: now plus three hours.
        long retryDate = System.currentTimeMillis() + RETRY_DELAY;
        for (LogMessage item : logs) {
            item.setErrorCount(item.getErrorCount() + 1);
            item.setRetryDate(retryDate);
        }
        mPeer.saveAll(logs);
    }
}
