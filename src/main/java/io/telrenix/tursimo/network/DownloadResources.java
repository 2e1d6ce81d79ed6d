/*
 * Refreshes the local Resource and Photo tables from the Firebase "resources" node while a
 * non-cancelable progress dialog is shown. downloadResources starts a single-value read with this
 * object as its listener. onDataChange then wipes both tables and, on a background thread, writes
 * every received resource and its embedded photos; done() closes the dialog and notifies the
 * listener. A failed read goes to onCancelled instead. The count field is shared between done()
 * and downloadPhotos, which raises it once per pending read so that the finish callback fires only
 * after the last read answers.
 */
package io.telrenix.tursimo.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.helpers.FirebaseHelper;
import io.telrenix.tursimo.models.Logger;
import io.telrenix.tursimo.models.Photo;
import io.telrenix.tursimo.models.Resource;
import io.telrenix.tursimo.utilities.Utilities;

import za.co.cporm.model.CPOrm;

public class DownloadResources implements ValueEventListener {
    private Context context;
    private ProgressDialog progressDialog;
    private OnDownloadResourcesListener listener;
    /**
     * Number of outstanding reads, which done() lowers, finishing at zero or below. For the single
     * resources read it goes from 0 to -1, which still finishes.
     */
    private int count = 0;

    public DownloadResources(@NonNull Context context, @Nullable OnDownloadResourcesListener listener){
        this.context = context;
        this.listener = listener;
    }

    private void clearDatabase(){
        CPOrm.deleteAll(Resource.class);
        CPOrm.deleteAll(Photo.class);
    }

    public void downloadResources(String province){
        Logger.addLog("Descargando recursos",DownloadResources.class);
        // Local Resource and Photo rows are deleted only once the read has answered, so a failed
        // read leaves them.
        getProgressDialog().show();
        // The query reads the whole resources node, ordered by each child's province value. It
        // answers once, through onDataChange or onCancelled.
        FirebaseHelper.getInstance().getDatabse().child("resources").orderByChild("province")
                .addListenerForSingleValueEvent(this);
    }

    private ProgressDialog getProgressDialog(){
        if(progressDialog == null ){
            progressDialog = createDialog();
        }
        return progressDialog;
    }

    private ProgressDialog createDialog(){
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage(context.getString(R.string.message_downloading_resources));
        // Not cancelable, so only done() or onCancelled closes it.
        pd.setCancelable(false);
        return pd;
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... voids) {
                // Both tables are emptied first, so the loop rebuilds them entirely from the
                // snapshot.
                clearDatabase();
                for(DataSnapshot ds : dataSnapshot.getChildren()){
                    Resource r = ds.getValue(Resource.class);
                    // A local row with the same Firebase key keeps its id, so save() updates that
                    // row; otherwise the key is stored as the new row's Firebase id.
                    Resource db = Resource.findByFirebaseId(ds.getKey());
                    if (db != null){
                        r.setId(db.getId());
                    } else {
                        r.setFirebaseId(ds.getKey());
                    }

                    r.save();

                    if(r.getPhotos() != null){
                        for(Photo photo : r.getPhotos()){
                            // Each photo's Firebase path is derived from its owning resource's
                            // province, municipality, category and name.
                            photo.setFirebasePath(
                                    r.getProvince(),
                                    r.getMunicipality(),
                                    r.getCategory(),
                                    r.getName());

                            photo.save();
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the UI thread after all rows are written, so the dialog closes only once
                // the tables are filled.
                done();
            }
        }.execute();
    }



    @Override
    public void onCancelled(DatabaseError databaseError) {
        Utilities.createDialog(context, databaseError.getMessage());
        getProgressDialog().dismiss();
        if(listener != null){
            listener.onDownloadFailed();
        }
    }

    private void downloadPhotos(){
        // Each local resource raises count before its read is registered, and replies arrive later
        // on the main thread. With three resources count reaches 3, and the third completion
        // brings it back to 0.
        for(Resource resource : Resource.allResources()){
            count++;
            DatabaseReference ref = FirebaseHelper.getInstance().getDatabse().child("photos");
            ref.orderByChild("owner").equalTo(resource.getFirebaseId());

            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {
                    new AsyncTask<Void, Void, Void>(){
                        @Override
                        protected void onProgressUpdate(Void... values) {
                            done();
                        }

                        @Override
                        protected Void doInBackground(Void... voids) {
                            if(dataSnapshot.getChildren().iterator().hasNext()) {

                                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                    Photo photo = ds.getValue(Photo.class);

                                    // Photos already stored under the same Firebase id are
                                    // skipped; new ones are saved as not pending.
                                    if(Photo.findByFirebaseId(photo.getFirebaseId()) == null) {
                                        photo.setPending(false);
                                        photo.save();
                                    }
                                }
                                // publishProgress reaches onProgressUpdate on the UI thread, which
                                // calls done() for this resource whether or not any photos came
                                // back.
                                publishProgress();
                            } else {
                                publishProgress();
                            }
                            return null;
                        }
                    }.execute();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A failed photo read is only logged and still counts as finished, so the
                    // remaining reads can bring the count to zero.
                    Logger.addLog(databaseError.getMessage(), DownloadResources.class);
                    done();
                }
            });
        }
    }

    private void done(){
        count--;
        if(count <= 0) {
            if(listener != null){
                listener.onDownloadFinished();
            }
            getProgressDialog().dismiss();
        }
    }

    public interface OnDownloadResourcesListener{
        void onDownloadFailed();
        void onDownloadFinished();
    }
}
