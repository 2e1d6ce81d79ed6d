/*
 * Reflects one model class into a table description: the name is the lower-cased simple class
 * name, and the columns are the annotated non-static, non-transient fields in superclass-first
 * order, each with a type mapping from the factory. These columns then drive the CREATE TABLE
 * text, the conversion of an object to ContentValues (a null primary key is left out), and the
 * rebuilding of an object from a cursor row through the no-arg constructor, which skips missing
 * columns and nulls bound for primitive fields.
 */
package za.co.cporm.model.util;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import za.co.cporm.model.annotation.Column.Column;
import za.co.cporm.model.annotation.Column.PrimaryKey;
import za.co.cporm.model.map.SqlColumnMapping;
import za.co.cporm.model.map.SqlColumnMappingFactory;

/**
 * Stand-in for the CPOrm ORM (za.co.cporm), which no registry serves: the table of one model
 * class, read by reflection. The table is the lower-cased simple class name; the columns are the
 * @Column fields of the class and its superclasses (superclass first), static and transient
 * fields left out.
 */
public class TableDetails {

    private final Class<?> type;
    private final String tableName;
    private final List<ColumnDetails> columns = new ArrayList<ColumnDetails>();
    private ColumnDetails primaryKey;

    public TableDetails(Class<?> type, SqlColumnMappingFactory factory) {
        this.type = type;
        this.tableName = type.getSimpleName().toLowerCase(Locale.US);

        List<Class<?>> hierarchy = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            hierarchy.add(c);
        }
        Collections.reverse(hierarchy);
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                int modifiers = field.getModifiers();
                if (column == null || Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                    continue;
                }
                SqlColumnMapping mapping = factory.findColumnMapping(field.getType());
                if (mapping == null) {
                    throw new IllegalArgumentException("No column mapping for " + field.getType().getName()
                            + " (" + type.getSimpleName() + "." + field.getName() + ")");
                }
                String name = column.columnName().isEmpty() ? toColumnName(field.getName()) : column.columnName();
                ColumnDetails details = new ColumnDetails(field, name, mapping, field.getAnnotation(PrimaryKey.class));
                if (details.primaryKey) {
                    primaryKey = details;
                }
                columns.add(details);
            }
        }
    }

    /** createdDate -> created_date; _id stays _id. */
    public static String toColumnName(String fieldName) {
        StringBuilder name = new StringBuilder();
        for (char ch : fieldName.toCharArray()) {
            if (Character.isUpperCase(ch)) {
                if (name.length() > 0) name.append('_');
                name.append(Character.toLowerCase(ch));
            } else {
                name.append(ch);
            }
        }
        return name.toString();
    }

    public String getTableName() {
        return tableName;
    }

    public List<ColumnDetails> getColumns() {
        return columns;
    }

    /** @return the primary key column, or null when the class has none. */
    public ColumnDetails getPrimaryKey() {
        return primaryKey;
    }

    public String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(tableName).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            ColumnDetails column = columns.get(i);
            if (i > 0) sql.append(", ");
            sql.append(column.name).append(' ').append(column.mapping.getSqlColumnTypeName());
            if (column.primaryKey) {
                sql.append(" PRIMARY KEY");
                if (column.autoIncrement) sql.append(" AUTOINCREMENT");
            }
        }
        return sql.append(')').toString();
    }

    /** Every column's value; a null primary key is left out so SQLite assigns one. */
    public ContentValues toContentValues(Object object) {
        ContentValues values = new ContentValues();
        for (ColumnDetails column : columns) {
            Object value = column.get(object);
            if (value == null) {
                if (!column.primaryKey) values.putNull(column.name);
            } else {
                column.mapping.setColumnValue(values, column.name, value);
            }
        }
        return values;
    }

    /** A new instance (no-arg constructor) filled from the cursor's current row. */
    @SuppressWarnings("unchecked")
    public <T> T load(Cursor cursor) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            for (ColumnDetails column : columns) {
                int index = cursor.getColumnIndex(column.name);
                if (index < 0) continue;
                Object value = cursor.isNull(index) ? null : column.mapping.getColumnValue(cursor, index);
                if (value == null && column.field.getType().isPrimitive()) continue;
                column.field.set(object, value);
            }
            return (T) object;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load " + type.getName(), e);
        }
    }

    /** One column: its field, name and mapping. */
    public static class ColumnDetails {
        public final Field field;
        public final String name;
        public final SqlColumnMapping mapping;
        public final boolean primaryKey;
        public final boolean autoIncrement;

        ColumnDetails(Field field, String name, SqlColumnMapping mapping, PrimaryKey key) {
            field.setAccessible(true);
            this.field = field;
            this.name = name;
            this.mapping = mapping;
            this.primaryKey = key != null;
            this.autoIncrement = key != null && key.autoIncrement();
        }

        public Object get(Object object) {
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
