/*
 * Checks ResourceListActivity opened for the Persona category in Santiago. It must list only the
 * persons of that province, in the order asserted, and a tap must open the detail screen for the
 * tapped person. Persons are saved through the person helper. A place in the same province is also
 * seeded, to show that other categories are left out.
 */
package io.telrenix.tursimo;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.telrenix.tursimo.activities.DetailResourceActivity;
import io.telrenix.tursimo.activities.ResourceListActivity;
import io.telrenix.tursimo.models.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The persons of one province.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonListJobTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void listsThePersonsOfTheProvince() {
        Context context = RuntimeEnvironment.getApplication();
        // Two persons are in Santiago. The one in Puerto Plata must not appear.
        person("Ana Guia", "Santiago");
        person("Luis Chef", "Santiago");
        person("Pedro Guia", "Puerto Plata");
        // A Santiago place of another category, which must also be absent from the expected list.
        TestSupport.place("Monumento", "Santiago", "Atracciones", "Atracciones y cultura", 19.45, -70.69);

        ResourceListActivity activity = Robolectric.buildActivity(ResourceListActivity.class,
                ResourceListActivity.createIntent(context, "Persona", "Santiago")).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_name))
                    .getText().toString());
        }
        assertEquals(Arrays.asList("Ana Guia", "Luis Chef"), names);

        // Position 1 is Luis Chef, and the detail intent carries the tapped Resource as a
        // serializable extra.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailResourceActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Luis Chef", ((Resource) detail.getSerializableExtra(
                "DetailResourceActivity:extra_resource")).getName());
    }

    /**
     * Saves a person resource with the given name and province at one fixed point. The Firebase id
     * is built from the name with spaces replaced, so "Ana Guia" gives "fb-Ana-Guia" and each
     * person gets a different id.
     */
    private static void person(String name, String province) {
        Resource person = new Resource();
        person.setSupercategory("person");
        person.setCategory("Persona");
        person.setName(name);
        person.setCompanyName("Tours " + name);
        person.setProvince(province);
        person.setLatitude(19.45);
        person.setLongitude(-70.69);
        person.setFirebaseId("fb-" + name.replace(' ', '-'));
        person.save();
    }
}
