package za.co.cporm.model.query;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import za.co.cporm.model.CPOrm;
import za.co.cporm.model.map.SqlColumnMapping;
import za.co.cporm.model.util.TableDetails;

/**
 * Stand-in for the CPOrm ORM (za.co.cporm), which no registry serves: a query on one model
 * table, run through the ContentResolver. Conditions are joined with AND; values are converted
 * with the column mappings (true -> 1, a Date -> millis) and passed as ? arguments.
 */
public class Select<T> {

    /** Query parameter carrying the row limit to the provider. */
    public static final String LIMIT = "limit";

    private final Class<T> type;
    private final List<String> conditions = new ArrayList<String>();
    private final List<String> arguments = new ArrayList<String>();
    private final List<String> includes = new ArrayList<String>();
    private final List<String> sorts = new ArrayList<String>();
    private Integer limit;

    private Select(Class<T> type) {
        this.type = type;
    }

    public static <T> Select<T> from(Class<T> type) {
        return new Select<T>(type);
    }

    public Select<T> whereEquals(String column, Object value) {
        return equal(column, value);
    }

    /** Conditions are always joined with AND; this only reads well in a chain. */
    public Select<T> and() {
        return this;
    }

    public Select<T> equal(String column, Object value) {
        if (value == null) {
            conditions.add(column + " IS NULL");
        } else {
            conditions.add(column + " = ?");
            arguments.add(toSqlArgument(value));
        }
        return this;
    }

    /** column IN (the subquery's included column, or its _id, of its matching rows). */
    public Select<T> in(String column, Select<?> subquery) {
        StringBuilder sql = new StringBuilder(column).append(" IN (SELECT ")
                .append(subquery.includes.isEmpty() ? "_id" : TextUtils.join(", ", subquery.includes))
                .append(" FROM ").append(subquery.tableName());
        if (!subquery.conditions.isEmpty()) {
            sql.append(" WHERE ").append(subquery.getWhereClause());
        }
        conditions.add(sql.append(')').toString());
        arguments.addAll(subquery.arguments);
        return this;
    }

    /** Restricts the returned columns (the column a subquery returns). */
    public Select<T> include(String column) {
        includes.add(column);
        return this;
    }

    public Select<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Select<T> sortAsc(String column) {
        sorts.add(column + " ASC");
        return this;
    }

    public Select<T> sortDesc(String column) {
        sorts.add(column + " DESC");
        return this;
    }

    public List<T> queryAsList() {
        return query(limit);
    }

    public int queryAsCount() {
        Cursor cursor = CPOrm.getApplicationContext().getContentResolver().query(
                contentUri(null), new String[]{"COUNT(*)"}, getWhereClause(), getWhereArgs(), null);
        if (cursor == null) return 0;
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** @return the first matching row, or null when none. */
    public T first() {
        List<T> rows = query(1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    // What CPOrmLoader hands to its CursorLoader.

    public Uri getContentUri() {
        return contentUri(limit);
    }

    public String[] getProjection() {
        return includes.isEmpty() ? null : includes.toArray(new String[includes.size()]);
    }

    public String getWhereClause() {
        return conditions.isEmpty() ? null : TextUtils.join(" AND ", conditions);
    }

    public String[] getWhereArgs() {
        return arguments.isEmpty() ? null : arguments.toArray(new String[arguments.size()]);
    }

    public String getSortOrder() {
        return sorts.isEmpty() ? null : TextUtils.join(", ", sorts);
    }

    private List<T> query(Integer rowLimit) {
        TableDetails table = CPOrm.tableDetails(type);
        List<T> rows = new ArrayList<T>();
        Cursor cursor = CPOrm.getApplicationContext().getContentResolver().query(
                contentUri(rowLimit), getProjection(), getWhereClause(), getWhereArgs(), getSortOrder());
        if (cursor == null) return rows;
        try {
            while (cursor.moveToNext()) {
                rows.add(table.<T>load(cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    private String tableName() {
        return CPOrm.tableDetails(type).getTableName();
    }

    private Uri contentUri(Integer rowLimit) {
        Uri uri = CPOrm.tableUri(tableName());
        return rowLimit == null ? uri
                : uri.buildUpon().appendQueryParameter(LIMIT, String.valueOf(rowLimit)).build();
    }

    private static String toSqlArgument(Object value) {
        SqlColumnMapping mapping = CPOrm.getMappingFactory().findColumnMapping(value.getClass());
        Object sqlValue = mapping == null ? value : mapping.toSqlType(value);
        return String.valueOf(sqlValue);
    }
}
