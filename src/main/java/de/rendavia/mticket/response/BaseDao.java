package de.rendavia.mticket.response;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for single-table DAOs. A subclass maps an object to ContentValues and names the table and
 * its id column.
 */
public abstract class BaseDao<T> {
    /**
     * TAG for logging.
     */
    private static final String TAG = BaseDao.class.getSimpleName();
    protected SQLiteDatabase database;
    protected TicketDatabaseHelper databaseHelper;
    protected Context context;

    public BaseDao(Context context, TicketDatabaseHelper dbHelper) {
        this.databaseHelper = dbHelper;
        // The writable database is fetched once and kept for this DAO's lifetime. This only works
        // because the helper's close() never closes it.
        database = databaseHelper.getWritableDatabase();
        this.context = context;
    }

    // insert the object
    protected void insert(ContentValues values) {
        // Throws on a constraint violation, for example a second ticket with the same host,
        // purchase id and backend key.
        database.insertOrThrow(getTableName(), null, values);
    }

    // Updates a table row with the specified contents
    protected final void update(ContentValues values, String id) {
        // The id goes only into the WHERE clause. Note that the caller's ContentValues is changed.
        values.remove(getIdColumn());
        database.update(getTableName(), values, getIdColumn() + "=?", new String[]{id});
    }

    public boolean exists(String id) {
        boolean bExists = false;
        String[] selectionArgs = new String[1];
        String selection;
        Cursor cursor;

        // Define 'where' part of query.
        selection = getIdColumn() + "=?";
        // Specify arguments in placeholder order.
        selectionArgs[0] = String.valueOf(id);

        cursor = database.query(getTableName(), null, selection, selectionArgs, null, null, null);
        // Return true if at least one object found
        bExists = cursor.getCount() > 0;
        cursor.close();

        return bExists;
    }

    // Three steps: Create CV, put data to CV, insert CV to db
    public String save(T obj) {
        // Updates when the values carry an id that already exists in the table. Otherwise it
        // inserts.
        ContentValues values = toContentValues(obj);

        // if object has ID set ._id and object exists in db then update
        if (values.containsKey(getIdColumn())) {
            String id = values.getAsString(getIdColumn());

            if (exists(id)) {
                update(values, id);
                return id;
            }
            else {
                insert(values);
            }
        }
        else {
            insert(values);
        }

        // use last insert id of the inserted object for return value
        return getLastInsertId();
    }

    /**
     * A null or empty list returns an empty list and opens no transaction. If any item throws, the
     * error is logged, not rethrown, and the whole batch is rolled back.
     */
    public List<String> saveAll(List<T> items) {
        List<String> listIds = new ArrayList<>();

        if (items == null) {
            return listIds;
        }

        if (items.size() > 0) {
            // We execute all sql together
            database.beginTransaction();

            try {
                for (T item : items) {
                    listIds.add(save(item));
                }

                database.setTransactionSuccessful();
            }
            catch (Exception e) {
                AppLogger.error(TAG, e.getClass().getSimpleName() + " in save(List<T>): " + e.getMessage());
                listIds.clear();
            }
            finally {
                database.endTransaction();
            }
        }

        return listIds;
    }

    // object to CV
    protected abstract ContentValues toContentValues(T object);

    // returns the name of the Table of the DAO class
    protected abstract String getTableName();

    // returns the name of the Id Column of a specific DAO class
    protected abstract String getIdColumn();

    // Deletes a table row from the database
    public int delete(T obj) {
        // The row is found only by the id column taken from toContentValues. The return value is
        // the number of rows removed.
        ContentValues values = toContentValues(obj);
        String id = values.getAsString(getIdColumn());

        return database.delete(
                getTableName(),
                getIdColumn() + " = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Same transaction rule as saveAll. On an error, every delete in this call is rolled back.
     */
    public int deleteAll(List<T> items) {
        int deleted = 0;

        if (items == null) {
            return deleted;
        }

        if (items.size() > 0) {
            // We execute all sql together
            database.beginTransaction();

            try {
                for (T item : items) {
                    deleted = deleted + delete(item);
                }

                database.setTransactionSuccessful();
            }
            catch (Exception e) {
                AppLogger.error(TAG, e.getClass().getSimpleName() + " in delete(List<T>): " + e.getMessage());
                deleted = 0;
            }
            finally {
                database.endTransaction();
            }
        }

        return deleted;
    }

    public String getLastInsertId() {
        // Query on table must be executed before invoking moveToNext
        String[] columns = {"last_insert_rowid() AS lid"};
        // Every table row yields the same value, and only the first is read. last_insert_rowid()
        // belongs to the connection, not to this table.
        Cursor cursor = database.query(getTableName(), columns, null, null, null, null, null);

        cursor.moveToNext();

        String id = cursor.getString(cursor.getColumnIndex("lid"));
        cursor.close();

        return id;
    }
}
