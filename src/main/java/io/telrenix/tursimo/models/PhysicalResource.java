/*
 * Wraps a Resource as a physical place; it tags only the supercategory and leaves the category to
 * the caller, and isValid checks that it is complete.
 */
package io.telrenix.tursimo.models;

import com.google.firebase.database.Exclude;

import io.telrenix.tursimo.utilities.AssertFields;

public class PhysicalResource {
    public static final String SUPER_CATEGORY = "physical";

    /**
     * transient keeps this constant out of Java and Gson serialization.
     */
    public final transient String PHYSICAL_RESOURCES = "physicals";

    private Resource resource;

    public PhysicalResource(Resource resource) {
        this.resource = resource;
        this.resource.setSupercategory(SUPER_CATEGORY);
    }

    @Exclude
    public boolean isValid() {
        // A valid physical resource needs a non-empty name, both coordinates and at least one
        // photo.
        return  resource != null &&
                resource.getName() != null &&
                !resource.getName().isEmpty() &&
                AssertFields.assertNotEmpty(resource.getName()) &&
                resource.getLatitude() != null &&
                resource.getLongitude() != null &&
                resource.getPhotos() != null &&
                resource.getPhotos().size() >= 1;
    }

    public Resource getResource() {
        return resource;
    }

}
