package za.co.cporm.model.map;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

/**
 * Stand-in for the CPOrm ORM (za.co.cporm), which no registry serves: converts one Java field
 * type to and from its SQL column value.
 */
public interface SqlColumnMapping {

    Class<?> getJavaType();

    /** The type written in CREATE TABLE. */
    String getSqlColumnTypeName();

    /** The value as stored in SQL (also used for where-clause arguments). */
    Object toSqlType(Object object);

    /** Reads a non-null column value back as the Java type. */
    Object getColumnValue(Cursor cursor, int cursorColumnIndex);

    Object getColumnValue(Bundle bundle, String columnName);

    void setColumnValue(ContentValues values, String columnName, Object columnValue);

    void setBundleValue(Bundle bundle, String columnName, Cursor cursor, int cursorColumnIndex);
}
