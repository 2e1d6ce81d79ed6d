package za.co.cporm.model;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import za.co.cporm.model.map.SqlColumnMappingFactory;
import za.co.cporm.model.util.TableDetails;
import za.co.cporm.provider.CPOrmContentProvider;

/**
 * Stand-in for the CPOrm ORM (za.co.cporm), which no registry serves: the entry point. Model
 * objects are written through the ContentResolver to {@link CPOrmContentProvider}, whose
 * authority is read from the manifest. The configuration and mapping factory classes are named
 * by the CPORM_CONFIG and CPORM_MAPPING_FACTORY application meta-data.
 */
public final class CPOrm {

    public static final String META_CONFIG = "CPORM_CONFIG";
    public static final String META_MAPPING_FACTORY = "CPORM_MAPPING_FACTORY";
    /** Query parameter of every change notification: INSERT, UPDATE or DELETE. */
    public static final String CHANGE_TYPE = "CPORM_CHANGE_TYPE";

    private static Context applicationContext;
    private static String authority;
    private static SqlColumnMappingFactory mappingFactory;
    private static final Map<Class<?>, TableDetails> tables = new HashMap<Class<?>, TableDetails>();

    private CPOrm() {
    }

    /** Reads the authority and mapping factory again; call it from Application.onCreate. */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            ProviderInfo info = app.getPackageManager()
                    .getProviderInfo(new ComponentName(app, CPOrmContentProvider.class), 0);
            authority = info.authority.split(";")[0];
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("CPOrmContentProvider is not declared in the manifest", e);
        }
        mappingFactory = readMappingFactory(app);
        applicationContext = app;
        tables.clear();
    }

    public static synchronized Context getApplicationContext() {
        if (applicationContext == null) {
            throw new IllegalStateException("CPOrm.initialize(Context) has not been called");
        }
        return applicationContext;
    }

    /** @return the id of the new row. */
    public static Long insert(Context context, Object object) {
        TableDetails table = tableDetails(object.getClass());
        Uri uri = context.getContentResolver().insert(tableUri(table.getTableName()),
                table.toContentValues(object));
        return uri == null ? null : ContentUris.parseId(uri);
    }

    /** Updates the row with the object's primary key. @return the number of rows changed. */
    public static int update(Context context, Object object) {
        TableDetails table = tableDetails(object.getClass());
        TableDetails.ColumnDetails key = table.getPrimaryKey();
        ContentValues values = table.toContentValues(object);
        values.remove(key.name);
        return context.getContentResolver().update(tableUri(table.getTableName()), values,
                key.name + " = ?", new String[]{String.valueOf(key.get(object))});
    }

    /** Deletes every row of the class's table. */
    public static void deleteAll(Class<?> type) {
        getApplicationContext().getContentResolver()
                .delete(tableUri(tableDetails(type).getTableName()), null, null);
    }

    // Plumbing shared with Select, CPOrmLoader and the provider.

    public static synchronized SqlColumnMappingFactory getMappingFactory() {
        getApplicationContext();
        return mappingFactory;
    }

    public static synchronized TableDetails tableDetails(Class<?> type) {
        TableDetails table = tables.get(type);
        if (table == null) {
            table = new TableDetails(type, getMappingFactory());
            tables.put(type, table);
        }
        return table;
    }

    /** content://authority/table */
    public static synchronized Uri tableUri(String table) {
        getApplicationContext();
        return new Uri.Builder().scheme("content").authority(authority).appendPath(table).build();
    }

    public static CPOrmConfiguration readConfiguration(Context context) {
        String name = readMetaData(context, META_CONFIG);
        if (name == null) {
            throw new IllegalStateException("Missing <meta-data android:name=\"" + META_CONFIG + "\">");
        }
        return (CPOrmConfiguration) newInstance(context, name);
    }

    public static SqlColumnMappingFactory readMappingFactory(Context context) {
        String name = readMetaData(context, META_MAPPING_FACTORY);
        return name == null ? new SqlColumnMappingFactory() : (SqlColumnMappingFactory) newInstance(context, name);
    }

    private static String readMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Context context, String className) {
        try {
            return Class.forName(className, true, context.getClassLoader()).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }
}
