/*
 * Wraps a Resource as a person: the constructor tags it with the person supercategory plus the
 * "Persona" category and subcategory, and isValid checks that it is complete.
 */
package io.telrenix.tursimo.models;

import com.google.firebase.database.Exclude;

import io.telrenix.tursimo.utilities.AssertFields;

public class PersonResource {
    public static final String SUPERCATEGORY = "person";

    private final String PERSON_RESOURCES = "persons";

    private Resource resource;


    public PersonResource(Resource resource) {
        this.resource = resource;
        this.resource.setSupercategory(SUPERCATEGORY);
        this.resource.setCategory("Persona");
        this.resource.setSubCategory("Persona");
    }

    @Exclude
    public boolean isValid() {
        // Besides a name, a person needs a company name, both coordinates and at least one photo,
        // but no dates.
        return resource != null &&
                AssertFields.assertNotEmpty(resource.getName()) &&
                AssertFields.assertNotEmpty(resource.getCompanyName()) &&
                resource.getLatitude() != null &&
                resource.getLongitude() != null &&
                resource.getPhotos() != null &&
                resource.getPhotos().size() >= 1;
    }

    public Resource getResource() {
        return resource;
    }
}
