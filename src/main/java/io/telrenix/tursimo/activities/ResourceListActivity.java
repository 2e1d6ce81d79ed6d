/*
 * Shows resources of one category, optionally narrowed to a province, read from the local database
 * through a cporm Select. onCreate binds the ListView to a NearbyAdapter over the resources list.
 * It then runs queryData with the category and province extras written by createIntent. Tapping a
 * row opens DetailResourceActivity for the resource at that position.
 */
package io.telrenix.tursimo.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.adapters.NearbyAdapter;
import io.telrenix.tursimo.models.Resource;

import java.util.ArrayList;
import java.util.List;

import za.co.cporm.model.query.Select;

public class ResourceListActivity extends AppCompatActivity {

    /**
     * Extra keys written by createIntent and read back in onCreate.
     */
    private static final String EXTRA_CATEGORY = "ResourceList:extra_category";
    private static final String EXTRA_PROVINCE = "ResourceList:extra_sub_category";

    /**
     * Handed to NearbyAdapter and indexed on click; rows are appended to this list in place,
     * followed by notifyDataSetChanged.
     */
    private List<Resource> resources = new ArrayList<>();

    private ValueEventListener valueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            for (DataSnapshot d : dataSnapshot.getChildren()) {
                Resource resource = d.getValue(Resource.class);

                for (Resource r : resources)
                    if (r.getName().equals(resource.getName()))
                        return;

                resources.add(resource);
            }

            nearbyAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    private AdapterView.OnItemClickListener onResourceClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // position indexes the same list the adapter displays, so the tapped row and the
            // opened resource match.
            startActivity(DetailResourceActivity.detailResourceActivityIntent(adapterView.getContext(),
                    resources.get(position)));
        }
    };
    private NearbyAdapter nearbyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_list);
        ListView listView = (ListView) findViewById(android.R.id.list);
        if (listView != null) {
            nearbyAdapter = new NearbyAdapter(this, resources);
            listView.setAdapter(nearbyAdapter);
            listView.setOnItemClickListener(onResourceClick);
        }

        // The query runs only when both extras are present; createIntent always writes both.
        if (getIntent().hasExtra(EXTRA_CATEGORY) && getIntent().hasExtra(EXTRA_PROVINCE)) {
            queryData(getIntent().getExtras().getString(EXTRA_CATEGORY), getIntent().getExtras().getString(EXTRA_PROVINCE));
        }
    }

    /**
     * The local resources variable shadows the field, hence this.resources. The query filters by
     * category, adds an AND on province when it is non-null, appends the results to the displayed
     * list and notifies the adapter so the ListView redraws.
     */
    private void queryData(String category, String province) {
        Select<Resource> select = Select.from(Resource.class)
                .whereEquals("category", category);
        if (province != null) {
            select.and().equal("province", province);
        }
        List<Resource> resources = select.queryAsList();
        this.resources.addAll(resources);
        nearbyAdapter.notifyDataSetChanged();
    }

    /**
     * Both values are annotated non-null; queryData would still skip the province filter if a null
     * province reached it.
     */
    public static Intent createIntent(Context context, @NonNull String category, @NonNull String province) {
        Intent intent = new Intent(context, ResourceListActivity.class);
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putExtra(EXTRA_PROVINCE, province);
        return intent;
    }

}
