/*
 * Stores LogMessage rows in the log_messages table through BaseDao, mapping each field to a
 * LogMessageColumn; params are kept as JSON text. toContentValues and fromCursor are the two
 * directions of that mapping. Every query is limited to rows whose backend key equals the active
 * backend's app name. The error count splits the rows: 0 means pending, above 0 with a past retry
 * date means retryable, and above 3 means the row is deleted.
 */
package de.rendavia.mticket.response;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.rendavia.mticket.model.log.LogMessage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class LogMessageDao extends BaseDao {
    /**
     * Exposed so that other code can refer to the id column without going through the enum.
     */
    public static final String MESSAGE_ID_COLUMN = LogMessageColumn.MESSAGE_ID.columnName;

    @Override
    protected final String getTableName() {
        return "log_messages";
    }

    @Override
    protected final String getIdColumn() {
        return MESSAGE_ID_COLUMN;
    }

    @Override
    protected final ContentValues toContentValues(Object logMessage) {
        LogMessage msg = (LogMessage) logMessage;
        ContentValues vals = new ContentValues();
        // The id is written only when the message has one, so a message without an id produces
        // values with no id column at all.
        if (msg.hasMessageId()) {
            vals.put(LogMessageColumn.MESSAGE_ID.columnName, msg.getMessageId());
        }
        vals.put(LogMessageColumn.HOST.columnName, msg.getHost());
        vals.put(LogMessageColumn.BACKEND_KEY.columnName, msg.getBackendKey());
        vals.put(LogMessageColumn.MESSAGE_CODE.columnName, msg.getMessageCode());
        vals.put(LogMessageColumn.MESSAGE.columnName, msg.getMessage());
        vals.put(LogMessageColumn.DATE.columnName, msg.getDate());
        // The explicit list type makes Gson treat the params as List<KeyValueParam> rather than a
        // raw list.
        final String params = GsonProvider.getGson().toJson(msg.getParams(), MESSAGE_PARAMS_TYPE);
        vals.put(LogMessageColumn.PARAMS.columnName, params);
        vals.put(LogMessageColumn.ERRORCOUNT.columnName, msg.getErrorCount());
        vals.put(LogMessageColumn.RETRYDATE.columnName, msg.getRetryDate());
        return vals;
    }

    /**
     * Static, so it is built once at class load even though it is declared below its first use.
     * The same type serves writing and reading params.
     */
    private static final Type MESSAGE_PARAMS_TYPE = new KeyValueParamListType().getType();

    private static LogMessage fromCursor(final Cursor cursor) {
        LogMessage msg = new LogMessage();
        // Columns are found by name, so the mapping does not depend on the table's column order.
        msg.setMessageId(cursor.getInt(cursor.getColumnIndex(LogMessageColumn.MESSAGE_ID.columnName)));
        msg.setHost(cursor.getString(cursor.getColumnIndex(LogMessageColumn.HOST.columnName)));
        msg.setBackendKey(cursor.getString(cursor.getColumnIndex(LogMessageColumn.BACKEND_KEY.columnName)));
        msg.setMessageCode(cursor.getString(cursor.getColumnIndex(LogMessageColumn.MESSAGE_CODE.columnName)));
        msg.setMessage(cursor.getString(cursor.getColumnIndex(LogMessageColumn.MESSAGE.columnName)));
        // The date is written from getDate but read back as text through setDateString.
        msg.setDateString(cursor.getString(cursor.getColumnIndex(LogMessageColumn.DATE.columnName)));
        final String params = cursor.getString(cursor.getColumnIndex(LogMessageColumn.PARAMS.columnName));
        // The stored JSON is parsed back with the same list type and appended through addParams.
        msg.addParams((List) GsonProvider.getGson().fromJson(params, MESSAGE_PARAMS_TYPE));
        msg.setErrorCount(cursor.getInt(cursor.getColumnIndex(LogMessageColumn.ERRORCOUNT.columnName)));
        msg.setRetryDate(cursor.getLong(cursor.getColumnIndex(LogMessageColumn.RETRYDATE.columnName)));
        return msg;
    }

    public LogMessageDao(Context context, TicketDatabaseHelper helper) {
        super(context, helper);
    }

    /**
     * Returns the active backend's messages that have never failed, in whatever order the query
     * yields. The result is empty, not null, when nothing matches.
     */
    public final List<LogMessage> loadPending() {
        List<LogMessage> messages = new ArrayList<LogMessage>();
        final String query = LogMessageColumn.BACKEND_KEY.columnName + " = ? AND " + LogMessageColumn.ERRORCOUNT.columnName + " = ?";
        final String[] args = {BackendRegistry.getActiveBackend().getAppName(), "0"};
        Cursor cursor = database.query("log_messages", null, query, args, null, null, null);
        while (cursor.moveToNext()) {
            messages.add(fromCursor(cursor));
        }
        cursor.close();
        return messages;
    }

    /**
     * Returns messages that failed at least once and whose retry date is earlier than the current
     * time in milliseconds. A message with error count 0 belongs to loadPending instead.
     */
    public final List<LogMessage> loadRetryable() {
        List<LogMessage> messages = new ArrayList<LogMessage>();
        final String query = LogMessageColumn.BACKEND_KEY.columnName + " = ? AND " + LogMessageColumn.ERRORCOUNT.columnName + " > ? AND " + LogMessageColumn.RETRYDATE.columnName + " < ?";
        final String[] args = {BackendRegistry.getActiveBackend().getAppName(), "0", "" + System.currentTimeMillis()};
        Cursor cursor = database.query("log_messages", null, query, args, null, null, null);
        while (cursor.moveToNext()) {
            messages.add(fromCursor(cursor));
        }
        cursor.close();
        return messages;
    }

    /**
     * Returns the number of rows deleted. For example, a row with error count 4 is removed and one
     * with 3 is kept.
     */
    public final int deleteFailed() {
        // removes messages that have failed more than three times
        final String clause = LogMessageColumn.BACKEND_KEY.columnName + " = ? AND " + LogMessageColumn.ERRORCOUNT.columnName + " > ?";
        final String[] args = {BackendRegistry.getActiveBackend().getAppName(), String.valueOf(3)};
        return database.delete("log_messages", clause, args);
    }
}
