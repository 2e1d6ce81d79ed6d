/*
 * Walks every category from SubcategoryHelper and compares CategoriesHelper's value array with the
 * label list for it, row by row.
 */
package io.telrenix.tursimo;

import android.content.Context;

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

/**
 * The stored subcategory values line up with the labels shown for them: the subcategory pickers
 * store values[row + 1] for a tapped label, and the subcategory lists query the
 * stored value by the label.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoriesHelperTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void subcategoryValuesLineUpWithTheirLabels() {
        Context context = RuntimeEnvironment.getApplication();
        SubcategoryHelper labels = new SubcategoryHelper(context);
        for (String category : SubcategoryHelper.categories()) {
            String[] values = CategoriesHelper.subcategoryValuesFromCategory(category);
            List<String> shown = labels.subCategoriesFor(category);
            // The person category has neither values nor labels, so there is no placeholder row to
            // check.
            if (category.equals(SubcategoryHelper.CATEGORY_PERSON)) {
                assertEquals(0, values.length);
                assertEquals(0, shown.size());
                continue;
            }
            // Same length, with row 0 as the placeholder: an empty value and the choose-an-option
            // label.
            assertEquals(category, shown.size(), values.length);
            assertEquals(category, "", values[0]);
            assertEquals(category, context.getString(R.string.choose_an_option), shown.get(0));
            // Past the placeholder, values and labels must match text for text, so each stored
            // value equals its shown label.
            assertEquals(category, shown.subList(1, shown.size()),
                    Arrays.asList(values).subList(1, values.length));
        }
        // A subcategory name such as Playas is not a category and gives an empty array.
        assertEquals(0, CategoriesHelper.subcategoryValuesFromCategory("Playas").length);
    }
}
