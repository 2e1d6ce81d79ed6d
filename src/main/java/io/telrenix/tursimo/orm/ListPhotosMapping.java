/*
 * Stores List fields as blobs using Java serialization: toSqlType and setColumnValue write an
 * ObjectOutputStream's bytes, and getColumnValue reads them back from a cursor. A list holding
 * objects that aren't Serializable fails to serialize. Failures in either direction are logged and
 * give null instead of throwing. The Bundle read returns null and the Bundle write does nothing.
 */
package io.telrenix.tursimo.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import za.co.cporm.model.map.SqlColumnMapping;

public class ListPhotosMapping implements SqlColumnMapping {

    @Override
    public Class<?> getJavaType() {
        return List.class;
    }

    @Override
    public String getSqlColumnTypeName() {
        return "List";
    }

    @Override
    public Object toSqlType(Object object) {
        ByteArrayOutputStream baoStream = null;
        ObjectOutputStream objStream = null;
        try {
            baoStream = new ByteArrayOutputStream();
            objStream = new ObjectOutputStream(baoStream);
            objStream.writeObject(object);
            // Flushing pushes the object stream's buffered data into baoStream before its bytes
            // are copied, or the array could come out short.
            objStream.flush();
            return baoStream.toByteArray();
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "Failed to serialize object for storage", e);
        } finally {
            closeStreams(baoStream, objStream);
        }
        return null;
    }

    @Override
    public Object getColumnValue(Cursor cursor, int cursorColumnIndex) {
        // A null blob, as from a NULL column, makes ByteArrayInputStream throw a
        // NullPointerException, which the broad catch turns into a null result.
        byte[] mapBytes = cursor.getBlob(cursorColumnIndex);
        ByteArrayInputStream biStream = null;
        ObjectInputStream objStream = null;
        try {
            biStream = new ByteArrayInputStream(mapBytes);
            objStream = new ObjectInputStream(biStream);
            return objStream.readObject();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Failed to deserialize object", e);
        } finally {
            closeStreams(biStream, objStream);
        }
        return null;
    }

    @Override
    public Object getColumnValue(Bundle bundle, String columnName) {
        return null;
    }

    @Override
    public void setColumnValue(ContentValues values, String columnName, Object columnValue) {
        // If serialization failed, null is put for this column.
        values.put(columnName, (byte[]) toSqlType(columnValue));
    }

    @Override
    public void setBundleValue(Bundle bundle, String columnName, Cursor cursor, int cursorColumnIndex) {

    }

    /**
     * Closes each non-null stream in argument order. The first IOException ends the loop and is
     * only logged.
     */
    private void closeStreams(Closeable ... streams) {
        try {
            for (Closeable stream : streams) {
                if(stream != null) stream.close();
            }
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "Failed to close streams");
        }
    }
}
