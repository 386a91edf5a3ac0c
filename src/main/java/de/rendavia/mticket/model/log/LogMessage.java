package de.rendavia.mticket.model.log;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

import de.rendavia.mticket.model.HostIdentification;
import de.rendavia.mticket.model.KeyValueParam;
import de.rendavia.mticket.response.BackendRegistry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A log message for the ticket service's log endpoint, kept in the log_messages table until it is
 * sent. Id, host, backend key, error count and retry date are local and not sent.
 */
public class LogMessage implements HostIdentification {

    @SerializedName("message_code")
    private String messageCode;

    @SerializedName("message")
    private String message;

    @SerializedName("date")
    private String date;

    @SerializedName("params")
    private List<KeyValueParam> params = new ArrayList<KeyValueParam>();

    private transient int messageId = -1;

    private transient String host;

    private transient String backendKey;

    private transient int errorCount;

    private transient long retryDate;

    /**
     * A new message is dated now and belongs to the active backend, if one is selected; it goes
     * to the backend's server host unless a ticket's host is set.
     */
    public LogMessage() {
        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        if (BackendRegistry.hasActiveBackend()) {
            backendKey = BackendRegistry.getActiveBackend().getAppName();
            host = BackendRegistry.getActiveBackend().getServerHost();
        }
    }

    public void addParam(KeyValueParam param) {
        params.add(param);
    }

    /**
     * A null list adds nothing.
     */
    public void addParams(List<KeyValueParam> list) {
        if (list != null) {
            params.addAll(list);
        }
    }

    /**
     * Adds the device's manufacturer, model and Android version.
     */
    public void addDeviceParams() {
        addParam(new KeyValueParam("device_manufacturer", Build.MANUFACTURER));
        addParam(new KeyValueParam("device_model", Build.MODEL));
        addParam(new KeyValueParam("os_version", "Android " + Build.VERSION.RELEASE));
    }

    public List<KeyValueParam> getParams() {
        return params;
    }

    /**
     * A message read from the table has an id; a new one gets it on insert.
     */
    public boolean hasMessageId() {
        return messageId >= 0;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    @Override
    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getBackendKey() {
        return backendKey;
    }

    public void setBackendKey(String backendKey) {
        this.backendKey = backendKey;
    }

    public String getMessageCode() {
        return messageCode;
    }

    public void setMessageCode(String messageCode) {
        this.messageCode = messageCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDateString(String date) {
        this.date = date;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public long getRetryDate() {
        return retryDate;
    }

    public void setRetryDate(long retryDate) {
        this.retryDate = retryDate;
    }
}
