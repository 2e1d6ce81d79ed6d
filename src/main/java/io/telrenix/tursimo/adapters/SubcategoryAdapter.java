/*
 * Backs an expandable list in which groups are the names in headers, in list order, and each
 * group's children are the resources that children maps to that name. Group rows show the name,
 * the child count and an arrow rotated to 90 degrees when expanded. Child rows show the name and
 * location, plus a preview when the first photo exists as a local file. imagesReferences keeps the
 * arrow view last bound for each group position, so onGroupExpanded and onGroupCollapsed can turn
 * it without rebinding the row.
 */
package io.telrenix.tursimo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.models.Photo;
import io.telrenix.tursimo.models.Resource;
import io.telrenix.tursimo.utilities.FindViewHelper;
import io.telrenix.tursimo.utilities.Utilities;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SubcategoryAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    private HashMap<String, List<Resource>> children;
    private List<String> headers;
    /**
     * Keyed by group position; each call to getGroupView overwrites the entry with the arrow view
     * it just bound.
     */
    private HashMap<Integer, ImageView> imagesReferences = new HashMap<>();

    public SubcategoryAdapter(Activity activity, List<String> headers, HashMap<String, List<Resource>> children) {
        this.activity = activity;
        this.headers = headers;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A name with no entry in the map counts as a group with zero children rather than
        // failing.
        List<Resource> resourceList = children.get(headers.get(groupPosition));
        return resourceList != null ? resourceList.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Called only for child positions the list reports through getChildrenCount, so the list
        // for this group exists here.
        List<Resource> resources = children.get(headers.get(groupPosition));
        return resources.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        View headerView = convertView;

        // Header rows have no holder, so their three views are looked up again on every bind.
        if (convertView == null) {
            headerView = LayoutInflater.from(activity).inflate(R.layout.item_header_subcategory, parent, false);
        }

        TextView textHeader = FindViewHelper.findTextView(headerView, R.id.text_header);
        textHeader.setText(headers.get(groupPosition));

        ImageView imageIcon = FindViewHelper.findImageView(headerView, R.id.image_expand_icon);
        imageIcon.setRotation(isExpanded ? 90 : 0);

        TextView textCount = FindViewHelper.findTextView(headerView, R.id.text_count);
        // The count shown is the same value the list uses for the number of children.
        textCount.setText(String.format(Locale.US,"%d", getChildrenCount(groupPosition)));

        imagesReferences.put(groupPosition, imageIcon);

        return headerView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View contentView = convertView;

        final Resource resource = (Resource) getChild(groupPosition, childPosition);

        if (convertView == null) {
            contentView = LayoutInflater.from(activity).inflate(R.layout.item_resource, parent, false);
            viewHolder = new ViewHolder(contentView);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }

        viewHolder.nameView.setText(resource.getName());
        viewHolder.locationView.setText(resource.getLocation());

        // Every branch below sets the photo view's visibility, because a recycled row may still be
        // VISIBLE from an earlier resource.
        if (!resource.getPhotos(true).isEmpty()) {
            viewHolder.photoAvailableView.setText("");

            // The first entry of getPhotos is matched to a stored Photo through its Firebase id.
            Photo firstPhoto = Photo.findByFirebaseId(resource.getPhotos().get(0).getFirebaseId());

            // The preview is hidden when no Photo matches, when it has no file, or when the file
            // does not exist on disk.
            if(firstPhoto != null){
                File photoFile = firstPhoto.openFile();
                if(photoFile != null && photoFile.exists()) {
                    viewHolder.photoView.setVisibility(View.VISIBLE);
                    Utilities.previewImage(photoFile, viewHolder.photoView, activity.getWindowManager());
                } else {
                    viewHolder.photoView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.photoView.setVisibility(View.GONE);
            }

        } else {
            viewHolder.photoAvailableView.setText(R.string.no_photo);
            viewHolder.photoView.setVisibility(View.GONE);
        }

        return contentView;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // The null check covers groups whose header has not been bound yet.
        ImageView iconView = imagesReferences.get(groupPosition);
        if (iconView != null) iconView.setRotation(90);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        ImageView iconView = imagesReferences.get(groupPosition);
        if (iconView != null) iconView.setRotation(0);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable, or the activity's OnChildClickListener would never receive
        // taps.
        return true;
    }

    /**
     * Caches the four child views of an item_resource row.
     */
    private class ViewHolder {
        public TextView nameView;
        public TextView locationView;
        public ImageView photoView;
        public TextView photoAvailableView;

        public ViewHolder(View v){
            nameView = FindViewHelper.findTextView(v, R.id.text_name);
            locationView = FindViewHelper.findTextView(v, R.id.text_location);
            photoView = FindViewHelper.findImageView(v, R.id.image_resource);
            photoAvailableView = FindViewHelper.findTextView(v, R.id.text_photo_available);
        }
    }
}
