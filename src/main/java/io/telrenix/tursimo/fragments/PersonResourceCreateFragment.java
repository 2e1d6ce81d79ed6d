/*
 * Collects a person from a form into one Resource whose supercategory, category and subcategory
 * are fixed in the constructor. The commerce-camera spinner supplies an optional link, and its
 * selection is kept in commerceCamera. populateResource copies that camera's id and coordinates
 * into the record, or clears all three when none is held. Validation is left to PersonResource,
 * and ResourceCreateFragment calls the overridden hooks and supplies getPhotos.
 */
package io.telrenix.tursimo.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.helpers.StaticMapLocation;
import io.telrenix.tursimo.models.CommerceCamera;
import io.telrenix.tursimo.models.PersonResource;
import io.telrenix.tursimo.models.Resource;
import io.telrenix.tursimo.utilities.FindViewHelper;

import java.util.ArrayList;
import java.util.List;

public class PersonResourceCreateFragment extends ResourceCreateFragment {

    /**
     * Reused across populateResource calls and returned as is by getResource.
     */
    private Resource personResource = new Resource(true);
    private EditText nameInput;
    private EditText occupationInput;
    private EditText phoneInput;
    private EditText companyInput;
    private Spinner commerceCameraInput;
    private EditText emailInput;
    private EditText descriptionInput;
    /**
     * Null until the spinner listener first fires; after that it holds the selected entry,
     * including the placeholder at position 0.
     */
    private CommerceCamera commerceCamera;


    public PersonResourceCreateFragment() {
        personResource.setSupercategory("person");
        personResource.setCategory("Persona");
        // The subcategory is fixed here, unlike the event form, where a spinner picks it.
        personResource.setSubCategory("Persona");
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PhotoGalleryFragment photoGalleryFragment = (PhotoGalleryFragment) getChildFragmentManager()
                .findFragmentById(R.id.fragment_photo_gallery);
        setPhotoGalleryFragment(photoGalleryFragment);

        // Needs commerceCameraInput to be bound by initViews already.
        initCommerceCameraInput(commerceCameraInput);
    }


    @Override
    protected int getLayout() {
        return R.layout.fragment_person_resource_create;
    }

    @Override
    protected void initViews(View viewParent) {
        nameInput = FindViewHelper.findEditText(viewParent, R.id.edit_name);
        occupationInput = (EditText) viewParent.findViewById(R.id.edit_occupation);
        phoneInput = (EditText) viewParent.findViewById(R.id.edit_phone);
        companyInput = (EditText) viewParent.findViewById(R.id.edit_company);
        emailInput = FindViewHelper.findEditText(viewParent, R.id.edit_email);
        commerceCameraInput = FindViewHelper.findSpinner(viewParent, R.id.spinner_commerce_camera);
        descriptionInput = FindViewHelper.findEditText(viewParent, R.id.edit_description);

        // The map is rebuilt only when the frame's top edge moves. Its location is not stored in
        // the record, which takes its coordinates from the commerce camera instead.
        final FrameLayout staticMapView = (FrameLayout) viewParent.findViewById(R.id.frame_static_map);

        if (staticMapView != null) {
            staticMapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top,
                                           int right, int bottom,
                                           int oldLeft, int oldTop,
                                           int oldRight, int oldBottom) {
                    if (oldTop != top) {
                        new StaticMapLocation(staticMapView, getLocation());
                    }
                }
            });
        }
    }

    @Override
    protected void populateResource() {
        personResource.setPhotos(getPhotos());
        personResource.setName(nameInput.getText().toString());
        personResource.setOccupation(occupationInput.getText().toString());
        personResource.setPhone(phoneInput.getText().toString());
        personResource.setCompanyName(companyInput.getText().toString());
        personResource.setEmail(emailInput.getText().toString());
        personResource.setDescription(descriptionInput.getText().toString());

    /*
     The behavior here is as follows:
     1. If spinner doesn't have a value, the id, latitude & longitude are cleared.
     2. If spinner has a value, put its id, latitude & longitude into resource.
    */
        if (commerceCamera != null) {
            // Coordinates come from the camera rather than from getLocation, so the map preview
            // and the saved position can differ.
            personResource.setLongitude(commerceCamera.getLongitude());
            personResource.setLatitude(commerceCamera.getLatitude());
            personResource.setCommerceCameraId(commerceCamera.getId());
        } else {
            personResource.setLatitude(null);
            personResource.setLongitude(null);
            personResource.setCommerceCameraId(null);
        }
    }

    @Override
    protected boolean isTheResourceValid() {
        // Validity rests wholly on PersonResource; unlike the event form, there is no separate
        // spinner check.
        return new PersonResource(personResource).isValid();
    }

    @Override
    protected void indicateRequiredFields() {
        Toast.makeText(getActivity(), R.string.message_missing_required_fields, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    protected Resource getResource() {
        return personResource;
    }

    private void initCommerceCameraInput(Spinner commerceCameraInput) {
        // Position 0 is a placeholder entry with the choose-an-option text, followed by the stored
        // cameras; a null list from getCommerceCamaras leaves only the placeholder.
        List<CommerceCamera> commerceCameras = new ArrayList<>();
        commerceCameras.add(new CommerceCamera().setDefaultText(
                getString(R.string.choose_an_option)));
        List<CommerceCamera> ccs =
                CommerceCamera.getCommerceCamaras(commerceCameraInput.getContext());
        if (ccs != null) {
            commerceCameras.addAll(ccs);
        }

        // ArrayAdapter shows each entry's toString in text1.
        commerceCameraInput.setAdapter(new ArrayAdapter<CommerceCamera>(
                commerceCameraInput.getContext(),
                android.R.layout.simple_spinner_dropdown_item,
                android.R.id.text1, commerceCameras)
        );

        commerceCameraInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner reports its initial selection after layout, so this also fires once
                // for position 0 without any user action.
                commerceCamera = (CommerceCamera) parent.getSelectedItem();
            }

            // Nothing changes here, so commerceCamera keeps its last value.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

}
