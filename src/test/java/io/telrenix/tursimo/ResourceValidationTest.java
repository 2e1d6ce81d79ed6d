/*
 * Checks isValid on the three resource wrappers, starting from one fully filled Resource and
 * removing a single value at a time. check builds a fresh Resource for each wrapper, so one case's
 * change cannot leak into another. For each change it states whether the physical, person and
 * event forms accept the result.
 */
package io.telrenix.tursimo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.telrenix.tursimo.models.EventResource;
import io.telrenix.tursimo.models.PersonResource;
import io.telrenix.tursimo.models.Photo;
import io.telrenix.tursimo.models.PhysicalResource;
import io.telrenix.tursimo.models.Resource;

import java.util.Collections;
import java.util.Date;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;

/**
 * What the create forms require before saving: a name, coordinates and a photo for every kind;
 * also a company for a person and both dates for an event.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceValidationTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void eachRequiredValueIsNeeded() {
        // {physical, person, event} accepted without this change?
        check(r -> { }, true, true, true);
        // A name made only of a space counts as missing for every kind.
        check(r -> r.setName(" "), false, false, false);
        check(r -> r.setLatitude(null), false, false, false);
        check(r -> r.setLongitude(null), false, false, false);
        check(r -> r.setPhotos(null), false, false, false);
        // An empty company fails only the person form, and a missing start or end date fails only
        // the event form.
        check(r -> r.setCompanyName(""), true, false, true);
        check(r -> r.setStartDate(null), true, true, false);
        check(r -> r.setEndDate(null), true, true, false);
    }

    private static void check(Consumer<Resource> change, boolean physical, boolean person, boolean event) {
        assertEquals(physical, new PhysicalResource(complete(change)).isValid());
        assertEquals(person, new PersonResource(complete(change)).isValid());
        assertEquals(event, new EventResource(complete(change)).isValid());
    }

    /**
     * Sets every value that any of the three forms requires before the change runs, so the
     * unchanged case passes all three.
     */
    private static Resource complete(Consumer<Resource> change) {
        Resource resource = new Resource(true);
        resource.setName("Casa de Campo");
        resource.setLatitude(18.41);
        resource.setLongitude(-68.95);
        resource.setPhotos(Collections.singletonList(new Photo("casa.jpeg")));
        resource.setCompanyName("Central Romana");
        resource.setStartDate(new Date());
        resource.setEndDate(new Date());
        change.accept(resource);
        return resource;
    }
}
