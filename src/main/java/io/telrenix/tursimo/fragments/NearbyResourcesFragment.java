/*
 * Lists resources for the last known province, excluding persons, and lets the user filter them
 * with a search box. queryResources refills one shared list in place, sorts it and notifies the
 * adapter, so the adapter always works on that same list object. While the fragment is resumed, a
 * ResourceObserver reruns the current search whenever the data changes. Tapping a row opens the
 * detail screen, and a show-in-map result from it is forwarded to MainActivity. A block of
 * first-run instructions is shown only while the province has no resources at all.
 */
package io.telrenix.tursimo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import io.telrenix.tursimo.AppPreferences;
import io.telrenix.tursimo.R;
import io.telrenix.tursimo.activities.DetailResourceActivity;
import io.telrenix.tursimo.activities.MainActivity;
import io.telrenix.tursimo.adapters.NearbyAdapter;
import io.telrenix.tursimo.models.Resource;
import io.telrenix.tursimo.observer.BaseObserver;
import io.telrenix.tursimo.observer.ResourceObserver;
import io.telrenix.tursimo.utilities.FindViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class NearbyResourcesFragment extends ListFragment
        implements AdapterView.OnItemClickListener, BaseObserver.OnContentChange {

    /**
     * The adapter holds this same list, so it must be changed in place and never reassigned, or
     * the adapter would keep showing the old contents.
     */
    private List<Resource> resources = new ArrayList<>();
    private TextView totalResourcesView;
    private LinearLayout firstInstructionLayout;
    private NearbyAdapter nearbyAdapter;
    private SearchView searchView;
    private ResourceObserver resourceObserver;

    /**
     * Submitting runs the query, while a text change only re-queries once the text is cleared, so
     * typing alone does not filter. Returning false leaves the SearchView's default handling in
     * place.
     */
    private SearchView.OnQueryTextListener onQueryTextListener =
            new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    queryResources(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (newText.isEmpty())
                        queryResources(newText);

                    return false;
                }
            };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once here, but only registered between onResume and onPause, so no change
        // callbacks arrive while the fragment is paused.
        resourceObserver = new ResourceObserver(getContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_nearby_resources, container, false);

        totalResourcesView = FindViewHelper.findTextView(view, R.id.text_total_resources);
        searchView = (SearchView) view.findViewById(R.id.search_view);
        // The result is ignored; if the SearchView layout differs, the text keeps its default
        // size.
        changedSearchiewTextSize(searchView, 12f);
        searchView.setOnQueryTextListener(onQueryTextListener);

        firstInstructionLayout = FindViewHelper.findLinearLayout(view, R.id.layout_first_instructions);
        // This sets visibility both ways: hidden when the province has resources, shown when it
        // has none.
        hideFirstInstructionLayout();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start builds a new adapter over the same list, and refresh then fills that list.
        nearbyAdapter = new NearbyAdapter(
                getActivity(), resources);
        setListAdapter(nearbyAdapter);
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        resourceObserver.register();
    }

    @Override
    public void onPause() {
        super.onPause();
        resourceObserver.unregister();
    }

    public void refresh() {
        // isAdded keeps outside callers from querying while the fragment has no activity, which
        // getActivity and getString need.
        if (isAdded()) {
            hideFirstInstructionLayout();
            queryResources("");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setOnItemClickListener(this);
    }

    private void queryResources(String query) {
        resources.clear();
        // Example: 7 matches in a province fill the total_resources_nearby pattern with 7 and the
        // province name; sorting afterwards does not change that count.
        String province = AppPreferences.getLastKnownProvince(getActivity());
        resources.addAll(Resource.resourcesNearbyWithoutPersons(query, province));
        totalResourcesView.setText(String.format(Locale.US,
                getString(R.string.total_resources_nearby), resources.size(), province));
        // Uses the natural order that Resource defines.
        Collections.sort(resources);
        // Null only before the first onStart has created the adapter.
        if (nearbyAdapter != null) {
            nearbyAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes the shared list directly, so it must match the order the
        // adapter shows.
        Intent detailIntent = DetailResourceActivity.detailResourceActivityIntent(getActivity(), resources.get(position));
        startActivityForResult(detailIntent, DetailResourceActivity.REQUEST_DETAIL_ACTIVITY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case DetailResourceActivity.REQUEST_DETAIL_ACTIVITY:
                // RESULT_SHOW_IN_MAP with both extras opens the map. showMap takes latitude first,
                // then longitude.
                if (resultCode == DetailResourceActivity.RESULT_SHOW_IN_MAP &&
                        data.hasExtra("longitude") &&
                        data.hasExtra("latitude")) {
                    // Only MainActivity can show the map; in any other host the result is dropped.
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity())
                                .showMap(data
                                        .getDoubleExtra("latitude", 0),
                                        data
                                                .getDoubleExtra("longitude", 0));
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_nearby, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is forwarded to the activity and reported as handled, whatever the activity
        // does with it.
        getActivity().onOptionsItemSelected(item);
        return true;
    }

    @Override
    public void contentHasChanged() {
        hideFirstInstructionLayout();
        // Reruns the current search text so a data change keeps an active filter; with no query it
        // lists everything.
        if (searchView != null && searchView.getQuery() != null) {
            queryResources(searchView.getQuery().toString());
        } else {
            queryResources("");
        }
    }

    /**
     * Returns false and prints the stack trace when the expected child layout is not there: a
     * wrong cast throws, and so does a call on a missing child.
     */
    private boolean changedSearchiewTextSize(SearchView searchView, float textSize) {
        boolean changed = true;
        try {
            // The text field sits at a fixed position inside the SearchView's layout hierarchy
            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)
                    ((LinearLayout) ((LinearLayout) ((LinearLayout) searchView.getChildAt(0))
                            .getChildAt(2)).getChildAt(1)).getChildAt(0);
            autoCompleteTextView.setTextSize(textSize);
        } catch (Exception e) {
            changed = false;
            e.printStackTrace();
        }
        return changed;
    }

    private void hideFirstInstructionLayout() {
        // Counts all resources in the province rather than the search results, so an empty search
        // result does not bring the instructions back.
        int resourcesCount = Resource.countByProvince(AppPreferences.getLastKnownProvince(getActivity()));
        boolean hasResources = resourcesCount != 0;
        firstInstructionLayout.setVisibility(hasResources ? View.GONE : View.VISIBLE);
    }
}
