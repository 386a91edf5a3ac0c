package de.rendavia.mticket.services;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.response.AppLogger;
import de.rendavia.mticket.response.ExceptionStatusMapper;
import de.rendavia.mticket.response.HttpStatusException;
import de.rendavia.mticket.response.TicketDatabaseHelper;

import java.util.List;

/**
 * Base for IntentService work that reports OK or ERROR to a ResultReceiver passed in the intent
 * extras under RESULT_RECEIVER. Subclasses supply the work in handleIntent and the reported name
 * in getServiceName.
 */
public abstract class BaseHttpService extends IntentService {
    private static final String TAG = BaseHttpService.class.getSimpleName();

    public static final String SERVICE_NAME = "service_name";
    public static final String HTTP_RESPONSE_STATUS = "http_response_status";

    /** Key for storing ResultReceiver in extras bundle */
    protected static final String RESULT_RECEIVER = "result_receiver";
    public static final String EXCEPTION = "exception";

    protected TicketDatabaseHelper mDatabaseProvider;

    /**
     * key is the result code passed to ResultReceiver.send. ServiceResultReceiver compares
     * incoming codes against these keys, so both sides change together.
     */
    public enum ServiceResult {
        OK(1), PROGRESS(0), ERROR(-1);

        public int key;

        ServiceResult(int key) {
            this.key = key;
        }
    }

    public BaseHttpService(final String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDatabaseProvider = TicketDatabaseHelper.getInstance(getApplicationContext());
    }

    /**
     * Handles Intent received from a Service.startService call
     * 
     * @see IntentService#onHandleIntent(Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Stays OK unless handleIntent throws. This method never sends PROGRESS.
        ServiceResult result = ServiceResult.OK;
        Bundle bundle = getServiceResultBundle();

        try {
            handleIntent(intent);
        } catch (HttpStatusException e) {
            // HttpStatusException already carries its status, so only that status is forwarded.
            // The exception itself is neither stored in the bundle nor logged.
            result = ServiceResult.ERROR;
            HttpResponseStatus status = e.getStatus();
            if (status != null) {
                bundle.putParcelable(HTTP_RESPONSE_STATUS, status);
            }
        } catch (Exception e) {
            result = ServiceResult.ERROR;
            // Other exceptions are mapped to a status. If the mapper returns null, the key is left
            // out and the receiver falls back to status -1.
            HttpResponseStatus status = new ExceptionStatusMapper(this, e).toHttpResponseStatus();
            if (status != null) {
                bundle.putParcelable(HTTP_RESPONSE_STATUS, status);
            }
            // Subclasses may override this to add entries. The default stores the exception as a
            // Serializable.
            doInCaseofException(e, bundle);

            String tag = e.getClass().getSimpleName() + ": " + e.getMessage();
            AppLogger.warnWithStackTrace(TAG, tag, e);
        } finally {
            // The database helper is closed after every intent, on success or failure.
            mDatabaseProvider.close();
        }
        // Sent after the finally block, so a receiver sees the result only once the database is
        // closed.
        sendResult(intent, result, bundle);
    }

    protected abstract void handleIntent(Intent intent) throws Exception;
    protected abstract String getServiceName();

    /**
     * Puts the exception to the bundle, can be overridden by child classes to put specific data
     * 
     * @param e the occurred exception
     * @param bundle that holds further information will be send back to the registered receiver
     * @return the bundle for sending further data, e.g. the notification id
     */
    public Bundle doInCaseofException(Exception e, Bundle bundle) {
        if (e != null) {
            bundle.putSerializable(EXCEPTION, e);
        }
        return bundle;
    }

    /** Get the result receiver from the intent of the service */
    protected ResultReceiver getReceiver(Intent intent) {
        // The receiver is read from the given intent each time, so each caller gets its own result.
        ResultReceiver receiver = null;
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && (extras.containsKey(RESULT_RECEIVER))) {
                receiver = (ResultReceiver) extras.get(RESULT_RECEIVER);
            }
        }
        return receiver;
    }

    /** Call this method to generate for each service call the unique data in the result bundle */
    public Bundle getServiceResultBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(SERVICE_NAME, getServiceName());
        return bundle;
    }

    /** Send ok, progress or error with given bundle to {@link ResultReceiver} */
    public void sendResult(Intent intent, ServiceResult result, Bundle bundle) {
        // Without a receiver in the extras, the result is dropped.
        if (getReceiver(intent) != null) {
            getReceiver(intent).send(result.key, bundle);
        }
    }

    /**
     * Closes the database provider when the service is destroyed.
     */
    @Override
    public void onDestroy() {
        mDatabaseProvider.close();
        super.onDestroy();
    }

    /**
     * Compares fully qualified class names. Integer.MAX_VALUE asks for every running service.
     */
    protected static boolean isRunning(Context context, String name) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);

        if (services.size() > 0) {
            for (int i = 0; i < services.size(); i++) {
                if (services.get(i).service.getClassName().equals(name)) {
                    return true;
                }
            }
        }

        return false;
    }
}
