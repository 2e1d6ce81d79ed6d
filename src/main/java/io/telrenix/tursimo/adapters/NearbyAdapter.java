/*
 * Binds a list of resources to rows that show an icon, a name, a description, a short subcategory
 * label and the approximate distance from the device's last known location. getView inflates a row
 * only when no recycled view is given and caches its child views in a ViewHolder stored as the
 * view's tag. The list is kept by reference, so changes to it show up on the next getCount or
 * getView.
 */
package io.telrenix.tursimo.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.helpers.SubcategoryHelper;
import io.telrenix.tursimo.models.Resource;
import io.telrenix.tursimo.utilities.LocationUtilities;

import java.util.List;
import java.util.Locale;

public class NearbyAdapter extends BaseAdapter {

    private Context mContext;
    private List<Resource> mResources;

    public NearbyAdapter(@NonNull final Context context, @NonNull final List<Resource> resources) {
        this.mContext = context;
        this.mResources = resources;
    }

    @Override
    public int getCount() {
        return mResources.size();
    }

    @Override
    @Nullable
    public Resource getItem(int position) {
        // Positions past the end return null, and getView then leaves the row unbound; negative
        // positions are not checked.
        if (position >= mResources.size()) {
            return null;
        }
        return mResources.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new row is inflated once and keeps its ViewHolder in its tag, so recycled rows skip
        // the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_nearby_resource, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Resource resource = getItem(position);

        // Distance is recomputed on every bind from LocationUtilities.getLastKnownLocation; for
        // example 1534 m gives "~1.53 km", and Locale.US always prints a dot as the decimal
        // separator.
        if (resource != null) {
            viewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(mContext, resource.getIcon(mContext)));
            viewHolder.nameView.setText(resource.getName());
            viewHolder.descriptionView.setText(resource.getDescription());
            // A null subcategory is passed as an empty string to the short-label lookup.
            viewHolder.subcategoryView.setText(SubcategoryHelper.shortForSubcategory(resource.getSubCategory() != null ?
                    resource.getSubCategory() : "" ));
            // Distance is in meters; shown in kilometers
            viewHolder.distanceView.setText(String.format(Locale.US, "~%.2f km", resource
                    .getDistance(LocationUtilities.getLastKnownLocation(mContext)).floatValue() / 1000.0F));
        }

        return convertView;
    }


    /**
     * Caches the five child views of an item_nearby_resource row so they are looked up once per
     * inflated view.
     */
    private class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView descriptionView;
        public TextView subcategoryView;
        public TextView distanceView;

        public ViewHolder(View v) {
            iconView = (ImageView) v.findViewById(R.id.image_icon);
            nameView = (TextView) v.findViewById(R.id.text_name);
            descriptionView = (TextView) v.findViewById(R.id.text_description);
            subcategoryView = (TextView) v.findViewById(R.id.text_subcategory);
            distanceView = (TextView) v.findViewById(R.id.text_distance);
        }
    }
}
