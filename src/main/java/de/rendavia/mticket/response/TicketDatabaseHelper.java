package de.rendavia.mticket.response;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Database-Helper for global handling with database.
 */
public class TicketDatabaseHelper extends SQLiteOpenHelper
{
	
	/**
	 * TAG for logging.
	 */
	public static final String TAG = TicketDatabaseHelper.class.getSimpleName();

	/**
	 * Database version.
	 */
	private static final int DATABASE_VERSION = 100;
	
	/**
	 * Database name.
	 */
	private static final String DATABASE_NAME = "TicketManager.db";
	
	/**
	 * Lazily created singleton; all access goes through getInstance.
	 */
	private static TicketDatabaseHelper instance = null;
	
	private static Context appContext = null;
	
	/**
	 * Set to true whenever a version change drops and recreates the tables.
	 */
	private static boolean upgrading = false;
		
	/**
	 * @param context
	 *            context for database
	 */
	private TicketDatabaseHelper(Context context)
	{
		// No cursor factory is passed, so default cursors are used; the version given here decides
		// at open whether onUpgrade or onDowngrade runs.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Static factory-helper for this class.
	 * 
	 * @param context
	 *            Application-Context 
	 * @return database-object
	 */
	public static synchronized TicketDatabaseHelper getInstance(Context context)
	{
		// Only the first caller's context is used, reduced to its application context so the
		// singleton does not keep an Activity alive; later contexts are ignored.
		if (instance == null)
		{
			appContext = context.getApplicationContext();
			instance = new TicketDatabaseHelper(context.getApplicationContext());
		}
		
		return instance;
	}
	
	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
		
		if (!db.isReadOnly())
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			{
				db.execSQL("PRAGMA foreign_keys=ON;");
			}
		}
	}
	
	/**
	 * On API 16 and later this runs before onCreate, onUpgrade and onOpen, so the cascade rules of
	 * ticket_meta already apply during schema setup.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onConfigure(SQLiteDatabase db)
	{
		super.onConfigure(db);
		db.setForeignKeyConstraintsEnabled(true);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Create all needed database-tables with columns  
		StringBuilder ticketTableSql = new StringBuilder();
		// The UNIQUE triple of host, purchase id and backend key is needed because ticket_meta's
		// foreign key references exactly these columns, and SQLite only accepts a parent key that
		// is a primary key or unique.
		ticketTableSql.append("CREATE TABLE ticket( ");
		ticketTableSql.append(TicketColumn.TICKET_ID.columnName + " TEXT PRIMARY KEY, ");
		ticketTableSql.append(TicketColumn.HOST.columnName + " TEXT NOT NULL, ");
		ticketTableSql.append(TicketColumn.PURCHASE_ID.columnName + " TEXT NOT NULL, ");
		ticketTableSql.append(TicketColumn.BACKEND_KEY.columnName + " TEXT NOT NULL, ");
		ticketTableSql.append(TicketColumn.META.columnName + " TEXT, ");
		ticketTableSql.append(TicketColumn.META_SIGNATURE.columnName + " TEXT, ");
		ticketTableSql.append(TicketColumn.TEMPLATE.columnName + " TEXT, ");
		ticketTableSql.append(TicketColumn.TEMPLATE_SIGNATURE.columnName + " TEXT, ");
		ticketTableSql.append(TicketColumn.CERTIFICATE.columnName + " TEXT, ");
		ticketTableSql.append(TicketColumn.AZTEC_CONTENT.columnName + " TEXT, ");
		ticketTableSql.append(
			"UNIQUE (" + TicketColumn.HOST.columnName + ", " + TicketColumn.PURCHASE_ID.columnName + ", "
				+ TicketColumn.BACKEND_KEY.columnName + "))");
		AppLogger.verbose(TAG, "execSQL: " + ticketTableSql.toString());
		db.execSQL(ticketTableSql.toString());
		
		StringBuilder ticketMetaTableSql = new StringBuilder();
		ticketMetaTableSql.append("CREATE TABLE ticket_meta( ");
		ticketMetaTableSql.append(TicketMetaColumn.META_ID.columnName + " TEXT PRIMARY KEY,");
		ticketMetaTableSql.append(TicketMetaColumn.HOST.columnName + " TEXT NOT NULL, ");
		ticketMetaTableSql.append(TicketMetaColumn.PURCHASE_ID.columnName + " TEXT NOT NULL, ");
		ticketMetaTableSql.append(TicketMetaColumn.BACKEND_KEY.columnName + " TEXT NOT NULL, ");
		ticketMetaTableSql.append(TicketMetaColumn.TITLE.columnName + " TEXT, ");
		ticketMetaTableSql.append(TicketMetaColumn.DESCRIPTION.columnName + " TEXT, ");
		ticketMetaTableSql.append(TicketMetaColumn.ANONYMOUS.columnName + " INTEGER, ");
		ticketMetaTableSql.append(TicketMetaColumn.CUSTOMER_CODE.columnName + " TEXT, ");
		ticketMetaTableSql.append(TicketMetaColumn.VU_NAME.columnName + " TEXT, ");
		ticketMetaTableSql.append(TicketMetaColumn.VU_ROLE.columnName + " TEXT, ");
		ticketMetaTableSql.append(TicketMetaColumn.VALIDITY_BEGIN.columnName + " INTEGER, ");
		ticketMetaTableSql.append(TicketMetaColumn.VALIDITY_END.columnName + " INTEGER, ");
		ticketMetaTableSql.append(TicketMetaColumn.DISPLAY_VALID_END.columnName + " INTEGER, ");
		ticketMetaTableSql.append(TicketMetaColumn.DISPLAY_TICKET_TEMPLATE_END.columnName + " INTEGER, ");
		ticketMetaTableSql.append(TicketMetaColumn.VALID_DATETIME_STRING.columnName + " TEXT, ");
		ticketMetaTableSql.append(TicketMetaColumn.HAS_TEMPLATE.columnName + " INTEGER, ");
		ticketMetaTableSql.append(TicketMetaColumn.PURCHASE_DATETIME.columnName + " INTEGER,");
		ticketMetaTableSql.append(TicketMetaColumn.DISTRIBUTION_METHOD.columnName + " TEXT, ");
		ticketMetaTableSql.append(TicketMetaColumn.PARAMETERS.columnName + " TEXT, ");
		// Deleting a ticket deletes its meta rows, and changing any of the three key columns in
		// ticket rewrites them here; both happen only while foreign keys are on.
		ticketMetaTableSql.append("FOREIGN KEY (" + TicketMetaColumn.HOST.columnName + ", "
			+ TicketMetaColumn.PURCHASE_ID.columnName + ", ");
		ticketMetaTableSql.append(TicketMetaColumn.BACKEND_KEY.columnName + ") REFERENCES ");
		ticketMetaTableSql.append("ticket(" + TicketColumn.HOST.columnName + ", "
			+ TicketColumn.PURCHASE_ID.columnName + ", ");
		ticketMetaTableSql.append(TicketColumn.BACKEND_KEY.columnName + ") ON UPDATE CASCADE ON DELETE CASCADE");
		ticketMetaTableSql.append(");");
		
		AppLogger.verbose(TAG, "execSQL: " + ticketMetaTableSql.toString());
		db.execSQL(ticketMetaTableSql.toString());
		
		StringBuilder logMessagesTableSql = new StringBuilder();
		logMessagesTableSql.append("CREATE TABLE log_messages( ");
		// An INTEGER PRIMARY KEY aliases the rowid, so a row inserted without an id gets the next
		// free number.
		logMessagesTableSql.append(LogMessageDao.MESSAGE_ID_COLUMN + " INTEGER PRIMARY KEY, ");
		logMessagesTableSql.append(LogMessageColumn.HOST.columnName + " TEXT, ");
		logMessagesTableSql.append(LogMessageColumn.BACKEND_KEY.columnName + " TEXT, ");
		logMessagesTableSql.append(LogMessageColumn.MESSAGE_CODE.columnName + " TEXT, ");
		logMessagesTableSql.append(LogMessageColumn.MESSAGE.columnName + " TEXT, ");
		logMessagesTableSql.append(LogMessageColumn.DATE.columnName + " TEXT, ");
		logMessagesTableSql.append(LogMessageColumn.PARAMS.columnName + " TEXT, ");
		logMessagesTableSql.append(LogMessageColumn.ERRORCOUNT.columnName + " INTEGER, ");
		logMessagesTableSql.append(LogMessageColumn.RETRYDATE.columnName + " INTEGER " + ");");
		
		db.execSQL(logMessagesTableSql.toString());
	}
	
	@Override
	public synchronized SQLiteDatabase getReadableDatabase()
	{
		return super.getReadableDatabase();
	}
	
	@Override
	public synchronized SQLiteDatabase getWritableDatabase()
	{
		return super.getWritableDatabase();
	}

	/**
	 * Callers may close freely, and other holders of the singleton keep a usable connection.
	 */
	@Override
	public synchronized void close() {
		// Keeps the shared database open.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		upgrading = true;
		
		AppLogger.verbose(TAG, "onUpgrade old " + oldVersion + " new " + newVersion);
		
		// A higher old version is handed to onDowngrade and the method returns, so the tables are
		// not dropped and rebuilt twice.
		if (oldVersion > newVersion)
		{
			onDowngrade(db, oldVersion, newVersion);
			return;
		}
		
		// drop all tables and re-create database
		dropTables(db);
		// There is no migration, so moving from version 99 to 100 loses all tickets and log
		// messages.
		onCreate(db);
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		upgrading = true;
		AppLogger.verbose(TAG, "onDowngrade old " + oldVersion + " new " + newVersion);
		dropTables(db);
		onCreate(db);
	}
	
	/**
	 * Lists tables from sqlite_master; the cursor is closed in finally even if reading a row
	 * throws.
	 */
	public static List<String> getTableNames(SQLiteDatabase db)
	{
		List<String> tables = new ArrayList<String>();
		Cursor cursor =
			db.rawQuery("SELECT name FROM sqlite_master " + "WHERE type='table'", null);
		
		try
		{
			while (cursor.moveToNext())
			{
				String name = cursor.getString(cursor.getColumnIndex("name"));
				tables.add(name);
				AppLogger.verbose(TAG, "getTableNames(): " + name);
			}
		}
		finally
		{
			cursor.close();
		}
		
		// Don't drop these tables
		tables.remove("android_metadata");
		// android_metadata holds the locale Android maintains, and sqlite_sequence belongs to
		// SQLite and cannot be dropped; List.remove does nothing if either is absent.
		tables.remove("sqlite_sequence");
		
		return tables;
	}
	
	private static void dropTables(SQLiteDatabase db)
	{
		List<String> tables = getTableNames(db);
		StringBuilder sql;
		
		for (String table : tables)
		{
			sql = new StringBuilder();
			sql.append("DROP TABLE IF EXISTS ");
			sql.append(table);
			AppLogger.verbose(TAG, "dropTables(): " + sql.toString());
			db.execSQL(sql.toString());
		}
	}
}
