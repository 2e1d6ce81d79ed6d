/*
 * Shows the signed-in user's name and email, links to the logger and welcome screens, and a
 * pending-sync item. The item's text reflects how many resources and photos still wait for upload.
 * Two observers call contentHasChanged so that count is recomputed when their data changes.
 * Tapping the item restarts PostService, but only with a network connection, something to upload
 * and no sync already running.
 */
package io.telrenix.tursimo.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.activities.LoggerActivity;
import io.telrenix.tursimo.activities.WelcomeActivity;
import io.telrenix.tursimo.models.Photo;
import io.telrenix.tursimo.models.Resource;
import io.telrenix.tursimo.models.User;
import io.telrenix.tursimo.observer.BaseObserver;
import io.telrenix.tursimo.observer.PhotoObserver;
import io.telrenix.tursimo.observer.ResourceObserver;
import io.telrenix.tursimo.services.PostService;
import io.telrenix.tursimo.utilities.FindViewHelper;
import io.telrenix.tursimo.utilities.NetworkStatus;
import io.telrenix.tursimo.utilities.Utilities;

import java.util.Locale;

public class NavigationFragment extends Fragment implements BaseObserver.OnContentChange {

    /**
     * Set in onCreateView, which must run before any observer callback reaches contentHasChanged.
     */
    private NavigationPendingHelper pendingHelper;
    private ResourceObserver resourceObserver;
    private PhotoObserver photoObserver;
    /**
     * Keeps the observers from being registered again on each resume. Registration lasts from the
     * first onResume until onDestroy, so changes are still counted while the fragment is paused.
     */
    private boolean registerOnce = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observers are created here, after onCreateView, but only registered later in onResume.
        resourceObserver = new ResourceObserver(getActivity(), this);
        photoObserver = new PhotoObserver(getActivity(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation, container, false);

        pendingHelper = new NavigationPendingHelper(view.findViewById(R.id.item_pending),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startSyncing();
                    }
                });

        View itemLoggerView = view.findViewById(R.id.item_logger);
        itemLoggerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoggerActivity.class));
            }
        });

        View itemWelcomeView = view.findViewById(R.id.item_welcome);
        itemWelcomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WelcomeActivity.class));
            }
        });

        // Name and email are read once when the view is built, so later changes to the user show
        // only after the view is recreated.
        TextView textView = FindViewHelper.findTextView(view, R.id.text_user);
        textView.setText(User.getInstance(getActivity()).getUserName());
        textView = FindViewHelper.findTextView(view, R.id.text_email);
        textView.setText(User.getInstance(getActivity()).getEmail());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!registerOnce) {
            resourceObserver.register();
            photoObserver.register();
            registerOnce = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resourceObserver.unregister();
        photoObserver.unregister();
    }

    private void startSyncing() {
        // Without a connection a dialog explains why. With one, nothing happens unless something
        // needs syncing and no sync is already running.
        if (NetworkStatus.isConnected(getActivity())) {
            if (Resource.anyResourceForSync() || Photo.anyPhotoForSync()) {
                if (!PostService.isSyncing()) {
                    // Stopping before starting restarts the service; the detail text then reads as
                    // syncing until the next contentHasChanged replaces it with the count.
                    getActivity().stopService(new Intent(getActivity(), PostService.class));
                    getActivity().startService(new Intent(getActivity(), PostService.class));
                    pendingHelper.setText(getString(R.string.syncing));
                }
            }
        } else {
            Utilities.createDialog(getActivity(), R.string.message_internet_connection_required).show();
        }
    }

    @Override
    public void contentHasChanged() {
        pendingHelper.refreshText();
    }

    /**
     * Drives the pending item: the title tells whether anything needs syncing and the detail shows
     * how many items are pending.
     */
    private class NavigationPendingHelper {

        private TextView titleView;
        private TextView detailView;
        private Context context;

        public NavigationPendingHelper(@NonNull View view, @Nullable View.OnClickListener onClickListener) {
            context = view.getContext();
            titleView = FindViewHelper.findTextView(view, R.id.text_title);
            detailView = FindViewHelper.findTextView(view, R.id.text_detail);
            view.setOnClickListener(onClickListener);
            // Fills both texts right away so the item shows the current count before any observer
            // fires.
            refreshText();
        }

        public void refreshText() {
            // Resources and photos are summed: 2 pending resources and 3 pending photos give 5,
            // which selects the touch-for-sync title; only a total of 0 shows all synced.
            int count = Resource.selectPending().queryAsCount() + Photo.selectPending().queryAsCount();
            if (titleView != null) {
                if (count > 0) {
                    titleView.setText(R.string.touch_for_sync);
                } else {
                    titleView.setText(R.string.all_synced);
                }
            }

            if (detailView != null) {
                showHowManyResourcesArePendingForSyncing(count);
            }
        }

        public void setText(String string) {
            if (detailView != null) {
                detailView.setText(string);
            }
        }

        public void showHowManyResourcesArePendingForSyncing(int count) {
            // The string resource is a format pattern that receives the count; Locale.US fixes
            // digit formatting whatever the device locale is.
            detailView.setText(String.format(
                    Locale.US, context.getString(R.string.pending_resources_for_syncing), count));
        }
    }
}
