/*
 * An abstract base fragment for resource creation forms. It sets up the layout and the options
 * menu, and runs the send flow from the menu's send action. Subclasses provide the layout, bind
 * views, fill and validate their Resource, and show what is missing. A valid resource gets an
 * owner and a generated Firebase key. Each of its photos is then given its own key and linked to
 * that resource key, and everything is saved. Finally the host activity is closed with a result
 * telling whether the device was online.
 */
package io.telrenix.tursimo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.helpers.FirebaseHelper;
import io.telrenix.tursimo.models.Logger;
import io.telrenix.tursimo.models.Photo;
import io.telrenix.tursimo.models.Resource;
import io.telrenix.tursimo.models.User;
import io.telrenix.tursimo.utilities.LocationUtilities;
import io.telrenix.tursimo.utilities.NetworkStatus;

import java.util.List;

public abstract class ResourceCreateFragment extends Fragment {
    /**
     * Extra key for the boolean returned to the host activity on success.
     */
    public static final String CONNECTED_WHEN_RESOURCE_CREATED = "ResourceCreated:connected";
    public static final int REQUEST_CREATE_RESOURCE = 102;
    private PhotoGalleryFragment photoGalleryFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.addLog("Creando formulario base de creacion de recursos", getClass());
        // initViews runs before the view is returned, so subclass view fields are bound before
        // onViewCreated.
        View rootView = inflater.inflate(getLayout(), container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the send menu would never be inflated and onOptionsItemSelected would not
        // be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_resource_create, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        if (item.getItemId() == R.id.action_send) {
            Logger.addLog("Boton de enviar pulsado", getClass());
            sendToFirebase();
            res = true;
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }
    
    @LayoutRes
    protected abstract int getLayout();

    protected abstract void initViews(View viewParent);

    protected abstract Resource getResource();

    protected abstract void populateResource();

    protected abstract boolean isTheResourceValid();

    protected abstract void indicateRequiredFields();

    /**
     * The order matters: populate first so validation sees the current input, and generate the
     * resource key before the photo loop because each photo stores it as its owner.
     */
    protected void sendToFirebase() {
        Logger.addLog("Obteniendo informacion del recurso", getClass());
        populateResource();
        if (!isTheResourceValid()) {
            Logger.addLog("El recurso no es valido", getClass());
            indicateRequiredFields();
        } else {
            Logger.addLog("El recurso es valido", getClass());
            Resource resource = getResource();
            Logger.addLog("Creado recurso: " + resource.getClass().getSimpleName(),
                    ResourceCreateFragment.class);

            User user = User.getInstance(getActivity());
            resource.setOwner(user.getUID());
            resource.setOwnerUsername(user.getUserName());

            //generate firebase id
            resource.setFirebaseId(FirebaseHelper.getInstance().getDatabse().push().getKey());

            //for each photo save the photo
            for(Photo photo : resource.getPhotos()){
                photo.setPending(true);
                photo.setOwner(resource.getFirebaseId());

                //generate firebase id for images
                photo.setFirebaseId(FirebaseHelper.getInstance().getDatabse().push().getKey());

                Logger.addLog("Guardando foto", ResourceCreateFragment.class);
                photo.save();
                Logger.addLog("Foto guardada", ResourceCreateFragment.class);
            }

            Logger.addLog("Guardando recurso", ResourceCreateFragment.class);
            resource.save();
            Logger.addLog("Recurso guardado", ResourceCreateFragment.class);

            // The flag records whether the device was connected at save time, so the caller can
            // tell the user if the save may only be local for now.
            getActivity().setResult(Activity.RESULT_OK, closureIntent(NetworkStatus.isConnected(getActivity())));
            getActivity().finish();
        }
    }

    @Nullable
    protected List<Photo> getPhotos() {
        // Null when no gallery has been attached, for example before onViewCreated.
        return photoGalleryFragment !=null ?  photoGalleryFragment.getPhotos() : null;
    }

    @Nullable
    protected Location getLocation() {
        Logger.addLog("Leyendo la ultima ubicación conocida", getClass());
        return LocationUtilities.getLastKnownLocation(getActivity());
    }

    protected void setPhotoGalleryFragment(PhotoGalleryFragment photoGalleryFragment) {
        this.photoGalleryFragment = photoGalleryFragment;

        // The photo limit is only applied when the subclass already has a resource; otherwise the
        // gallery keeps its own default.
        if(getResource() != null)
            this.photoGalleryFragment.setMaxPhotos(getResource().getPhotosLimit());
    }

    private Intent closureIntent(boolean connected) {
        Intent intent = new Intent();
        intent.putExtra(CONNECTED_WHEN_RESOURCE_CREATED, connected);
        return intent;
    }
}
