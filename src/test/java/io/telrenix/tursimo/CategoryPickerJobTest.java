/*
 * Runs CategorySelectionActivity through two list taps and checks the result it finishes with;
 * choose is reused by the create-place test to fill its category.
 */
package io.telrenix.tursimo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.telrenix.tursimo.activities.CategorySelectionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CategorySelectionActivity, a category then one of its subcategories.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryPickerJobTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void categoryThenSubcategoryComesBackAsResult() {
        // Built and set up with no intent extras.
        CategorySelectionActivity picker =
                Robolectric.buildActivity(CategorySelectionActivity.class).setup().get();
        // Row 5 is Eventos; its second shown row is the third value (the placeholder is hidden).
        choose(picker, 5, 1);

        // For Eventos each label extra equals its value extra, so both pairs hold the same text.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Eventos", result.getStringExtra(CategorySelectionActivity.RESULT_CATEGORY));
        assertEquals("Eventos", result.getStringExtra(CategorySelectionActivity.RESULT_CATEGORY_VALUE));
        assertEquals("Arte y Cultura", result.getStringExtra(CategorySelectionActivity.RESULT_SUBCATEGORY));
        assertEquals("Arte y Cultura", result.getStringExtra(CategorySelectionActivity.RESULT_SUBCATEGORY_VALUE));
    }

    /**
     * Taps the category row, then the subcategory row, as a user does.
     */
    static void choose(CategorySelectionActivity picker, int categoryRow, int subcategoryRow) {
        // The second tap lands in the subcategory list that the first tap put in place, so the
        // order is fixed.
        tapRow(picker, categoryRow);
        tapRow(picker, subcategoryRow);
    }

    private static void tapRow(CategorySelectionActivity picker, int row) {
        // Idling first commits any pending fragment change, so R.id.frame holds the list for this
        // step.
        shadowOf(Looper.getMainLooper()).idle();
        ListFragment list = (ListFragment) picker.getSupportFragmentManager().findFragmentById(R.id.frame);
        // performItemClick reports whether a click listener handled the row; false would mean the
        // tap went nowhere.
        assertTrue(shadowOf(list.getListView()).performItemClick(row));
    }
}
