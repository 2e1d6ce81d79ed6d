/*
 * Wraps a Resource as an event: the constructor tags it with the event supercategory and the
 * "Eventos" category, and isValid decides whether it is complete.
 */
package io.telrenix.tursimo.models;

import com.google.firebase.database.Exclude;

import io.telrenix.tursimo.utilities.AssertFields;

public class EventResource {
    public static final String SUPER_CATEGORY = "event";

    private final String EVENT_RESOURCES = "events";

    private Resource resource;

    public EventResource(Resource resource) {
        this.resource = resource;
        // Changes the passed Resource itself, so the caller's object carries these tags, and a
        // null resource fails here.
        this.resource.setSupercategory(SUPER_CATEGORY);
        this.resource.setCategory("Eventos");
    }


    @Exclude
    public boolean isValid() {
        // Requires a name and category, both coordinates, both start and end dates, and at least
        // one photo.
        return AssertFields.assertNotEmpty(resource.getName()) &&
                AssertFields.assertNotEmpty(resource.getCategory()) &&
                resource.getLongitude() != null &&
                resource.getLatitude() != null &&
                resource.getStartDate() != null &&
                resource.getEndDate() != null &&
                resource.getPhotos() != null &&
                resource.getPhotos().size() >= 1;
    }



    @Exclude
    public boolean hasPhone() {
        return false;
    }

    public Resource getResource() {
        return resource;
    }
}
