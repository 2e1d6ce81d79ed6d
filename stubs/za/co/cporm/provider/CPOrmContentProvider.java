/*
 * Serves query, insert, update and delete on SQLite tables named by the first URI path segment,
 * and rejects names that are not in the configured model list. The database helper is built lazily
 * on first call from the configuration and mapping factory; it creates every table, drops and
 * recreates them on any version change, and closes the helper of any earlier provider instance.
 * Writes notify the table URI tagged with a change-type parameter, while queries watch the plain
 * table URI and honour a limit parameter.
 */
package za.co.cporm.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import za.co.cporm.model.CPOrm;
import za.co.cporm.model.CPOrmConfiguration;
import za.co.cporm.model.map.SqlColumnMappingFactory;
import za.co.cporm.model.query.Select;
import za.co.cporm.model.util.TableDetails;

/**
 * Stand-in for the CPOrm ORM (za.co.cporm), which no registry serves: the provider over the one
 * SQLite database the configuration names. URIs are content://authority/table (optionally with
 * ?limit=n on queries). Every insert, update and delete notifies
 * content://authority/table?CPORM_CHANGE_TYPE=INSERT|UPDATE|DELETE.
 */
public class CPOrmContentProvider extends ContentProvider {

    private static final String TAG = "CPOrm";

    /** The helper of the provider created before this one, closed when a new one opens. */
    private static DatabaseHelper previousHelper;

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        // The database is opened on first use: on a device providers start before Application.onCreate.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        log("query", table, selection);
        Cursor cursor = helper().getReadableDatabase().query(table, projection, selection, selectionArgs,
                null, null, sortOrder, uri.getQueryParameter(Select.LIMIT));
        cursor.setNotificationUri(getContext().getContentResolver(), tableUri(uri));
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        log("insert", table, null);
        long id = helper().getWritableDatabase().insertOrThrow(table, null, values);
        notifyChange(uri, "INSERT");
        return ContentUris.withAppendedId(tableUri(uri), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        log("update", table, selection);
        int count = helper().getWritableDatabase().update(table, values, selection, selectionArgs);
        notifyChange(uri, "UPDATE");
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        log("delete", table, selection);
        int count = helper().getWritableDatabase().delete(table, selection, selectionArgs);
        notifyChange(uri, "DELETE");
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + uri.getAuthority() + "." + table(uri);
    }

    private synchronized DatabaseHelper helper() {
        if (helper == null) {
            synchronized (CPOrmContentProvider.class) {
                // Only tests create a second provider in one process; the old one's database is done.
                if (previousHelper != null) previousHelper.close();
                helper = new DatabaseHelper(getContext());
                previousHelper = helper;
            }
        }
        return helper;
    }

    /** The table the URI names; only configured tables are accepted. */
    private String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String table = segments.isEmpty() ? null : segments.get(0);
        if (!helper().tableNames.contains(table)) {
            throw new IllegalArgumentException("Unknown table in " + uri);
        }
        return table;
    }

    private static Uri tableUri(Uri uri) {
        return new Uri.Builder().scheme("content").authority(uri.getAuthority())
                .appendPath(uri.getPathSegments().get(0)).build();
    }

    private void notifyChange(Uri uri, String changeType) {
        Uri changeUri = tableUri(uri).buildUpon().appendQueryParameter(CPOrm.CHANGE_TYPE, changeType).build();
        getContext().getContentResolver().notifyChange(changeUri, null);
    }

    private void log(String operation, String table, String selection) {
        if (helper().logQueries) {
            Log.d(TAG, operation + " " + table + (selection == null ? "" : " WHERE " + selection));
        }
    }

    /** Creates the configured tables; a new version drops and recreates them. */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        final List<TableDetails> tables = new ArrayList<TableDetails>();
        final List<String> tableNames = new ArrayList<String>();
        final boolean logQueries;

        DatabaseHelper(Context context) {
            this(context, CPOrm.readConfiguration(context), CPOrm.readMappingFactory(context));
        }

        private DatabaseHelper(Context context, CPOrmConfiguration config, SqlColumnMappingFactory factory) {
            super(context, config.getDatabaseName(), null, config.getDatabaseVersion());
            for (Class<?> type : config.getDataModelObjects()) {
                TableDetails table = new TableDetails(type, factory);
                tables.add(table);
                tableNames.add(table.getTableName());
            }
            logQueries = config.isQueryLoggingEnabled();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (TableDetails table : tables) {
                db.execSQL(table.createTableSql());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (String table : tableNames) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }
    }
}
