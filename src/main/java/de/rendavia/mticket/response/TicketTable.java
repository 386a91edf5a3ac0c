/*
 * Data access for the ticket table, built on BaseDao, with column names taken from TicketColumn.
 * It maps a Ticket to a row and back, and finds, deletes or partly clears rows selected by host,
 * purchase id and backend key. Template and aztec columns can be nulled while the rest of the row
 * is kept.
 */
package de.rendavia.mticket.response;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import de.rendavia.mticket.model.ticket.Ticket;
import de.rendavia.mticket.model.ticket.TicketMeta;

import java.util.ArrayList;
import java.util.List;

public class TicketTable extends BaseDao {

    protected static final String TAG = TicketTable.class.getSimpleName();
    /**
     * Returned by getIdColumn as the table's id column.
     */
    public static final String ticketIdColumn = TicketColumn.TICKET_ID.columnName;

    public TicketTable(Context context, TicketDatabaseHelper databaseHelper) {
        super(context, databaseHelper);
    }


    @Override
    protected final String getTableName() {
        return "ticket";
    }

    @Override
    protected final String getIdColumn() {
        return ticketIdColumn;
    }


    @Override
    protected final ContentValues toContentValues(Object t) {
        Ticket ticket = (Ticket) t;
        ContentValues contentValues = new ContentValues();
        contentValues.put(TicketColumn.TICKET_ID.columnName, ticket.getTicketId());
        contentValues.put(TicketColumn.HOST.columnName, ticket.getHost());
        contentValues.put(TicketColumn.PURCHASE_ID.columnName, ticket.getPurchaseId());
        contentValues.put(TicketColumn.BACKEND_KEY.columnName, ticket.getBackendKey());
        contentValues.put(TicketColumn.META.columnName, ticket.getMeta());
        contentValues.put(TicketColumn.META_SIGNATURE.columnName, ticket.getMetaSignature());
        contentValues.put(TicketColumn.TEMPLATE.columnName, ticket.getTemplate());
        contentValues.put(TicketColumn.TEMPLATE_SIGNATURE.columnName, ticket.getTemplateSignature());
        contentValues.put(TicketColumn.CERTIFICATE.columnName, ticket.getCertificate());
        contentValues.put(TicketColumn.AZTEC_CONTENT.columnName, ticket.getAztecContent());
        return contentValues;
    }

    /**
     * Columns are looked up by name, so the cursor must include all ten of them; findTicket
     * queries with a null projection, which returns every column.
     */
    private static Ticket fromCursor(Cursor cursor) {
        Ticket ticket = new Ticket();
        ticket.setTicketId(cursor.getString(cursor.getColumnIndex(TicketColumn.TICKET_ID.columnName)));
        ticket.setHost(cursor.getString(cursor.getColumnIndex(TicketColumn.HOST.columnName)));
        ticket.setPurchaseId(cursor.getString(cursor.getColumnIndex(TicketColumn.PURCHASE_ID.columnName)));
        ticket.setBackendKey(cursor.getString(cursor.getColumnIndex(TicketColumn.BACKEND_KEY.columnName)));
        ticket.setMeta(cursor.getString(cursor.getColumnIndex(TicketColumn.META.columnName)));
        ticket.setMetaSignature(cursor.getString(cursor.getColumnIndex(TicketColumn.META_SIGNATURE.columnName)));
        ticket.setTemplate(cursor.getString(cursor.getColumnIndex(TicketColumn.TEMPLATE.columnName)));
        ticket.setTemplateSignature(cursor.getString(cursor.getColumnIndex(TicketColumn.TEMPLATE_SIGNATURE.columnName)));
        ticket.setCertificate(cursor.getString(cursor.getColumnIndex(TicketColumn.CERTIFICATE.columnName)));
        ticket.setAztecContent(cursor.getString(cursor.getColumnIndex(TicketColumn.AZTEC_CONTENT.columnName)));
        return ticket;
    }


    /**
     * Returns null when no row matches; if several rows match, the loop keeps the last one read.
     */
    public Ticket findTicket(String host, String purchaseID, String backendKey) {
        Ticket ticket = null;
        String selection = TicketColumn.HOST.columnName + " = ?" + " AND " + TicketColumn.PURCHASE_ID.columnName + " = ?" + " AND " + TicketColumn.BACKEND_KEY.columnName + " = ?";
        String[] selectionArgs = new String[]{host, purchaseID, backendKey};
        Cursor cursor = database.query("ticket", null, selection, selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            ticket = fromCursor(cursor);
        }
        cursor.close();
        return ticket;
    }

    /**
     * The purchase ids are ORed inside one bracket and combined with host and backend key. For
     * example, ids [a, b] give "host = ? AND backend_key = ? AND (purchase_id = ? OR purchase_id =
     * ? )" with arguments [host, backendKey, a, b]. A null or empty list returns 0 without
     * touching the database.
     */
    public int deleteTickets(String backendKey, List<String> purchaseIds, String host) {
        int tickets = 0;
        if(purchaseIds != null && purchaseIds.size() > 0) {
            List<String> selectionArgs = new ArrayList<String>(purchaseIds.size() + 1);
            // The argument order must follow the placeholders in the selection, not the method's
            // parameter order.
            selectionArgs.add(host);    // host and backend key come first, followed by the purchase ids
            selectionArgs.add(backendKey);
            selectionArgs.addAll(purchaseIds);
            StringBuilder selectionBuffer = new StringBuilder();
            selectionBuffer.append(TicketColumn.HOST.columnName + " = ? AND " + TicketColumn.BACKEND_KEY.columnName + " = ? AND ("); // host = ? AND backend_key = ? AND (
            for (int i = 0; i < purchaseIds.size(); i++) {
                if(i == 0) {
                    selectionBuffer.append(TicketColumn.PURCHASE_ID.columnName + " = ?"); // purchase_id = ?
                } else {
                    selectionBuffer.append(" OR " + TicketColumn.PURCHASE_ID.columnName + " = ? "); // OR purchase_id = ?
                }
            }
            selectionBuffer.append(")");    // final selection string: host = ? AND backend_key = ? AND (purchase_id = ? OR purchase_id = ? ... purchase_id = ?)
            tickets = database.delete("ticket", selectionBuffer.toString(),
                    selectionArgs.toArray(new String[selectionArgs.size()]));
        }
        return tickets;
    }


    /**
     * Clears the template of each given meta inside one transaction. If any update throws, the
     * exception is only logged, the transaction is not marked successful and endTransaction rolls
     * back every update. The count already added up is still returned. A null list returns 0.
     */
    public int deleteTemplates(List<TicketMeta> templatesToDelete) {

        int countDeleted = 0;

        if (templatesToDelete != null) {

            // clear the ticket template of every given ticket meta within one transaction
            database.beginTransaction();
            try {
                for (final TicketMeta templateMeta : templatesToDelete) {
                    countDeleted += clearTemplate(templateMeta.getHost(), templateMeta.getTicketId(), templateMeta.getBackendKey());
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                AppLogger.error(TAG, e.getClass().getSimpleName() + " in deleteTemplates(List<BaseTicketMeta>): " + e.getMessage());
            } finally {
                database.endTransaction();
            }
        }

        return countDeleted;
    }


    /**
     * Clears the stored template and its signature of the given ticket.
     */
    public int clearTemplate(String host, String purchaseId, String backendID) {

        int rowsAffected = 0;
        if (purchaseId != null) {
            ContentValues contentValues = new ContentValues();  // clear template and its signature
            contentValues.putNull(TicketColumn.TEMPLATE.columnName);
            contentValues.putNull(TicketColumn.TEMPLATE_SIGNATURE.columnName);
            StringBuilder selection = new StringBuilder();
            selection.append(TicketColumn.HOST.columnName + " = ? AND " + TicketColumn.BACKEND_KEY.columnName + " = ? AND " + TicketColumn.PURCHASE_ID.columnName + " = ?");
            String[] selectionArgs = new String[]{host, backendID, purchaseId};
            rowsAffected = database.update("ticket", contentValues, selection.toString(), selectionArgs);
        }
        return rowsAffected;
    }


    /**
     * Unlike clearTemplate, there is no null check and the count of updated rows is discarded.
     */
    public void clearAztecContent(String host, String purchaseId, String backendID) {
        ContentValues contentValues = new ContentValues();  // clear the stored aztec content
        contentValues.putNull(TicketColumn.AZTEC_CONTENT.columnName);
        String selection = TicketColumn.HOST.columnName + " = ? AND " + TicketColumn.PURCHASE_ID.columnName + " = ? AND " + TicketColumn.BACKEND_KEY.columnName + " = ?";
        String[] selectionArgs = new String[]{host, purchaseId, backendID};
        database.update("ticket", contentValues, selection, selectionArgs);
    }
}
