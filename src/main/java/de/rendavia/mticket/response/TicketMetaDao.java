/*
 * Persists TicketMeta objects in the ticket_meta table on top of BaseDao, supplying it with the
 * table name, id column and the object-to-ContentValues conversion, and reading cursor rows back
 * into objects. It adds queries for all tickets of the active backend, for a given host and
 * backend key, and for anonymous tickets of the active backend. Booleans are stored as 1/0
 * integers and times as longs. Both delete methods are overridden so anonymous tickets are kept.
 */
package de.rendavia.mticket.response;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.rendavia.mticket.model.ticket.TicketMeta;

import java.util.ArrayList;
import java.util.List;

public class TicketMetaDao extends BaseDao {
    @SuppressWarnings("unused") private static final String TAG = TicketMetaDao.class.getSimpleName();

    public static final String META_ID_COLUMN = TicketMetaColumn.META_ID.columnName;

    @Override
    protected final String getTableName() {
        return "ticket_meta";
    }

    @Override
    protected final String getIdColumn() {
        return META_ID_COLUMN;
    }

    @Override
    protected final ContentValues toContentValues(Object obj) {
        TicketMeta ticketMeta = (TicketMeta) obj;
        ContentValues values = new ContentValues();
        values.put(TicketMetaColumn.META_ID.columnName, ticketMeta.getMetaId());
        values.put(TicketMetaColumn.HOST.columnName, ticketMeta.getHost());
        values.put(TicketMetaColumn.PURCHASE_ID.columnName, ticketMeta.getTicketId());
        values.put(TicketMetaColumn.BACKEND_KEY.columnName, ticketMeta.getBackendKey());
        values.put(TicketMetaColumn.TITLE.columnName, ticketMeta.getTitle());
        values.put(TicketMetaColumn.DESCRIPTION.columnName, ticketMeta.getDescription());
        values.put(TicketMetaColumn.ANONYMOUS.columnName, ticketMeta.isAnonymous() ? 1 : 0);
        values.put(TicketMetaColumn.CUSTOMER_CODE.columnName, ticketMeta.getCustomerCode());
        values.put(TicketMetaColumn.VU_NAME.columnName, ticketMeta.getVuName());
        values.put(TicketMetaColumn.VU_ROLE.columnName, ticketMeta.getVuRole());
        values.put(TicketMetaColumn.VALIDITY_BEGIN.columnName, ticketMeta.getValidityBegin());
        values.put(TicketMetaColumn.VALIDITY_END.columnName, ticketMeta.getValidityEnd());
        values.put(TicketMetaColumn.DISPLAY_VALID_END.columnName, ticketMeta.getDisplayValidEnd());
        values.put(TicketMetaColumn.DISPLAY_TICKET_TEMPLATE_END.columnName, ticketMeta.getDisplayTicketTemplateEnd());
        values.put(TicketMetaColumn.VALID_DATETIME_STRING.columnName, ticketMeta.getValidDatetimeString());
        values.put(TicketMetaColumn.DISTRIBUTION_METHOD.columnName, ticketMeta.getDistributionMethod());
        values.put(TicketMetaColumn.PURCHASE_DATETIME.columnName, ticketMeta.getPurchaseDatetime());
        values.put(TicketMetaColumn.HAS_TEMPLATE.columnName, ticketMeta.hasTemplate() ? 1 : 0);
        return values;
    }

    /**
     * Reads the row the cursor is currently on; addAllFromCursor positions it. Flags are true only
     * when the stored integer is exactly 1, matching the toContentValues encoding. The queries
     * here pass a null projection, so every table column is present for the name lookups.
     */
    private static TicketMeta fromCursor(Cursor cursor) {
        TicketMeta ticketMeta = new TicketMeta();
        ticketMeta.setMetaId(cursor.getString(cursor.getColumnIndex(TicketMetaColumn.META_ID.columnName)));
        ticketMeta.setHost(cursor.getString(cursor.getColumnIndex(TicketMetaColumn.HOST.columnName)));
        ticketMeta.setPurchaseId(cursor.getString(cursor.getColumnIndex(TicketMetaColumn.PURCHASE_ID.columnName)));
        ticketMeta.setBackendKey(cursor.getString(cursor.getColumnIndex(TicketMetaColumn.BACKEND_KEY.columnName)));
        ticketMeta.setTitle(cursor.getString(cursor.getColumnIndex(TicketMetaColumn.TITLE.columnName)));
        ticketMeta.setDescription(cursor.getString(cursor.getColumnIndex(TicketMetaColumn.DESCRIPTION.columnName)));
        ticketMeta.setAnonymous(cursor.getInt(cursor.getColumnIndex(TicketMetaColumn.ANONYMOUS.columnName)) == 1);
        ticketMeta.setCustomerCode(cursor.getString(cursor.getColumnIndex(TicketMetaColumn.CUSTOMER_CODE.columnName)));
        ticketMeta.setVuName(cursor.getString(cursor.getColumnIndex(TicketMetaColumn.VU_NAME.columnName)));
        ticketMeta.setVuRole(cursor.getString(cursor.getColumnIndex(TicketMetaColumn.VU_ROLE.columnName)));
        ticketMeta.setValidityBegin(cursor.getLong(cursor.getColumnIndex(TicketMetaColumn.VALIDITY_BEGIN.columnName)));
        ticketMeta.setValidityEnd(cursor.getLong(cursor.getColumnIndex(TicketMetaColumn.VALIDITY_END.columnName)));
        ticketMeta.setDisplayValidEnd(cursor.getLong(cursor.getColumnIndex(TicketMetaColumn.DISPLAY_VALID_END.columnName)));
        ticketMeta.setDisplayTicketTemplateEnd(cursor.getLong(cursor.getColumnIndex(TicketMetaColumn.DISPLAY_TICKET_TEMPLATE_END.columnName)));
        ticketMeta.setValidDatetimeString(cursor.getString(cursor.getColumnIndex(TicketMetaColumn.VALID_DATETIME_STRING.columnName)));
        ticketMeta.setDistributionMethod(cursor.getString(cursor.getColumnIndex(TicketMetaColumn.DISTRIBUTION_METHOD.columnName)));
        ticketMeta.setPurchaseDatetime(cursor.getLong(cursor.getColumnIndex(TicketMetaColumn.PURCHASE_DATETIME.columnName)));
        ticketMeta.setHasTemplate(cursor.getInt(cursor.getColumnIndex(TicketMetaColumn.HAS_TEMPLATE.columnName)) == 1);
        return ticketMeta;
    }

    public TicketMetaDao(Context context, TicketDatabaseHelper helper) {
        super(context, helper);
    }

    /**
     * Routes BaseDao's untyped delete to the typed overload, the more specific match for the cast,
     * so the anonymous check applies; a non-TicketMeta argument throws ClassCastException.
     */
    @Override
    public int delete(Object obj) {
        return delete((TicketMeta) obj);
    }

    // anonymous tickets are never deleted
    public int delete(TicketMeta ticketMeta) {
        // Returns 0 rows deleted for an anonymous ticket; a null argument goes on to BaseDao
        // unchanged. Calling super avoids dispatching back into this class's delete(Object), which
        // would loop forever.
        if (ticketMeta != null && ticketMeta.isAnonymous()) {
            return 0;
        } else {
            return super.delete(ticketMeta);
        }
    }

    /**
     * Selects rows whose backend_key equals the active backend's app name, newest validity_begin
     * first. The second sort key is the constant's name, PURCHASE_DATETIME, which SQLite matches
     * case-insensitively to purchase_datetime. Values are bound as ? arguments, not spliced into
     * the SQL.
     */
    public List<TicketMeta> findAllForCurrentBackend() {
        List<TicketMeta> result = new ArrayList<TicketMeta>();
        String selection = TicketMetaColumn.BACKEND_KEY.columnName + " = ?";
        String[] selectionArgs = new String[] { BackendRegistry.getActiveBackend().getAppName() };
        String order = TicketMetaColumn.VALIDITY_BEGIN.columnName + " DESC, " + TicketMetaColumn.PURCHASE_DATETIME + " DESC";

        Cursor cursor = database.query(getTableName(), null, selection, selectionArgs, null, null, order);
        addAllFromCursor(cursor, result);
        return result;
    }

    /**
     * Same ordering as findAllForCurrentBackend, but filtered by the given host and backend key
     * instead of the active backend's app name.
     */
    public List<TicketMeta> findByHostAndBackendKey(String host, String backendKey) {
        List<TicketMeta> result = new ArrayList<TicketMeta>();
        String selection = TicketMetaColumn.HOST.columnName + " = ? AND " + TicketMetaColumn.BACKEND_KEY.columnName + " = ?";
        String[] selectionArgs = new String[] { host, backendKey };
        String order = TicketMetaColumn.VALIDITY_BEGIN.columnName + " DESC, " + TicketMetaColumn.PURCHASE_DATETIME + " DESC";

        Cursor cursor = database.query(getTableName(), null, selection, selectionArgs, null, null, order);
        addAllFromCursor(cursor, result);
        return result;
    }

    /**
     * A freshly queried cursor starts before the first row, so moveToNext visits every row; the
     * cursor is closed here, so callers must not reuse it.
     */
    private static void addAllFromCursor(Cursor cursor, List<TicketMeta> result) {
        while (cursor.moveToNext()) {
            TicketMeta ticketMeta = fromCursor(cursor);
            result.add(ticketMeta);
        }
        cursor.close();
    }

    /**
     * Matches rows written by toContentValues with anonymous = 1 for the active backend; no order
     * is requested, so row order is whatever SQLite returns.
     */
    public List<TicketMeta> findAnonymousForCurrentBackend() {
        List<TicketMeta> result = new ArrayList<TicketMeta>();
        String selection = TicketMetaColumn.BACKEND_KEY.columnName + " = ? AND " + TicketMetaColumn.ANONYMOUS.columnName + " = ?";
        String[] selectionArgs = new String[] { BackendRegistry.getActiveBackend().getAppName(), "1" };

        Cursor cursor = database.query(getTableName(), null, selection, selectionArgs, null, null, null);
        addAllFromCursor(cursor, result);
        return result;
    }
}
