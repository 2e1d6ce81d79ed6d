package za.co.cporm.model.map;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import java.util.Date;

/**
 * Stand-in for the CPOrm ORM (za.co.cporm), which no registry serves: finds the mapping for a
 * field type. Built in: String (TEXT), Long/long and Integer/int (INTEGER), Double/double (REAL),
 * Boolean/boolean (INTEGER 0/1) and Date (INTEGER epoch millis). The app may subclass this and
 * name the subclass in the CPORM_MAPPING_FACTORY application meta-data.
 */
public class SqlColumnMappingFactory {

    private static final SqlColumnMapping[] DEFAULTS = {
            new BasicMapping(String.class, "TEXT"),
            new BasicMapping(Long.class, "INTEGER"),
            new BasicMapping(Integer.class, "INTEGER"),
            new BasicMapping(Double.class, "REAL"),
            new BasicMapping(Boolean.class, "INTEGER"),
            new BasicMapping(Date.class, "INTEGER")
    };

    /**
     * @return the mapping for the type, or null when none fits.
     */
    public SqlColumnMapping findColumnMapping(Class<?> fieldType) {
        Class<?> type = boxed(fieldType);
        for (SqlColumnMapping mapping : DEFAULTS) {
            if (mapping.getJavaType().isAssignableFrom(type)) {
                return mapping;
            }
        }
        return null;
    }

    private static Class<?> boxed(Class<?> type) {
        if (type == long.class) return Long.class;
        if (type == int.class) return Integer.class;
        if (type == double.class) return Double.class;
        if (type == boolean.class) return Boolean.class;
        return type;
    }

    /** One built-in type; the Java type picks the conversion. */
    private static class BasicMapping implements SqlColumnMapping {
        private final Class<?> javaType;
        private final String sqlType;

        BasicMapping(Class<?> javaType, String sqlType) {
            this.javaType = javaType;
            this.sqlType = sqlType;
        }

        @Override
        public Class<?> getJavaType() {
            return javaType;
        }

        @Override
        public String getSqlColumnTypeName() {
            return sqlType;
        }

        @Override
        public Object toSqlType(Object object) {
            if (object instanceof Boolean) return ((Boolean) object) ? 1 : 0;
            if (object instanceof Date) return ((Date) object).getTime();
            return object;
        }

        @Override
        public Object getColumnValue(Cursor cursor, int index) {
            if (javaType == String.class) return cursor.getString(index);
            if (javaType == Long.class) return cursor.getLong(index);
            if (javaType == Integer.class) return cursor.getInt(index);
            if (javaType == Double.class) return cursor.getDouble(index);
            if (javaType == Boolean.class) return cursor.getInt(index) != 0;
            return new Date(cursor.getLong(index));
        }

        @Override
        public Object getColumnValue(Bundle bundle, String columnName) {
            Object value = bundle.get(columnName);
            if (value == null) return null;
            if (javaType == Boolean.class && value instanceof Number) {
                return ((Number) value).intValue() != 0;
            }
            if (javaType == Date.class && value instanceof Number) {
                return new Date(((Number) value).longValue());
            }
            return value;
        }

        @Override
        public void setColumnValue(ContentValues values, String columnName, Object columnValue) {
            Object value = toSqlType(columnValue);
            if (value == null) values.putNull(columnName);
            else if (value instanceof String) values.put(columnName, (String) value);
            else if (value instanceof Long) values.put(columnName, (Long) value);
            else if (value instanceof Integer) values.put(columnName, (Integer) value);
            else values.put(columnName, (Double) value);
        }

        @Override
        public void setBundleValue(Bundle bundle, String columnName, Cursor cursor, int index) {
            if (cursor.isNull(index)) bundle.putString(columnName, null);
            else if (javaType == String.class) bundle.putString(columnName, cursor.getString(index));
            else if (javaType == Double.class) bundle.putDouble(columnName, cursor.getDouble(index));
            else if (javaType == Integer.class) bundle.putInt(columnName, cursor.getInt(index));
            else if (javaType == Boolean.class) bundle.putBoolean(columnName, cursor.getInt(index) != 0);
            else bundle.putLong(columnName, cursor.getLong(index));
        }
    }
}
