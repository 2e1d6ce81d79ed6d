/*
 * Checks SubcategoryHelper against fixed Spanish data: the ordered category array, the option list
 * for each category, and the mapping from a stored subcategory string to a short-label string
 * resource. The second test takes every value that CategoriesHelper can store for each category
 * and checks that each one maps to a real label. Lookups are exact string matches, so the edge
 * cases at the end pin down what falls through to short_unknown.
 */
package io.telrenix.tursimo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.telrenix.tursimo.helpers.CategoriesHelper;
import io.telrenix.tursimo.helpers.SubcategoryHelper;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/**
 * The subcategories of each category (the groups of the subcategory lists, the pickers of the
 * creation forms) and the short label of a stored subcategory (the nearby list, the detail screen).
 */
@RunWith(RobolectricTestRunner.class)
public class SubcategoryHelperTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test because Robolectric keeps the database tree and statics from one
        // test to the next.
        TestSupport.reset();
    }

    @Test
    public void subcategoriesOfEachCategory() {
        SubcategoryHelper helper = new SubcategoryHelper(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("Atracciones", "Compras", "Alojamiento", "Restaurantes y Noche",
                "Servicios", "Eventos", "Emergencia", "Persona"), Arrays.asList(SubcategoryHelper.categories()));
        assertEquals(Arrays.asList("Elige una opción", "Hotel", "Resort", "Cama y desayuno", "Hostal",
                "Alquiler", "Otros"), helper.subCategoriesFor("Alojamiento"));
        assertEquals(Arrays.asList("Elige una opción", "Música", "Arte y Cultura", "Deportes",
                "Industria y Comercio", "Congresos y Convenciones", "Gastronomía", "Teatro", "Fiestas",
                "Conciertos", "Otros"), helper.subCategoriesFor("Eventos"));
        // A known category with no subcategories gives an empty list, but a name that is not a
        // category gives null, so callers must check for both.
        assertEquals(0, helper.subCategoriesFor("Persona").size());
        assertNull(helper.subCategoriesFor("Playas"));
        // Each call hands out a list of its own, which SubcategoryListActivity changes.
        helper.subCategoriesFor("Compras").remove(0);
        // The removal above must not reach this call; if one shared list were handed out, index 0
        // would now be the first real option instead of the prompt.
        assertEquals("Elige una opción", helper.subCategoriesFor("Compras").get(0));
    }

    @Test
    public void everyStoredSubcategoryHasAShortLabel() {
        for (String category : SubcategoryHelper.categories()) {
            List<String> values = Arrays.asList(CategoriesHelper.subcategoryValuesFromCategory(category));
            // Skips the first value of each array; Math.min keeps an empty array from asking for
            // subList(1, 0), which would throw, and gives subList(0, 0) instead.
            for (String value : values.subList(Math.min(1, values.size()), values.size())) {
                int label = SubcategoryHelper.shortForSubcategory(value);
                // The value is the assertion message, so a failure names the subcategory that has
                // no label.
                assertNotEquals(value, R.string.short_unknown, label);
            }
        }
        assertEquals(R.string.short_beaches, SubcategoryHelper.shortForSubcategory("Playas"));
        assertEquals(R.string.short_fast_food, SubcategoryHelper.shortForSubcategory("Comida Rápida"));
        // Matching is exact: a missing accent, a lowercase first letter, an empty string or null
        // all give short_unknown rather than throwing.
        assertEquals(R.string.short_unknown, SubcategoryHelper.shortForSubcategory("Comida Rapida"));
        assertEquals(R.string.short_unknown, SubcategoryHelper.shortForSubcategory("playas"));
        assertEquals(R.string.short_unknown, SubcategoryHelper.shortForSubcategory(""));
        assertEquals(R.string.short_unknown, SubcategoryHelper.shortForSubcategory(null));
    }
}
