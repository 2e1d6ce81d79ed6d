/*
 * Creates, names, reads and deletes files in a "turismo_rd" folder under the app's private files
 * directory, which it reaches through the application context held by CPOrm. It also stores and
 * decodes JPEG bitmaps in that folder. The write and read helpers print their failures and report
 * them as false or null.
 */
package io.telrenix.tursimo.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import za.co.cporm.model.CPOrm;

public class FileManager {

    /**
     * The authority CameraLauncher passes to FileProvider.getUriForFile.
     */
    public static final String FILE_PROVIDER = "io.telrenix.tourism.file_provider";
    public static final String MIME_PNG = "image/png";
    public static final String MIME_JPEG = "image/jpeg";
    public static final String DIR_NAME = "turismo_rd";
    public static final String EXT_JPEG = "jpeg";

    // escribe un contenido vacío en el archivo
    public static boolean saveFile(File file) {
        // Writing an empty array creates the file, or truncates an existing one to zero length;
        // any exception gives false.
        boolean saved = false;
        try {
            FileOutputStream output = new FileOutputStream(file);
            byte[] bytes = {};
            output.write(bytes);
            output.close();

            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * Only builds the File object; the file itself is not created, and the folder's mkdir result
     * is not checked here.
     */
    public static File createFile(@NonNull String path) throws IOException {
        File directory = new File(CPOrm.getApplicationContext().getFilesDir(), DIR_NAME);
        if (!directory.exists()) {
            directory.mkdir();
        }
        return new File(directory, path);
    }

    @Nullable
    public static File createImageFile(Context context) {
        // The context is not used; the empty name makes the overload generate a random one.
        return createImageFile("");
    }

    /**
     * Returns null only when the folder is missing and cannot be made. A null or empty filename
     * becomes "trd_<random UUID>.jpeg", so each such call gets a distinct name. Nothing is written
     * to disk.
     */
    public static File createImageFile(String filename) {

        File directory = new File(CPOrm.getApplicationContext().getFilesDir(), DIR_NAME);
        boolean dirExist = directory.exists();
        if (!dirExist) {
            dirExist = directory.mkdir();
        }

        File imageFile = null;
        if (dirExist) {
            if (filename == null || filename.isEmpty()) {
                filename = String.format("trd_%s.%s", UUID.randomUUID(), EXT_JPEG);
            }
            imageFile = new File(directory, filename);
        }

        return imageFile;
    }

    /**
     * Returns false both when the file does not exist and when deletion fails.
     */
    public static boolean deleteFile(@NonNull String filePath) {
        boolean isDeleted = false;
        File file = new File(filePath);
        if (file.exists()) {
            isDeleted = file.delete();
        }
        return isDeleted;
    }

    /**
     * Returns the text after the last slash: "a/b/c.jpeg" gives "c.jpeg", a path without slashes
     * comes back whole, and "a/b/" gives "b" because split drops trailing empty strings.
     */
    public static String getFileName(@NonNull String filePath) {
        String[] pathArray = filePath.split("/");
        return pathArray[pathArray.length - 1];
    }

    /**
     * filePath is resolved inside the folder through createFile, not used as an absolute path.
     * Quality 100 is the highest JPEG setting.
     */
    public static boolean storeBitmap(@NonNull Bitmap bitmap, @NonNull String filePath) {
        boolean saved = false;
        try {
            File file = createFile(filePath);
            FileOutputStream fos = new FileOutputStream(file.getPath());
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            saved = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return saved;
    }

    @Nullable
    public static Bitmap readBitmapFromFile(String filename) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        File file = FileManager.createImageFile(filename);
        if (file != null) {
            String filePath = file.getPath();
            bitmap = BitmapFactory.decodeFile(filePath, options);
        }
        return bitmap;
    }

    @Nullable
    public static Bitmap loadBitmap(@NonNull File file) {
        Bitmap bitmap = null;
        try {
            FileInputStream fs = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fs);
            fs.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return bitmap;
    }
}
