/*
 * Pushes locally pending Resource and Photo records to Firebase in two phases, resources first and
 * then photo files, and stops the service when both are done or the network is gone. The static
 * flags postingResources and postingPhotos mark which phase is running, while count,
 * countPhotoFiles and hold count the callbacks still outstanding. Each asynchronous callback
 * (database write, storage upload, geocoding reply or geocoding error) lowers its counter and
 * calls stop(). stop() then moves from the resource phase to postPhotos, or ends the service, once
 * the counters for the current phase reach zero. Work starts from the constructor, and isSyncing
 * reads the flags from outside.
 */
package io.telrenix.tursimo.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.helpers.FirebaseHelper;
import io.telrenix.tursimo.models.Logger;
import io.telrenix.tursimo.models.Photo;
import io.telrenix.tursimo.models.Resource;
import io.telrenix.tursimo.network.ClientUsage;
import io.telrenix.tursimo.network.GoogleGeocodingResponse;
import io.telrenix.tursimo.notifications.SyncingNotification;
import io.telrenix.tursimo.utilities.NetworkStatus;

import java.io.File;
import java.util.List;
import java.util.Locale;

import za.co.cporm.model.CPOrm;

public class PostService extends Service
{
    /**
     * Static so isSyncing() can read it without an instance; true from the start of postResources
     * until stop() hands over to photos or a forced stop clears it.
     */
    private static boolean postingResources = false;
    /**
     * True while photo files are being uploaded; cleared by stop() when uploads and holds reach
     * zero, or by a forced stop.
     */
    private static boolean postingPhotos = false;
    /**
     * Database writes started by postResource or postPhoto whose completion listener has not yet
     * run; the resource phase cannot end while it is above zero.
     */
    int count = 0;
    /**
     * Storage uploads started by postPhotoFile that have not yet reported success or failure; the
     * photo phase waits for it to reach zero.
     */
    private int countPhotoFiles = 0;
    /**
     * The geocoding requests still outstanding, so stop() will not end the resource phase before
     * those resources have been posted.
     */
    int hold = 0;

    /**
     * Runs when a geocoding request fails, so that resource keeps no province, is not written to
     * the database and stays pending.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            Toast.makeText(CPOrm.getApplicationContext(), "Server error", Toast.LENGTH_SHORT).show();
            Logger.addLog(String.format(Locale.US, "%s", error.getMessage()), PostService.class);
            // Releases this request's hold so the next stop() can leave the resource phase even
            // though the geocoded resource was never posted.
            hold--;
            stop();
        }
    };

    /**
     * Called by Firebase after a resource write. The written key is the last segment of the
     * reference's URL, so a reference ending in "/resources/r42" yields "r42", which is looked up
     * locally and marked as no longer pending.
     */
    private DatabaseReference.CompletionListener onCompleteSetResource = new DatabaseReference.CompletionListener()
    {
        @Override
        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference)
        {
            if (databaseError == null) {
                Logger.addLog("Conexion sin error", getClass());
                String[] segments = databaseReference.toString().split("/");
                String firebaseId = segments[segments.length-1];
                Logger.addLog("Recurso enviado: "+firebaseId, getClass());
                Resource resource = Resource.findByFirebaseId(firebaseId);
                if (resource == null) return;
                Logger.addLog("Nombre del recurso enviado: " + resource.getName(), getClass());
                resource.setPending(false);
                resource.save();
            } else {
                // A failed write leaves the resource pending locally; count is still lowered below
                // so the phase can end.
                Logger.addLog("Error Firebase: " + databaseError.getMessage(), PostService.class);
            }

            // Lowered on both success and error, pairing with the increment in postResource; the
            // notification shows the new total before stop() checks whether the phase is over.
            count--;
            notifyResources();
            stop();
        }
    };

    /**
     * Works like the resource listener, but for records written under "photos/"; a failed write is
     * not logged and leaves the photo pending.
     */
    private DatabaseReference.CompletionListener onCompleteSetPhoto = new DatabaseReference.CompletionListener()
    {
        @Override
        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference)
        {
            if (databaseError == null) {
                String[] segments = databaseReference.toString().split("/");
                String firebaseId = segments[segments.length-1];
                Photo photo = Photo.findByFirebaseId(firebaseId);
                if (photo == null) return;
                photo.setPending(false);
                photo.save();
            }

            count--;
            stop();
        }
    };

    /**
     * Sync begins as soon as the service object is built. Pending resources go first, photos are
     * started here only when no resource is pending, and with nothing pending the service stops.
     */
    public PostService()
    {
        postingResources = false;
        postingPhotos = false;
        Logger.addLog("Iniciado Servicio", PostService.class);
        if (!postingResources && Resource.selectPending().queryAsCount() > 0) {
            Logger.addLog("Existen recursos pendientes", getClass());
            postResources();
        } else if (!postingPhotos && Photo.selectPending().queryAsCount() > 0) {
            Logger.addLog("Solo existen fotos pendientes", getClass());
            postPhotos();
        } else {
            Logger.addLog("No existen pendientes", getClass());
            // Both flags were cleared above, so the argument is true and the stop is forced.
            stop(true && !postingResources && !postingPhotos);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) { return null; }

    /**
     * A pending resource without a province or latitude is sent to geocoding first and posted from
     * the reply; every other one is written directly. The flag is set before any write, so
     * callbacks that call stop() see the resource phase.
     */
    private synchronized void postResources() {
        List<Resource> resources = Resource.resourcesPending();
        Logger.addLog(String.format(Locale.US, "%d recursos pendientes", resources.size()), getClass());
        if (resources.isEmpty()) return;
        postingResources = true;

        for (Resource resource : resources) {
            resource.getPhotos(true);

            if (resource.getProvince() == null || resource.getLatitude() == null) {
                Logger.addLog("Recurso sin provincia y/o municipio", getClass());
                requestProvinceAndMunicipality(resource);
                continue;
            }

            postResource(resource);
        }
    }

    /**
     * Uploads the file of each pending photo whose owning resource is found locally and already
     * has a province and municipality; other photos are skipped and remain pending. With no
     * pending photos the service is stopped by force at once.
     */
    private synchronized void postPhotos() {
        List<Photo> photos = Photo.photosPending();
        Logger.addLog("Fotos pendiente: " + String.valueOf(photos.size()), PostService.class);
        if (photos.isEmpty()) {
            Logger.addLog("No hay fotos pendientes", PostService.class);
            Logger.addLog("Puede que aqui deba intentar para el PostService", PostService.class);
            stop(true);
            return;
        }
        postingPhotos = true;

        for (Photo photo : photos) {
            if (photo.getPending()) {
                Logger.addLog("Enviando: " + photo.getFirebaseId(), PostService.class);
                Resource resource = Resource.findByFirebaseId(photo.getOwner());
                if (resource == null || resource.getProvince() == null || resource.getMunicipality() == null) continue;
                // The storage path is built once from the owner's province, municipality, category
                // and name, then saved so later runs reuse it.
                if (photo.getFirebasePath() == null || photo.getFirebasePath().isEmpty()) {
                    Logger.addLog("Creando path para guardar foto en firebase", PostService.class);
                    photo.setFirebasePath(
                            resource.getProvince(),
                            resource.getMunicipality(),
                            resource.getCategory(),
                            resource.getName()
                    );
                    photo.setPending(true);
                    photo.save();
                }
                Logger.addLog("Preparando para enviar info de la foto y archivo", PostService.class);
                postPhotoFile(photo);
            }
        }
        // Ends the phase when every photo was skipped; started uploads are counted by now.
        stop();
    }

    /**
     * When offline, the whole service is stopped by force, so resources not yet written stay
     * pending. When online, the write is counted and the notification shows the new total.
     */
    private void postResource(Resource resource) {
        if (NetworkStatus.isConnected(CPOrm.getApplicationContext())) {
            Logger.addLog("Enviando recurso", PostService.class);
            DatabaseReference ref = FirebaseHelper.getInstance().getDatabse().
                    child(resource.getNode() + "/" + resource.getFirebaseId());
            ref.setValue(resource, onCompleteSetResource);
            count++;
            notifyResources();
        } else {
            Logger.addLog("Paro por falta de conexión", PostService.class);
            stop(true);
        }
    }

    /**
     * Writes the photo record under "photos/<firebaseId>" and counts it in count;
     * onCompleteSetPhoto lowers it again.
     */
    private void postPhoto(Photo photo) {
        if (NetworkStatus.isConnected(CPOrm.getApplicationContext())) {
            Logger.addLog("Enviando foto", PostService.class);
            DatabaseReference ref = FirebaseHelper.getInstance().getDatabse().
                    child("photos/" + photo.getFirebaseId());
            ref.setValue(photo, onCompleteSetPhoto);
            count++;
        } else {
            Logger.addLog("Paro por falta de conexión", PostService.class);
            stop(true);
        }
    }

    /**
     * A photo whose local file is missing is skipped without being counted, so it stays pending
     * and does not hold the phase open. An existing file is uploaded to the images storage node
     * under the photo's name.
     */
    private void postPhotoFile(final Photo photo) {
        File file = photo.openFile();
        if (file == null || !file.exists())
        {
            Logger.addLog("Archivo no existe.", PostService.class);
            return;
        }
        Logger.addLog("Preparando para enviar archivo", PostService.class);
        StorageReference ref = FirebaseHelper.getInstance().getImages().child(
                String.format(Locale.US, "%s", photo.getName())
        );
        UploadTask uploadTask = ref.putFile(Uri.fromFile(file));
        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>()
        {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot)
            {
                // Only a successful upload clears the pending mark. A failure lowers the counter
                // so the phase can end, but leaves the photo pending.
                photo.setPending(false);
                photo.save();
                countPhotoFiles--;
                stop();
            }
        });

        uploadTask.addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                countPhotoFiles--;
                stop();
            }
        });
        // Counted after both listeners are attached; each of those listeners lowers it once when
        // the upload finishes.
        countPhotoFiles++;
    }

    /**
     * With force, both phases end and the service stops whatever is outstanding. Otherwise the
     * current phase ends only when none of its work is outstanding. For example, two resource
     * writes give count 2: the first callback brings it to 1 and stop() only logs, while the
     * second brings it to 0 and postPhotos starts. With neither flag set, nothing happens.
     */
    private void stop(boolean force) {
        Logger.addLog("Parando servicio de manera forzada: " + String.valueOf(force), PostService.class);
        if (force) {
            Logger.addLog("Paro forzado", PostService.class);
            postingResources = false;
            postingPhotos = false;
            stopSelf();
            return;
        }

        if (postingResources) {
            Logger.addLog("Intento por terminar el envio de recursos", PostService.class);
            if (count <= 0 && hold <= 0) {
                Logger.addLog("Fin de envio de recrusos. Preparando para envio de fotos", PostService.class);
                postingResources = false;
                postPhotos();
            } else Logger.addLog("Aun recursos pendiente", PostService.class);
        } else if (postingPhotos) {
            Logger.addLog("Intento de paro por terminar envio de fotos", PostService.class);
            if (countPhotoFiles <= 0 && hold <= 0) {
                Logger.addLog("Fin de envio de fotos.", PostService.class);
                postingPhotos = false;
                stopSelf();
            } else Logger.addLog("Aun fotos pendientes", PostService.class);
        }
    }

    private void stop() {
        stop(false);
    }

    /**
     * The same application context is passed for both context arguments; the reply goes to a
     * listener bound to this resource, and failures go to errorListener.
     */
    private void requestProvinceAndMunicipality(Resource resource) {
        Logger.addLog("Solicitando provincia y municipio", PostService.class);
        ClientUsage.getLocationInfo(
                CPOrm.getApplicationContext(),
                CPOrm.getApplicationContext(),
                resource.getLatitude(),
                resource.getLongitude(),
                createGeocodingListener(resource),
                errorListener
        );
    }

    /**
     * Returns a listener for this resource. On an "OK" reply that has a municipality, it copies
     * the province and municipality into the resource, writes the resource and saves it locally.
     * On any other reply it only releases its hold and calls stop(), leaving the resource pending.
     */
    private Response.Listener<GoogleGeocodingResponse> createGeocodingListener(final Resource resource) {
        // hold is raised when the listener is created, which is before the request is sent, so
        // stop() cannot slip in between.
        hold++;
        return new Response.Listener<GoogleGeocodingResponse>()
        {
            @Override
            public void onResponse(GoogleGeocodingResponse response)
            {
                Logger.addLog("Respuesta de la solicitud de provincia y municipio", PostService.class);
                if (response.getStatus() != null && response.getStatus().equals("OK"))
                {
                    Logger.addLog("Solicitud exitosa", PostService.class);
                    if (response.getMunicipality() == null || response.getMunicipality().isEmpty()) {
                        hold--;
                        stop();
                        return;
                    }
                    Logger.addLog("Resultado de provincia y municipio encontrados", PostService.class);
                    resource.setMunicipality(response.getMunicipality());
                    resource.setProvince(response.getProvince());
                    Logger.addLog("Enviando recursos, ahora con municipio y provincia", PostService.class);
                    // postResource increments count before hold is lowered below, so stop() still
                    // sees work outstanding.
                    postResource(resource);
                    // Saved locally so the geocoded province and municipality are kept.
                    resource.save();
                    hold--;
                } else {
                    hold--;
                    Logger.addLog("GEOCODE falló" + resource.getLongitude() + " : " + resource.getLatitude(), PostService.class);
                    stop();
                }
            }
        };
    }

    /**
     * Shows the number of writes and uploads still outstanding; the last argument tells the
     * notification whether that total is zero.
     */
    private void notifyResources() {
        SyncingNotification.notifyAction(
                CPOrm.getApplicationContext(),
                sendingResourcesMessage(
                        CPOrm.getApplicationContext(), count + countPhotoFiles),
                SyncingNotification.resourceNotificationID, (count + countPhotoFiles) ==  0);
    }

    /**
     * A positive amount is put into the count string, so 3 outstanding items give that string
     * formatted with 3; zero or less gives the synced message.
     */
    private String sendingResourcesMessage(Context context, int amount) {
        return amount > 0 ?
                String.format(Locale.US,
                        context.getString(R.string.sending_resources_count), amount) :
                getString(R.string.resources_synced);
    }

    /**
     * True while either phase is running; the flags are static, so this works without a service
     * instance.
     */
    public static boolean isSyncing() {
        return postingPhotos || postingResources;
    }
}
