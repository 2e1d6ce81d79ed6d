/*
 * Stores photo records in a local CPOrm table and pulls their image files from Firebase Storage.
 * Static queries find photos waiting to be synced through the inherited pending column, or look
 * them up by owner, by Firebase id, or by the province of the Resource that owns them, where a
 * photo's owner holds that Resource's firebase_id. Local files are resolved from the photo name
 * through FileManager. downloadPhotoFile fills such a file from the Storage images reference and
 * reports the outcome through DownloadCallbacks and the log table.
 */
package io.telrenix.tursimo.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.Exclude;
import com.google.firebase.storage.FileDownloadTask;

import io.telrenix.tursimo.helpers.FileManager;
import io.telrenix.tursimo.helpers.FirebaseHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

import za.co.cporm.model.annotation.Column.Column;
import za.co.cporm.model.annotation.Table;
import za.co.cporm.model.query.Select;

@Table
public class Photo extends BaseModel {

    private final String PHOTO = "photos";

    @Column(required = false)
    private String name;

    @Column(required = false)
    private String resourceId;

    @Column(required = false)
    private String firebaseId;

    @Column(required = false)
    private String firebasePath;

    public Photo() {
    }

    public Photo(String name) {
        this.name = name;
    }

    @Exclude
    public static boolean anyPhotoForSync() {
        // Runs a count in the query instead of loading the rows.
        return Select.from(Photo.class)
                .whereEquals(Contract.COL_PENDING, true)
                .queryAsCount() > 0;
    }

    public static Select<Photo> selectPending() {
        // Returns the query before it runs, so callers can add a limit or sorting first.
        return Select.from(Photo.class)
                .whereEquals(Contract.COL_PENDING, true);
    }

    public static List<Photo> photosPending() {
        return selectPending().queryAsList();
    }

    /**
     * Get all the {@link Photo} from the resource.
     *
     * @param owner the owner of the photos.
     * @return List of {@link Photo} available for the owner provided.
     */
    public static List<Photo> photosFromOwner(String owner) {
        // Ascending creation order puts the owner's oldest photo first.
        return Select.from(Photo.class)
                .whereEquals(Contract.COL_OWNER, owner)
                .sortAsc(Contract.COL_CREATED_DATE)
                .queryAsList();
    }

    public void setFirebasePath(@Nullable final String province, @Nullable final String municipality,
                                @Nullable final String category, final String resourceName) {
        this.firebasePath = resourceName;
    }

    public String getFirebasePath() {
        return firebasePath;
    }

    @Nullable
    public static Photo findByFirebaseId(String firebaseId) {
        // Returns the first match, or null when no row has this Firebase id.
        return Select.from(Photo.class)
                .whereEquals(Contract.COL_FIREBASE_ID, firebaseId).first();
    }

    /**
     * Will return the amount of photos that belong to a province.
     *
     * @param province that Resource has set on {@link Resource#getProvince()}
     * @return the amount of photos for this province.
     */
    @Exclude
    public static int countPhotosByProvince(@NonNull final String province) {
        Select photosSelect = Select.from(Photo.class);
        // This subquery picks the firebase_id of every Resource in the province, and the photo
        // query then keeps rows whose owner is in that set. For example, a photo owned by "r1" is
        // counted when resource r1 has that province.
        Select resourceSelect = Select.from(Resource.class)
                .whereEquals("province", province)
                .include("firebase_id");

        photosSelect
                .and()
                .in(Contract.COL_OWNER, resourceSelect);

        // Counts in the database without building Photo objects.
        return photosSelect.queryAsCount();
    }

    /**
     * Returns A list of photos with the owner in the same province.
     *
     * @param province the province where the owner is located.
     * @return a list of Photos.
     */
    @Exclude
    public static List<Photo> photosByProvince(@NonNull final String province) {
        // Same owner-in-subquery filter as countPhotosByProvince, but returns the rows themselves.
        Select<Photo> photosSelect = Select.from(Photo.class);
        Select resourceSelect = Select.from(Resource.class)
                .whereEquals("province", province)
                .include("firebase_id");

        photosSelect
                .and()
                .in(Contract.COL_OWNER, resourceSelect);

        return photosSelect.queryAsList();
    }

    /**
     * Returns the file from storage.
     *
     * @return The {@link File} for the Photo or null if it has no name, or an exception was thrown.
     */
    @Nullable
    public File openFile() {
        if (name != null) {
            // FileManager maps the stored name to a file name before the file is resolved.
            String fileName = FileManager.getFileName(name);
            try {
                return FileManager.createFile(fileName);
            } catch (IOException ioe) {
                // The IOException is printed and swallowed, and the method falls through to return
                // null.
                ioe.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Will tell you if the file of the photo exists.
     *
     * @return a true condition if the file exists.
     */
    public boolean fileExists() {
        File file = openFile();
        // A null file, whether from a missing name or an IOException, counts as not existing.
        return file != null && file.exists();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setFirebasePath(String firebasePath) {
        this.firebasePath = firebasePath;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    @Exclude
    @Override
    public String getNode() {
        return null;
    }

    @Exclude
    @Override
    public boolean isValid() {
        return false;
    }

    public static void downloadPhotoFile(final Photo photo, final DownloadCallbacks callbacks) {
        // When no local file can be created, no download starts and neither callback runs.
        final File file = FileManager.createImageFile(photo.getName());
        if (file != null) {
            // The Storage object is looked up by the photo name under the images reference.
            FirebaseHelper.getInstance().getImages().child(photo.getName())
                    .getFile(file)
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            // Logs before notifying, so the entry is saved even if the callback
                            // throws.
                            Logger.addLog("Foto descargada", Photo.class);
                            callbacks.success(photo, file);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            e.printStackTrace();
                            // Each failure is logged locally with its message before the caller is
                            // told.
                            Logger.addLog(e.getMessage(), Photo.class);
                            callbacks.failed(photo, e);
                        }
                    });
        }
    }

    /**
     * A started download ends in either success or failed. Both receive the photo, so one listener
     * can serve many downloads.
     */
    public interface DownloadCallbacks {
        void success(Photo photo, File file);

        void failed(Photo photo, Exception e);
    }

    public static class Contract {
        /**
         * Column names used by the static queries; owner, pending and created_date map to fields
         * inherited from BaseModel.
         */
        public static final String COL_FIREBASE_ID = "firebase_id";
        public static final String COL_OWNER = "owner";
        public static final String COL_PENDING = "pending";
        public static final String COL_RESOURCE_ID = "resource_id";
        public static final String COL_CREATED_DATE = "created_date";
    }

}
