/*
 * Shows the subcategories of one category as an expandable list, where each group lists the
 * resources found for the current province, category and subcategory, and tapping a resource opens
 * its detail screen. onCreate reads both extras and finishes if either is missing. It then gets
 * the subcategories from SubcategoryHelper, drops the first entry, builds the
 * subcategory-to-resources map and gives both to SubcategoryAdapter. The group click listener
 * expands and collapses groups itself and records the open group in openGroupPosition, so that
 * clicking a new group closes the old one. createIntent builds the launch intent with the same
 * extra keys that onCreate checks.
 */
package io.telrenix.tursimo.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.adapters.SubcategoryAdapter;
import io.telrenix.tursimo.helpers.SubcategoryHelper;
import io.telrenix.tursimo.models.Resource;

import java.util.HashMap;
import java.util.List;

public class SubcategoryListActivity extends AppCompatActivity {

    private static final String EXTRA_CATEGORY = "category";
    private static final String EXTRA_PROVINCE = "province";

    private String categoryShowing;
    private String provinceShowing;

    private ExpandableListView listView;
    private SubcategoryAdapter subcategoryAdapter;

    private List<String> subcategories;
    private HashMap<String, List<Resource>> resourcesBySubcategory;

    /**
     * Position of the group this activity last expanded, or -1 when none is open; only the group
     * click listener reads and updates it.
     */
    private int openGroupPosition = -1;

    public ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // A group with no children refreshes the adapter and shows a toast when its resource
            // list is empty, and the expand/collapse logic below still runs for it.
            int childrenTotal = subcategoryAdapter.getChildrenCount(groupPosition);
            if (childrenTotal == 0) {
                String subcategory = subcategories.get(groupPosition);
                List<Resource> resources = resourcesBySubcategory.get(subcategory);
                subcategoryAdapter.notifyDataSetChanged();
                if (resources.size() == 0) {
                    Toast.makeText(parent.getContext(), R.string.no_resources_in_sub_categoriy, Toast.LENGTH_SHORT).show();
                }
            }

            // Worked cases: with group 2 open, clicking 5 collapses 2 and expands 5, so open
            // becomes 5. Clicking 5 again collapses it and open becomes -1. With nothing open, the
            // click only expands.
            if (openGroupPosition > -1 && groupPosition != openGroupPosition) {
                listView.collapseGroup(openGroupPosition);
                listView.expandGroup(groupPosition);
            } else if (openGroupPosition == groupPosition) {
                listView.collapseGroup(groupPosition);
                // Resetting the parameter makes the assignment below record that no group is open.
                groupPosition = -1;
            } else {
                listView.expandGroup(groupPosition);
            }

            openGroupPosition = groupPosition;

            // Returning true consumes the click, so the list does not apply its own
            // expand/collapse toggle on top of the calls above.
            return true;
        }
    };

    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The adapter's children are Resource objects taken from resourcesBySubcategory, so
            // this cast matches what it stores.
            Resource resource = (Resource) subcategoryAdapter.getChild(groupPosition, childPosition);
            startActivity(DetailResourceActivity.detailResourceActivityIntent(parent.getContext(), resource));

            return true;
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subcategory_list);

        // Both extras are required because the resource queries filter by province and by
        // category.
        if (!(getIntent().hasExtra(EXTRA_CATEGORY) && getIntent().hasExtra(EXTRA_PROVINCE))) {
            // Subcategory list activity should have a category and a province extra.
            finish();
            return;
        }

        categoryShowing = getIntent().getStringExtra(EXTRA_CATEGORY);
        provinceShowing = getIntent().getStringExtra(EXTRA_PROVINCE);

        SubcategoryHelper subcategoryHelper = new SubcategoryHelper(this);
        List<String> listSubcategories = subcategoryHelper.subCategoriesFor(categoryShowing);

        // When the helper returns null, the layout stays on screen but no adapter or listeners are
        // attached.
        if (listSubcategories != null) {
            subcategories = listSubcategories;
            // Removes the first entry in place from the list the helper returned; an empty list
            // here throws IndexOutOfBoundsException.
            subcategories.remove(0);
            // Must run after both fields above are set, because createHashMap reads
            // provinceShowing and categoryShowing.
            resourcesBySubcategory = createHashMap(subcategories);
            listView = (ExpandableListView) findViewById(android.R.id.list);
            if (listView != null) {
                subcategoryAdapter = new SubcategoryAdapter(this, subcategories, resourcesBySubcategory);
                listView.setAdapter(subcategoryAdapter);
                listView.setOnGroupClickListener(onGroupClickListener);
                listView.setOnChildClickListener(onChildClickListener);
            }
        }
    }

    /**
     * Callers should launch this screen with this intent so that the extra keys match what
     * onCreate checks.
     */
    public static Intent createIntent(@NonNull Context context,
                                      @NonNull String category,
                                      @NonNull String province) {
        Intent intent = new Intent(context, SubcategoryListActivity.class);
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putExtra(EXTRA_PROVINCE, province);

        return intent;
    }

    /**
     * Runs one resource query per subcategory; a subcategory that appears twice in the list maps
     * to a single key, and the later query's result replaces the earlier one.
     */
    private HashMap<String, List<Resource>> createHashMap(List<String> subcategories) {
        HashMap<String, List<Resource>> hashMap = new HashMap<>();
        for (String subcategory : subcategories) {
            hashMap.put(subcategory, Resource.resourcesByProvinceCategoryAndSubcategory(
                    provinceShowing,
                    categoryShowing,
                    subcategory));
        }
        return hashMap;
    }
}
