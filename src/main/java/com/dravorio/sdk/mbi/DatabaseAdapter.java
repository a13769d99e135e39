package com.dravorio.sdk.mbi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class DatabaseAdapter {

    /**
     * Stores the decimal String.hashCode() of clickdata at insert time. generateDataString
     * recomputes it and skips rows that differ. For example, "{}" is stored as "3938" (123 * 31 +
     * 125).
     */
    private static final String KEY_DATA_HASH_CODE = "data_hash";
    private static final int DB_OUT_OF_MEMORY_ERROR = -2;
    private static final int DB_UPDATE_ERROR = -1;
    private static final String TAG = "PZData.DatabaseAdapter";
    private final DatabaseHelper mDb;
    private static final int DB_VERSION = 1;
    private static final String DATABASE_NAME = "mypzdata";
    private static final String KEY_DATA = "clickdata";
    private static final String KEY_CREATED_AT = "creattime";
    private static final String KEY_TOKEN = "token";
    private static final String CREATE_EVENTS_TABLE =
            "CREATE TABLE " + Table.EVENTS.getName() +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    KEY_DATA + " TEXT NOT NULL, " +
                    KEY_DATA_HASH_CODE + " TEXT NOT NULL, " +
                    KEY_CREATED_AT + " INTEGER NOT NULL, " +
                    KEY_TOKEN + " TEXT NOT NULL DEFAULT ''" +
                    ")";
    private static final String EVENTS_TIME_INDEX =
            "CREATE INDEX IF NOT EXISTS time_idx ON " + Table.EVENTS.getName() +
                    " (" + KEY_CREATED_AT + ");";

    /**
     * One adapter per application context. Every Context of the app maps to the same key, so all
     * callers share one SQLiteOpenHelper.
     */
    private static final Map<Context, DatabaseAdapter> sInstances = new HashMap<Context, DatabaseAdapter>();


    /**
     * Returns the shared DatabaseAdapter for the application context of the given Context,
     * creating it on first use.
     *
     * @param context any context of the app; its application context is used as the key
     * @return a DatabaseAdapter instance to be used to access the data in the app's SQlite Database
     */
    static DatabaseAdapter getInstance(Context context) {
        // The check-then-put below must stay inside this lock, or two threads could each create a
        // helper for the same file.
        synchronized (sInstances) {
            Context appContext = context.getApplicationContext();
            DatabaseAdapter ret;
            if (!sInstances.containsKey(appContext)) {
                ret = new DatabaseAdapter(appContext);
                sInstances.put(appContext, ret);
            } else {
                ret = sInstances.get(appContext);
            }
            return ret;
        }

    }

    /**
     * True only if neither the "mypzdata" file nor a database named after the package exists.
     */
    static boolean dbNotExist(Context context){
        File dbPath = context.getDatabasePath(DATABASE_NAME);
        if(!dbPath.exists()){
            dbPath = context.getDatabasePath(context.getPackageName());
            if(!dbPath.exists()){
                return true;
            }
        }
        return false;
    }

    public enum Table {
        EVENTS("pz_events");

        Table(String name) {
            mTableName = name;
        }

        public String getName() {
            return mTableName;
        }

        private final String mTableName;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private final File mDatabaseFile;

        DatabaseHelper(Context context, String dbName) {
            super(context, dbName, null, DB_VERSION);
            mDatabaseFile = context.getDatabasePath(dbName);
        }

        /**
         * Closes and deletes the app's database. Will not throw an exception if the database
         * does not exist.
         */
        void deleteDatabase() {
            // Close before deleting so no open handle keeps the old file. The next
            // getWritableDatabase() recreates it through onCreate.
            close();
            mDatabaseFile.delete();
        }

        /**
         * Checks whether the usable space on the database's volume is at least the current
         * size of the database file.
         *
         * @return true if the database file does not exist yet or there is enough space
         */
        @SuppressLint("UsableSpace")
        boolean belowMemThreshold() {
            // The database's own size is used as the free-space threshold. For example, a 5 MB
            // file needs at least 5 MB usable on its volume. A missing file always passes.
            return !mDatabaseFile.exists() || mDatabaseFile.getUsableSpace() >= mDatabaseFile.length();
        }

        /**
         * Creates the events table and its time index. Called ONLY by Android.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(TAG, "Creating a new PZData events database");
            db.execSQL(CREATE_EVENTS_TABLE);
            db.execSQL(EVENTS_TIME_INDEX);
        }

        /**
         * Drops the events table and recreates it. Called ONLY by Android.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "Upgrading PZData events database");
            // Any DB_VERSION bump drops every stored event instead of migrating rows.
            db.execSQL("DROP TABLE IF EXISTS " + Table.EVENTS.getName());
            db.execSQL(CREATE_EVENTS_TABLE);
            db.execSQL(EVENTS_TIME_INDEX);
        }

    }

    ;

    /**
     * You shouldn't instantiate this class directly; use getInstance instead
     */
    private DatabaseAdapter(Context context) {
        this(context, DATABASE_NAME);
    }

    /**
     * Constructs a DatabaseAdapter with a database file named dbName
     *
     * @param context The context the DB can use to access the file system
     * @param dbName  the filename of the database.
     */
    private DatabaseAdapter(Context context, String dbName) {
        mDb = new DatabaseHelper(context, dbName);
    }

    /**
     * @return false if there are few enough bytes available to risk not saving
     * important data
     */
    private boolean belowMemThreshold() {
        return mDb.belowMemThreshold();
    }

    /**
     * Adds a json string representing an individual event with top-level
     * properties to the PZData events data table
     *
     * @param j the JSONObject to add to the PZData events data table
     * @return the number of rows stored for the token, -1 on failure, or -2 if there is
     * not enough space and no old data could be removed
     */
    int addJSON(JSONObject j, String token) {
        Cursor c = null;
        int count = DB_UPDATE_ERROR;

        // if there is not enough space left, we remove old data, which should allow
        // for successful insertion of the data in most cases
        if (!belowMemThreshold()) {
            Log.d(TAG, "There is not enough space left on the device to store td data, oldest data will be deleted");
            final String[] savedData = generateDataString(null, 100);
            if (savedData == null) {
                return DB_OUT_OF_MEMORY_ERROR;
            }
            // With a null token this counts the rows left in the whole table. So 0 rows or a -1
            // error both end in -2.
            if (this.cleanupEvents(savedData[0], null) <= 0) {
                return DB_OUT_OF_MEMORY_ERROR;
            }
        }

        final Table table = Table.EVENTS;
        final String tableName = table.getName();
        SQLiteStatement statement = null;
        try {
            final SQLiteDatabase db = mDb.getWritableDatabase();
            String sql = "insert into " + table.getName() + "(clickdata,data_hash,creattime,token) values (?,?,?,?)";
            statement = db.compileStatement(sql);
            statement.bindString(1, j.toString());
            // The hash must be computed from the same j.toString() text that is bound as
            // clickdata, or the row fails the check on read.
            statement.bindString(2, String.valueOf(j.toString().hashCode()));
            statement.bindLong(3, System.currentTimeMillis());
            statement.bindString(4, token);
            statement.executeInsert();
            // The count is for this token only and is taken after the insert, so a successful call
            // returns at least 1.
            c = db.rawQuery("SELECT COUNT(*) FROM " + tableName + " WHERE token=?", new String[]{token});
            c.moveToFirst();
            count = c.getInt(0);
        } catch (final SQLiteException e) {
            e.printStackTrace();
            Log.e(TAG, "could not add data to table " + table.getName() + ". Re-initializing database.");
            if (null != c) {
                c.close();
            }
            // Nulled so the finally block does not close the cursor a second time.
            c = null;

            // Any SQLite failure discards the whole database, including unsent rows of every
            // token, and the call returns -1.
            mDb.deleteDatabase();
        } finally {
            if (null != c) {
                c.close();
            }
            if (statement != null) {
                statement.close();
            }
        }

        return count;
    }

    /**
     * Removes events with an _id <= last_id from table
     *
     * @param last_id the last id to delete
     * @return the number of rows in the table
     */
    int cleanupEvents(String last_id, String token) {
        final Table table = Table.EVENTS;
        final String tableName = table.getName();

        Cursor c = null;
        int count = DB_UPDATE_ERROR;

        final String selectToken = KEY_TOKEN;
        try {
            final SQLiteDatabase db = mDb.getWritableDatabase();
            final StringBuilder sb = new StringBuilder();
            // last_id is concatenated into the SQL rather than bound. Callers pass the _id string
            // returned by generateDataString.
            sb.append("_id <= ").append(last_id);
            // A null token deletes and counts across all tokens. Otherwise both statements are
            // limited to that token through the same argument array.
            final String[] tokenArgs = null != token ? new String[]{token} : null;
            if (null != token) {
                sb.append(" AND ").append(selectToken).append(" = ?");
            }
            db.delete(tableName, sb.toString(), tokenArgs);

            sb.setLength(0);
            sb.append("SELECT COUNT(*) FROM ").append(table.getName());
            if (null != token) {
                sb.append(" WHERE token=?");
            }
            c = db.rawQuery(sb.toString(), tokenArgs);
            c.moveToFirst();
            count = c.getInt(0);
        } catch (final SQLiteException e) {
            e.printStackTrace();
            Log.e(TAG, "could not clean data from " + table.getName());
            mDb.deleteDatabase();
        } finally {
            if (null != c) {
                c.close();
            }
        }

        return count;
    }

    void cleanupEvents(String token) {
        final Table table = Table.EVENTS;
        final String tableName = table.getName();

        try {
            final SQLiteDatabase db = mDb.getWritableDatabase();
            // String.valueOf turns a null token into the text "null". Rows stored with an empty
            // token are not matched.
            db.delete(tableName, "token = ?", new String[]{String.valueOf(token)});

        } catch (final SQLiteException e) {
            e.printStackTrace();
            Log.e(TAG, "Could not clean records. Re-initializing database.");
            mDb.deleteDatabase();
        }
    }

    /**
     * Removes events created at or before the given time from table
     *
     * @param time the latest creation time to delete, in milliseconds
     */
    void cleanupEvents(long time) {
        final Table table = Table.EVENTS;
        final String tableName = table.getName();

        try {
            final SQLiteDatabase db = mDb.getWritableDatabase();
            // creattime holds System.currentTimeMillis() at insert, so time must be in the same
            // epoch milliseconds.
            final String timeEventsString = "creattime <= " + time;

            db.delete(tableName, timeEventsString, null);

        } catch (final SQLiteException e) {
            e.printStackTrace();
            Log.e(TAG, "Could not clean timed-out records. Re-initializing database.");
            mDb.deleteDatabase();
        }
    }

    /**
     * Reads up to limit records, oldest first, and joins their JSON with newlines.
     * Records whose stored hash does not match their data are skipped.
     *
     * @param token only records of this token are read, or all records if null
     * @param limit the maximum number of records to read
     * @return String[] containing 1. String form of the last id of the records taken
     * 2. the newline-separated JSON data
     * 3. String form of number of records in the data,
     * or null if no id exists
     */

    String[] generateDataString(final String token, final int limit) {
        final Table table = Table.EVENTS;
        final String tableName = table.getName();

        Cursor c = null;
        String data = null;
        String last_id = null;
        int count = 0;
        try {
            final SQLiteDatabase db = mDb.getReadableDatabase();
            final StringBuilder queryBuild = new StringBuilder();
            queryBuild.append("SELECT * FROM ").append(tableName);

            final String selectClause = KEY_TOKEN;
            final String[] tokenArgs = null != token ? new String[]{token} : null;
            if (null != token) {
                queryBuild.append(" WHERE ").append(selectClause).append(" = ?");
            }
            // Rows are ordered by creattime, not _id. The last id returned is that of the final
            // row read in this order.
            queryBuild.append(" ORDER BY ").append(KEY_CREATED_AT).append(" ASC LIMIT ")
                    .append(limit);
            final String queryString = queryBuild.toString();
            final StringBuilder dataBuilder = new StringBuilder();
            c = db.rawQuery(queryString, tokenArgs);
            if (null != c) {
                count = 0;
                while (c.moveToNext()) {
                    // last_id is taken from the final row even if that row fails the hash or JSON
                    // check. Deleting up to it then also removes skipped rows.
                    if (c.isLast()) {
                        last_id = c.getString(c.getColumnIndex("_id"));
                    }
                    try {
                        final String pzJson = c.getString(c.getColumnIndex(KEY_DATA));
                        final String dataHash = c.getString(c.getColumnIndex(KEY_DATA_HASH_CODE));
                        final String currentDataHash = String.valueOf(pzJson.hashCode());
                        // Rows with empty data, an empty hash or a mismatched hash are left out of
                        // data and count, but stay in the table.
                        if (!TextUtils.isEmpty(pzJson) && !TextUtils.isEmpty(dataHash) && dataHash.equals(currentDataHash)) {
                            JSONObject j = new JSONObject(pzJson);
                            dataBuilder.append(j.toString());
                            if (!c.isLast()) {
                                dataBuilder.append("\n");
                            }
                            count++;
                        }
                    } catch (JSONException e) {
                        // Ignore this object
                    }
                }
                data = dataBuilder.toString();
            }
        } catch (final SQLiteException e) {
            e.printStackTrace();
            Log.e(TAG, "Could not pull records out of database " + table.getName());
            last_id = null;
            data = null;
        } finally {
            if (null != c) {
                c.close();
            }

        }

        // A null result means no row was read or the query failed. An array can still carry empty
        // data and a count of 0 if every row was skipped.
        if (null == last_id) {
            return null;
        }

        return new String[]{last_id, data, String.valueOf(count)};
    }
}
