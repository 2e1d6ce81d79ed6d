/*
 * Keeps a local log table through CPOrm. addLog builds an entry holding the message, the caller's
 * simple class name and the device model and SDK values, then saves it at once. fetchLogger reads
 * back the newest entries, and toString renders each one as a single bracketed line.
 */
package io.telrenix.tursimo.models;

import android.os.Build;
import android.support.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import za.co.cporm.model.CPDefaultRecord;
import za.co.cporm.model.annotation.Column.Column;
import za.co.cporm.model.annotation.Table;
import za.co.cporm.model.query.Select;

@Table
public class Logger extends CPDefaultRecord {

    @Column(required = false)
    private Date createdDate = new Date();

    @Column(required = false)
    private String message = "";

    @Column(required = false)
    private String className = "";

    /**
     * Build values are captured for each entry, so a log shows which device and SDK produced it.
     */
    @Column(required = false)
    private String deviceModel = Build.MODEL;

    @Column(required = false)
    private String versionCodeName = Build.VERSION.CODENAME;

    @Column(required = false)
    private Integer versionInt = Build.VERSION.SDK_INT;

    public Logger() {
    }

    private Logger(@NonNull final String message, @NonNull final Class<?> clazz) {
        this.createdDate = Calendar.getInstance().getTime();
        this.message = message;
        this.className = clazz.getSimpleName();
    }

    public static void addLog(@NonNull final String message, @NonNull final Class<?> clazz) {
        new Logger(message, clazz).save();
    }

    public static final List<Logger> fetchLogger() {
        // Sorts newest first before the limit applies, so the most recent 500 entries come back.
        return Select.from(Logger.class)
                .limit(500)
                .sortDesc(Contract.CREATED_DATE)
                .queryAsList();
    }

    @Override
    public String toString() {
        // Output is <date,sdkInt,codename,model,class,message>; Locale.US keeps digits and
        // formatting the same whatever the device language.
        return String.format(Locale.US, "<%s,%s,%s,%s,%s,%s>",
                formattedDate(), versionInt, versionCodeName, deviceModel, className, message);
    }

    private String formattedDate() {
        // Creates a new formatter on each call, since SimpleDateFormat instances are not
        // thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(createdDate);
    }

    public static class Contract {
        /**
         * Column names as stored in the table, used by queries such as the sort in fetchLogger.
         */
        public static final String ID = "_id";
        public static final String CREATED_DATE = "created_date";
        public static final String MESSAGE = "message";
        public static final String CLASS_NAME = "class_name";
        public static final String DEVICE_MODEL = "device_model";
        public static final String VERSION_CODE_NAME = "version_code_name";
        public static final String VERSION_INT = "version_int";
    }

}
