/*
 * Sends stored log messages to their servers in two phases, and only when a network is available.
 * Pending logs are grouped by host, and each group is posted by a LogRunnable on a shared fixed
 * thread pool, ten logs per request. A latch blocks until every host has finished. Then retryable
 * logs are sent the same way, one per request, and failed entries are deleted last. The base class
 * runs handleIntent, closes the database afterwards and reports the result to any receiver carried
 * in the intent.
 */
package de.rendavia.mticket.services.log;

import android.content.Context;
import android.content.Intent;

import de.rendavia.mticket.model.log.LogMessage;
import de.rendavia.mticket.response.AppLogger;
import de.rendavia.mticket.response.DeviceInfo;
import de.rendavia.mticket.response.LogMessageDao;
import de.rendavia.mticket.response.TicketDatabaseHelper;
import de.rendavia.mticket.response.TicketUtils;
import de.rendavia.mticket.services.BaseHttpService;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs in separated thread to create requests to send log items to server.
 * 
 */
public class LogService extends BaseHttpService {
    private static final String TAG = LogService.class.getSimpleName();

    private static Intent sIntent;

    /**
     * Number of log items to post in one request.
     */
    private static final int LOGS_PER_REQUEST_DEFAULT = 10;

    /**
     * Maximum number of errors for one log item while sending to backend.
     */
    private static final int MAX_ERRORCOUNT = 3;

    /**
     * Number of log items to post in one error log request. Error logs are sent one by one.
     */
    private static final int LOGS_PER_REQUEST_ERROR = 1;

    private LogMessageDao mPeer;
    private CountDownLatch mNewLatch;
    private CountDownLatch mErrorLatch;

    public LogService() {
        this(LogService.class.getName());
    }

    /**
     * Constructor. Creates instance of service.
     * 
     * @param name Name of service
     */
    public LogService(String name) {
        super(name);
    }

    /**
     * Call to instantiate the service.
     * 
     * @return true if service was started, false otherwise
     */
    public static boolean start(Context context) {

        // The check matches the class name against the running services listed by ActivityManager,
        // so a second start is skipped while one instance is listed.
        if (!isRunning(context)) {
            AppLogger.verbose(TAG, TAG + " starting now");
            sIntent = new Intent(context, LogService.class);
            context.startService(sIntent);
            return true;
        }
        AppLogger.verbose(TAG, TAG + " already running");
        return false;
    }

    public static boolean isRunning(Context context) {
        return BaseHttpService.isRunning(context, LogService.class.getName());
    }

    /**
     * @see BaseHttpService#handleIntent(Intent)
     */
    @Override
    protected void handleIntent(Intent intent) {
        AppLogger.verbose(TAG, "handleIntent()");

        // With no network nothing is sent, and the base class still reports OK because no
        // exception was thrown.
        if (!DeviceInfo.isNetworkAvailable(this)) {
            return;
        }

        mPeer = new LogMessageDao(this, TicketDatabaseHelper.getInstance(this));
        ExecutorService executor = Executors.newFixedThreadPool(DeviceInfo.getThreadPoolSize(this));

        Map<String, List<LogMessage>> hosts = TicketUtils.groupByHostId(mPeer.loadPending());
        // The count equals the number of host groups, and each LogRunnable counts down once after
        // all its chunks, so await returns when every host is done; with no pending logs the count
        // is 0 and await returns at once.
        mNewLatch = new CountDownLatch(hosts.size());
        for (Entry<String, List<LogMessage>> entrySet : hosts.entrySet()) {
            executor.execute(new LogRunnable(this, mNewLatch, entrySet.getKey(), entrySet.getValue(),
                    LOGS_PER_REQUEST_DEFAULT));
        }
        try {
            mNewLatch.await();
            AppLogger.verbose(TAG, "Sending default logs finished.");
        } catch (InterruptedException e) {
            String msg = "Sending default logs " + e.getClass().getSimpleName() + ": " + e.getMessage();
            AppLogger.verbose(TAG, msg);
        }

        Map<String, List<LogMessage>> errorHosts = TicketUtils.groupByHostId(mPeer.loadRetryable());
        mErrorLatch = new CountDownLatch(errorHosts.size());
        for (Entry<String, List<LogMessage>> entrySet : errorHosts.entrySet()) {
            // Sending retryable logs one per request turns, for example, three retryable logs for
            // one host into three separate requests, so one bad entry cannot fail the others.
            executor.execute(new LogRunnable(this, mErrorLatch, entrySet.getKey(), entrySet.getValue(),
                    LOGS_PER_REQUEST_ERROR));
        }
        try {
            mErrorLatch.await();
            AppLogger.verbose(TAG, "Sending error logs finished.");
        } catch (InterruptedException e) {
            String msg = "Sending error logs " + e.getClass().getSimpleName() + ": " + e.getMessage();
            AppLogger.verbose(TAG, msg);
        }

        // Shutdown does not wait; unless a wait was interrupted, both latches have already reached
        // zero here.
        executor.shutdown();

        mPeer.deleteFailed();
    }

    @Override
    protected String getServiceName() {
        return TAG;
    }
}
