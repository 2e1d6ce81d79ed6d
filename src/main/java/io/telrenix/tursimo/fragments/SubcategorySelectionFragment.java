/*
 * Lists the subcategories of one category and reports the tapped one to a listener as its stored
 * value and its displayed label. The labels come from SubcategoryHelper with the leading prompt
 * removed. The values come from CategoriesHelper, whose arrays keep that prompt at index 0, and
 * the two lists are relied on to share the same order.
 */
package io.telrenix.tursimo.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import io.telrenix.tursimo.helpers.CategoriesHelper;
import io.telrenix.tursimo.helpers.SubcategoryHelper;

import java.util.List;

public class SubcategorySelectionFragment extends ListFragment {

    private OnSubcategorySelected listener;
    private String category;


    private AdapterView.OnItemClickListener subcategoryClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // A null listener raises an error at click time rather than at creation.
            if (listener != null) {

                String[] values = CategoriesHelper.subcategoryValuesFromCategory(category);
                ListAdapter adapter = (ListAdapter) adapterView.getAdapter();
                String label = (String) adapter.getItem(position);
                // The values array still starts with the empty prompt entry while the list has it
                // removed, so position + 1 aligns them: tapping the first row (position 0) under
                // "Compras" sends "Mercado". If the array is too short, as with the empty array
                // for an unknown category, the click is ignored.
                if (values.length > position + 1) {
                    listener.selectedSubcategory(values[position + 1], label);
                }

            } else {
                throw new RuntimeException("Se debe implementar el OnSubcategorySelectedListener");
            }
        }
    };

    /**
     * Listener and category are kept as plain fields, not arguments, so the list and clicks only
     * work for a fragment made through this method.
     */
    public static SubcategorySelectionFragment createInstance(String category, OnSubcategorySelected listener) {
        SubcategorySelectionFragment subcategoryFragment = new SubcategorySelectionFragment();
        subcategoryFragment.listener = listener;
        subcategoryFragment.category = category;
        return subcategoryFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<String> list = new SubcategoryHelper(getActivity()).subCategoriesFor(category);
        // If SubcategoryHelper returns null, no adapter or click listener is set and the list
        // stays empty.
        if (list != null) {
            if (list.size() > 0) {
                // Quitar la primera posición, la del texto para elegir una opción
                list.remove(0);
            }
            ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, android.R.id.text1, list);
            setListAdapter(adapter);
            getListView().setOnItemClickListener(subcategoryClickListener);
        }
    }


    public interface OnSubcategorySelected {
        void selectedSubcategory(String value, String label);
    }
}
