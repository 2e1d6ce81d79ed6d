/*
 * Provides one shared holder for the Firebase Realtime Database root, the Storage "images" folder
 * and the Auth instance, and downloads a photo's image by looking up its stored record.
 * downloadPhotoFile chains three steps: it makes a local target file, runs a single-value query on
 * "photos" by firebaseId, then runs an asynchronous Storage download from the path in the matched
 * record. It reports the outcome through PhotoDownloadListener.
 */
package io.telrenix.tursimo.helpers;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import io.telrenix.tursimo.fragments.PhotoGalleryFragment;
import io.telrenix.tursimo.models.Logger;
import io.telrenix.tursimo.models.Photo;

import java.io.File;

/**
 * Helper para obtener la referencia de la instancia de firebase
 */
public class FirebaseHelper {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static FirebaseHelper firebaseHelper;

    private DatabaseReference database;

    private StorageReference images;

    private FirebaseAuth auth;

    private FirebaseHelper() {
        database = FirebaseDatabase.getInstance().getReference();
        // Every image path used by downloadPhotoFile is relative to this "images" folder.
        images = FirebaseStorage.getInstance().getReference().child("images");
        auth = FirebaseAuth.getInstance();
    }

    public static FirebaseHelper getInstance() {
        if (firebaseHelper == null) {
            firebaseHelper = new FirebaseHelper();
        }
        return firebaseHelper;
    }

    /**
     * Returns FirebaseAuth.getInstance() directly instead of the auth field, so it works without
     * creating the helper.
     */
    public static FirebaseAuth getAuth() {
        return FirebaseAuth.getInstance();
    }

    public DatabaseReference getDatabse() {
        return database;
    }

    public StorageReference getImages() {
        return images;
    }

    /**
     * Finds the record under "photos" by firebaseId, then downloads images/<firebasePath>/<name>
     * into a local file named after photo.getName(). The listener is called only when the download
     * succeeds or fails, or the query is cancelled. It is not called when the local file cannot be
     * made, no record matches, or the path is null.
     */
    public static void downloadPhotoFile(Photo photo, @NonNull final PhotoDownloadListener listener) {
        // The local name is the photo's own name; a null or empty name gets a random one from
        // createImageFile.
        final File file = FileManager.createImageFile(photo.getName());
        if (file != null) {
            // A single-value listener reads the matching records once and then stops listening.
            FirebaseHelper.getInstance().getDatabse().child("photos").orderByChild("firebaseId").equalTo(photo.getFirebaseId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Only the first matching record is used when several share the same
                    // firebaseId.
                    if (dataSnapshot.getChildren().iterator().hasNext()) {
                        DataSnapshot firstMatch = dataSnapshot.getChildren().iterator().next();
                        Photo storedPhoto = firstMatch.getValue(Photo.class);
                        if (storedPhoto.getFirebasePath() != null) {
                            // The Storage path joins the stored record's path and name:
                            // firebasePath "u1" with name "p.jpeg" fetches images/u1/p.jpeg into
                            // the local file.
                            FirebaseHelper.getInstance().getImages().child(storedPhoto.getFirebasePath() + "/" + storedPhoto.getName()).getFile(file)
                                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                        @Override
                                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                            listener.onSuccess(file);
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    e.printStackTrace();
                                    // Logged with PhotoGalleryFragment as the source class.
                                    Logger.addLog(e.getMessage(), PhotoGalleryFragment.class);
                                    listener.onFail(e);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    listener.onFail(new Exception(databaseError.getMessage()));
                }
            });
        }
    }

    /**
     * For each download, at most one of these methods is called, and in some cases neither is, as
     * described on downloadPhotoFile.
     */
    public interface PhotoDownloadListener {
        void onSuccess(File file);

        void onFail(Exception e);
    }
}
