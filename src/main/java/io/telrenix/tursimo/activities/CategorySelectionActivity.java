/*
 * A two-step picker that returns its choice to the caller. The category fragment is shown first.
 * Choosing a category replaces it with a subcategory fragment for that category. Choosing a
 * subcategory returns both pairs of label and value with RESULT_OK and closes the activity. The
 * fragments report back through the two callback interfaces, and the fields hold the first choice
 * until the second one arrives.
 */
package io.telrenix.tursimo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.fragments.CategorySelectionFragment;
import io.telrenix.tursimo.fragments.SubcategorySelectionFragment;

public class CategorySelectionActivity extends AppCompatActivity implements
        CategorySelectionFragment.OnCategorySelected,
        SubcategorySelectionFragment.OnSubcategorySelected {


    /**
     * Keys for the result extras. The plain keys carry the display text and the _VALUE keys carry
     * the underlying value.
     */
    public static final String RESULT_CATEGORY = "category";
    public static final String RESULT_CATEGORY_VALUE = "category_value";
    public static final String RESULT_SUBCATEGORY = "subcategory";
    public static final String RESULT_SUBCATEGORY_VALUE = "subcategory_value";
    private CategorySelectionFragment categorySelectionFragment;
    private SubcategorySelectionFragment subcategorySelectionFragment;
    private String category;
    private String categoryValue;
    private String subcategory;
    private String subcategoryValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_selection);
        categorySelectionFragment = CategorySelectionFragment.createInstance(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, categorySelectionFragment).commit();

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        } else if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void selectedCategory(String category, String text) {
        // The parameters are stored crosswise: the "category" argument is the value and "text" is
        // the label.
        this.category = text;
        this.categoryValue = category;
        // The subcategory list is keyed by the category value, not by its label.
        subcategorySelectionFragment = SubcategorySelectionFragment.createInstance(category, this);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, subcategorySelectionFragment).commit();
    }

    @Override
    public void selectedSubcategory(String subcategory, String text) {
        this.subcategory = text;
        this.subcategoryValue = subcategory;
        // Both pairs are set by now, because the subcategory fragment only exists after a category
        // was chosen.
        sendResult();
    }

    private void sendResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(RESULT_CATEGORY, category);
        resultIntent.putExtra(RESULT_CATEGORY_VALUE, categoryValue);
        resultIntent.putExtra(RESULT_SUBCATEGORY, subcategory);
        resultIntent.putExtra(RESULT_SUBCATEGORY_VALUE, subcategoryValue);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like back, so it returns to the previous screen without a result.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
