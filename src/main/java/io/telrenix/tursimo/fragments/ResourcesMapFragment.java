/*
 * Shows every resource from Resource.allResources() as a marker on a styled Google map, groups
 * nearby markers into clusters, and opens a detail screen when a marker's info window is tapped.
 * Resources are loaded in onCreate, and the map is requested asynchronously once the view exists.
 * onMapReady then stores the map, centers the camera and builds the cluster manager, whose
 * renderer reads the map and clusterManager fields. A position passed to showLocation before the
 * map is ready takes priority for the first camera move and is then cleared.
 */
package io.telrenix.tursimo.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.activities.DetailResourceActivity;
import io.telrenix.tursimo.models.Resource;
import io.telrenix.tursimo.utilities.LocationUtilities;

import java.util.List;

public class ResourcesMapFragment extends Fragment implements OnMapReadyCallback {

    private List<Resource> resources;
    private GoogleMap map;
    private ClusterManager<ResourceClusterItem> clusterManager;

    /**
     * Reached through the cluster manager: setUpClusterer routes the map's info window clicks to
     * the manager's marker manager, which calls this with the tapped item so its Resource can be
     * handed to the detail activity.
     */
    private ClusterManager.OnClusterItemInfoWindowClickListener<ResourceClusterItem> onClusterItemInfoWindowClickListener =
            new ClusterManager.OnClusterItemInfoWindowClickListener<ResourceClusterItem>() {
                @Override
                public void onClusterItemInfoWindowClick(ResourceClusterItem resourceClusterItem) {
                    startActivity(DetailResourceActivity.detailResourceActivityIntent(getActivity(), resourceClusterItem.getResource()));

                }
            };

    /**
     * Returning true consumes the click, so the map's own my-location camera move does not run.
     * The camera instead goes to the last known fix at zoom 16, and it does not move when no fix
     * is available.
     */
    private GoogleMap.OnMyLocationButtonClickListener onMyLocationButtonClickListener = new GoogleMap.OnMyLocationButtonClickListener() {
        @Override
        public boolean onMyLocationButtonClick() {

            Location lastLocation = LocationUtilities.getLastKnownLocation(getContext());
            if (lastLocation != null) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 16));
            }

            return true;
        }
    };

    /**
     * Pending camera target set by showLocation. A value of 0.0 in either coordinate is read as no
     * pending target, and onMapReady resets both after using them once.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = Resource.allResources();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpMap();
    }

    /**
     * The layout must contain a SupportMapFragment child with id map; getMapAsync later calls
     * onMapReady on this fragment.
     */
    private void setUpMap() {

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stored first because the location button listener and ResourceRenderer both read this
        // field.
        map = googleMap;
        map.setOnMyLocationButtonClickListener(onMyLocationButtonClickListener);

        // Customize the styling of the base map using a JSON object defined
        // in a raw resource file.
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.style_json));

        // Check permissions
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The my-location layer is enabled only when fine location is already granted; no
            // permission is requested here.
            map.setMyLocationEnabled(true);
        }

        // The camera target is chosen in this order: a pending showLocation position, then the
        // last known device location, then a fixed fallback point at the wider zoom 8. Example:
        // after showLocation(18.5, -69.9), the next onMapReady centers there at zoom 16 and clears
        // the pair, so a later onMapReady uses the device location.
        Location lastLocation = LocationUtilities.getLastKnownLocation(getActivity());
        float zoom = 16;
        LatLng location;
        if (latitude != 0.0 && longitude != 0.0) {
            location = new LatLng(latitude, longitude);
            latitude = 0.0;
            longitude = 0.0;
        } else if (lastLocation != null) {
            location = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        } else {
            location = new LatLng(19.002453, -70.418781);
            zoom = 8;
        }
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));

        // Point the map's listeners at the listeners implemented by the cluster
        // manager.
        setUpClusterer(map);

    }

    /**
     * Only records the target, which takes effect on the next onMapReady, so it must be called
     * before the map is ready. Both arguments are unboxed into primitive fields, so neither may be
     * null.
     */
    public void showLocation(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * clusterManager must be assigned before ResourceRenderer is built, because the renderer's
     * constructor reads that field along with map.
     */
    private void setUpClusterer(GoogleMap map) {
        clusterManager = new ClusterManager<>(getActivity(), map);
        clusterManager.setRenderer(new ResourceRenderer());
        clusterManager.setOnClusterItemInfoWindowClickListener(onClusterItemInfoWindowClickListener);
        // With the manager as the camera idle listener, markers are re-clustered each time the
        // camera stops moving.
        map.setOnCameraIdleListener(clusterManager);
        map.setOnInfoWindowClickListener(clusterManager.getMarkerManager());
        addItems(clusterManager, resources);
    }

    private void addItems(ClusterManager<ResourceClusterItem> clusterManager, List<Resource> resources) {
        for (Resource resource : resources) {
            clusterManager.addItem(new ResourceClusterItem(resource));
        }
    }


    /**
     * Adapts a Resource to the clustering library; the position is copied from the resource's
     * latitude and longitude once, at construction.
     */
    public static class ResourceClusterItem implements ClusterItem {
        private final Resource mResource;
        private final LatLng mPosition;

        public ResourceClusterItem(Resource resource) {
            mResource = resource;
            mPosition = new LatLng(resource.getLatitude(), resource.getLongitude());
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        public Resource getResource() {
            return mResource;
        }
    }

    /**
     * Non-static so that it can use the fragment's activity, map and clusterManager.
     */
    private class ResourceRenderer extends DefaultClusterRenderer<ResourceClusterItem> {
        public ResourceRenderer() {
            super(getActivity(), map, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(ResourceClusterItem item, MarkerOptions markerOptions) {
            // Each single marker gets its resource's own icon, plus the name as a title that the
            // info window shows.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(item.getResource().getIcon(getActivity())));
            markerOptions.title(item.getResource().getName());
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<ResourceClusterItem> cluster, MarkerOptions markerOptions) {
            super.onBeforeClusterRendered(cluster, markerOptions);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<ResourceClusterItem> cluster) {
            // Groups of six or more items are drawn as one cluster marker; groups of five or fewer
            // show as individual markers.
            return cluster.getSize() > 5;
        }
    }
}
