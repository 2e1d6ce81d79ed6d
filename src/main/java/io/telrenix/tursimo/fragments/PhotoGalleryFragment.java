/*
 * Shows a list of photos as full swipeable pages with a page counter, and lets the user add photos
 * from the camera or the system picker and delete the shown one. The outer fragment owns the photo
 * list, and the pager adapter reads that same list object, so each change to it must be followed
 * by notifyDataSetChanged and a counter refresh, as updateGallery and addPhoto do. Before the
 * camera or picker starts, a target file is created and its name is kept in fileName;
 * onActivityResult then writes the shrunk image into that file and adds it as a photo. Each page
 * is a nested fragment that previews its photo from a local file or, when the file is absent,
 * offers once to download it. Edit mode and save swap which buttons are visible, and save then
 * calls the registered GalleryCallbacks.
 */
package io.telrenix.tursimo.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.activities.ImageZoomActivity;
import io.telrenix.tursimo.helpers.CameraLauncher;
import io.telrenix.tursimo.helpers.FileManager;
import io.telrenix.tursimo.models.Logger;
import io.telrenix.tursimo.models.Photo;
import io.telrenix.tursimo.utilities.FindViewHelper;
import io.telrenix.tursimo.utilities.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class PhotoGalleryFragment extends Fragment
{
    /**
     * Request code for the system picker; onActivityResult routes on it and on the camera's code,
     * and passes any other code to super.
     */
    private final int GALLERY_PICKER_REQUEST = 1001;

    private boolean canDelete = true;
    private int maxPhotos = 1;

    /**
     * This same list object is handed to the pager adapter, so it is changed in place and never
     * reassigned.
     */
    private List<Photo> photos = new ArrayList<>();
    private PagerAdapter pagerAdapter;
    // Photos whose download was already offered, so rebuilt pages do not ask again.
    private Set<Photo> offeredPhotos = new HashSet<>();

    private GalleryCallbacks galleryCallbacks;

    private ViewPager viewPager;

    /**
     * Name of the file created for the capture or pick in progress; set just before launching and
     * read when the result comes back.
     */
    private String fileName = null;

    private FloatingActionButton galleryFab;
    private FloatingActionButton cameraFab;

    /**
     * False while the delete panel is open; hidePictureControlButton keeps it opposite to the hide
     * flag it sets on the fabs.
     */
    private boolean deleteEnable = true;

    private ImageButton saveButton;
    private ImageButton goEditModeButton;

    private TextView pageIndicatorView;
    private View noPhotoView;
    private View deleteOptionsView;

    private View fabsHolderView;

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Logger.addLog("Permiso de Almacenamiento Externo garantizado", PhotoGalleryFragment.class);

            // One listener serves the fabs and the edit and save buttons, routed by view id; an id
            // with no case does nothing.
            switch (view.getId()) {
                case R.id.fab_camera:
                    launchCamera();
                    break;
                case R.id.fab_gallery:
                    launchGallery();
                    break;
                case R.id.button_save:
                    save();
                    break;
                case R.id.button_go_edit:
                    goPhotoEditMode();
                    break;
            }
        }
    };

    /**
     * Opens the delete panel only when deleting is allowed, the panel is hidden, and the fabs are
     * not already hidden. The fabs are hidden with the panel, and they come back only through a
     * click on the panel's delete or cancel button.
     */
    private View.OnLongClickListener onDeleteOptionShow = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            if (canDelete && deleteOptionsView.getVisibility() == View.INVISIBLE && deleteEnable) {
                deleteOptionsView.setVisibility(View.VISIBLE);
                hidePictureControlButton(true);
            }

            // Returning true consumes the long press, so the page's tap listener does not also
            // fire and open the zoom view.
            return true;
        }
    };

    private View.OnClickListener onDeleteOptionClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Both the delete and the cancel buttons use this listener; only delete removes a
            // photo, and then both close the panel and bring the fabs back.
            switch (v.getId()) {
                case R.id.button_delete:
                    // currentPage is the index last reported by onPageSelected, so this is the
                    // photo on screen.
                    Photo photo = photos.get(currentPage);

                    // The photo's file is removed from storage when it has one, then its entry is
                    // dropped from the list.
                    File file = photo.openFile();

                    if (file != null) {
                        file.delete();
                    }

                    photos.remove(currentPage);
                    // Makes the adapter rebuild its pages from the shortened list and refreshes
                    // the counter.
                    updateGallery();
                    break;
            }

            if (deleteOptionsView.getVisibility() == View.VISIBLE) {
                deleteOptionsView.setVisibility(View.INVISIBLE);
            }

            hidePictureControlButton(false);
        }
    };

    private int currentPage = 0;

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageSelected(int position)
        {
            // Kept so delete and counter refreshes know which photo is shown.
            currentPage = position;
            updateCurrentPage(currentPage);
        }

        @Override
        public void onPageScrollStateChanged(int state) { }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_photo_gallery, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // Pages are added through the child fragment manager, which the pages rely on when they
        // cast getParentFragment to this class. The adapter gets this fragment's own list, so
        // later adds and removes show after notifyDataSetChanged.
        pagerAdapter = new PhotoSlidePageAdapter(getChildFragmentManager(), photos);
        viewPager.setAdapter(pagerAdapter);
        // Gap in pixels between neighbouring pages.
        viewPager.setPageMargin(20);
        viewPager.addOnPageChangeListener(onPageChangeListener);

        deleteOptionsView = view.findViewById(R.id.layout_delete);
        View deleteButton = deleteOptionsView.findViewById(R.id.button_delete);
        View cancelButton = deleteOptionsView.findViewById(R.id.button_cancel);
        deleteButton.setOnClickListener(onDeleteOptionClick);
        cancelButton.setOnClickListener(onDeleteOptionClick);

        pageIndicatorView = (TextView) view.findViewById(R.id.text_page_indicator);
        noPhotoView = FindViewHelper.findView(view, R.id.layout_no_photo);

        goEditModeButton = FindViewHelper.findImageButton(view, R.id.button_go_edit);
        goEditModeButton.setOnClickListener(onClickListener);

        saveButton = FindViewHelper.findImageButton(view, R.id.button_save);
        saveButton.setOnClickListener(onClickListener);

        configureFabs(view);

        return view;
    }

    /**
     * Hides or shows both fabs together and sets deleteEnable to the opposite of hide, so a long
     * press opens the delete panel only while the fabs are shown.
     */
    private void hidePictureControlButton(boolean hide)
    {
        final int visibility = hide ? View.INVISIBLE : View.VISIBLE;

        cameraFab.setVisibility(visibility);
        galleryFab.setVisibility(visibility);
        deleteEnable = !hide;
    }

    public void hideGoEditButton(boolean hide)
    {
        goEditModeButton.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }

    public void hideSaveButton(boolean hide)
    {
        saveButton.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }

    public void setCanDelete(boolean canDelete)
    {
        this.canDelete = canDelete;
    }

    /**
     * Call after changing the list from outside, for example through getPhotos, so the pages and
     * the counter follow.
     */
    public void updateGallery()
    {
        pagerAdapter.notifyDataSetChanged();
        updateCurrentPage(currentPage);
    }

    public List<Photo> getPhotos()
    {
        // Returns the live list the adapter reads; changes made through it show only after
        // updateGallery.
        return photos;
    }

    public void setPhotos(List<Photo> photos)
    {
        // Cleared and refilled rather than replaced, because the adapter holds a reference to this
        // same list.
        this.photos.clear();

        for (Photo photo : photos) {
            // Inserting each photo at the front reverses the input: given a, b, c the list becomes
            // c, b, a, so the last photo given is page 0.
            this.photos.add(0, photo);
        }

        updateGallery();
    }

    public void setShowFabs(boolean showFabs)
    {
        // GONE so the holder takes no space when hidden. fabsHolderView is set in configureFabs,
        // so this must run after onCreateView.
        fabsHolderView.setVisibility(showFabs ? View.VISIBLE : View.GONE);
    }

    public void setMaxPhotos(int maxPhotos)
    {
        this.maxPhotos = maxPhotos;
    }

    private void updateCurrentPage(int currentPage)
    {
        int photosSize = photos.size();
        boolean hasPhotos = photosSize > 0;

        String pageIndicatorFormat = "%d/%d";
        // The counter is one-based: index 1 of 3 photos shows 2/3, and an empty list shows 0/0.
        // Locale.US keeps the digits ASCII.
        pageIndicatorView.setText(String.format(Locale.US, pageIndicatorFormat, hasPhotos ? currentPage + 1 : 0, photos.size()));

        noPhotoView.setVisibility(hasPhotos ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == CameraLauncher.CAMERA_CAPTURE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                Logger.addLog("Foto de c\u00e1mara", PhotoGalleryFragment.class);

                Toast.makeText(getActivity(), "OK", Toast.LENGTH_SHORT).show();

                if (fileName != null) {
                    // The camera wrote its full image into the file named fileName; the photo is
                    // added first, then that file is read, shrunk and written back under the same
                    // name.
                    addPhoto(new Photo(fileName));

                    Bitmap bitmap = FileManager.readBitmapFromFile(fileName);

                    if (bitmap != null) {
                        bitmap = resizeBitmap(bitmap);

                        if (bitmap != null) {
                            FileManager.storeBitmap(bitmap, fileName);
                        }
                    }
                }
            }
        } else if (requestCode == GALLERY_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                Logger.addLog("Foto de galer\u00eda", PhotoGalleryFragment.class);

                try {
                    // The picked content URI is read through the content resolver, and the decoded
                    // image is copied into the file created in launchGallery.
                    Uri selectedImage = data.getData();

                    InputStream is = getActivity().getContentResolver().openInputStream(selectedImage);

                    Bitmap bitmap = BitmapFactory.decodeStream(is);

                    // The stream is closed before the decode result is checked; an IOException
                    // from opening or closing is caught below and shows the same toast.
                    if (is != null) {
                        is.close();
                    }

                    // An item that is not an image decodes to null and is not added.
                    if (bitmap != null) {
                        bitmap = resizeBitmap(bitmap);

                        FileManager.storeBitmap(bitmap, fileName);

                        addPhoto(new Photo(fileName));
                    } else {
                        Toast.makeText(getActivity(), R.string.could_not_read_photo, Toast.LENGTH_SHORT).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.could_not_read_photo, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private Bitmap resizeBitmap(Bitmap bitmap)
    {
        // Cap on the total pixel count of a stored photo.
        final int maxPixels = 700000;

        // Only images over the cap are scaled; for example 1600 by 1200 is 1,920,000 pixels and is
        // scaled, while 800 by 600 is returned unchanged.
        if (bitmap.getWidth() * bitmap.getHeight() > maxPixels) {
            double ratio = (double) bitmap.getWidth() / (double) bitmap.getHeight();

            // Width is the square root of cap times aspect ratio, so width times height comes near
            // the cap with the aspect kept: 1600 by 1200 gives ratio 1.333, width 966, height 724,
            // or 699,384 pixels.
            int scaledWidth = (int) Math.sqrt((double) maxPixels * ratio);
            int scaledHeight = (int) (scaledWidth / ratio);
            bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        }

        return bitmap;
    }

    private void addPhoto(Photo photo)
    {
        // New photos go at the end, and the pager moves to the new last page.
        photos.add(photo);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(photos.size() - 1);
        // The pager reports no page change when the first photo lands on the current page 0.
        updateCurrentPage(currentPage);
    }

    private void goPhotoEditMode()
    {
        // Edit mode shows the save button and the fabs and hides the edit button; save undoes
        // these three steps.
        hideGoEditButton(true);
        hideSaveButton(false);
        setShowFabs(true);
    }

    private void save()
    {
        hideGoEditButton(false);
        hideSaveButton(true);
        setShowFabs(false);

        // With no callbacks registered, save only switches the buttons back.
        if (galleryCallbacks != null) {
            galleryCallbacks.savePhotosChanges();
        }
    }

    private void launchGallery()
    {
        Logger.addLog("Abriendo galer\u00eda", PhotoGalleryFragment.class);

        // The destination file is made before the picker opens so its name is known when the
        // result arrives; when creation returns null, nothing is launched.
        File file = FileManager.createImageFile(getActivity());

        if (file != null) {
            fileName = file.getName();

            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickPhoto, GALLERY_PICKER_REQUEST);
        }
    }

    private void launchCamera()
    {
        Logger.addLog("Lanzando c\u00e1mara", PhotoGalleryFragment.class);

        File file = FileManager.createImageFile(getActivity());

        if (file != null) {
            fileName = file.getName();

            // The camera is pointed at the new file, which onActivityResult later reads back by
            // fileName.
            CameraLauncher.dispatchCameraIntent(this, file);
        }
    }

    private void configureFabs(View rootView)
    {
        fabsHolderView = rootView.findViewById(R.id.layout_fabs);

        // The layout may lack the fab holder, and each fab is null-checked before its listener is
        // set.
        if (fabsHolderView != null) {
            fabsHolderView.setVisibility(View.VISIBLE);

            cameraFab = ((FloatingActionButton) fabsHolderView.findViewById(R.id.fab_camera));
            galleryFab = ((FloatingActionButton) fabsHolderView.findViewById(R.id.fab_gallery));

            if (cameraFab != null) {
                cameraFab.setOnClickListener(onClickListener);
            }

            if (galleryFab != null) {
                galleryFab.setOnClickListener(onClickListener);
            }
        }
    }

    private void toggleCameraFab()
    {
        boolean open = false;

        if (cameraFab.getTag() != null) {
            open = true;
        }

        cameraFab.setTag(open ? null : new Object());

        if (open) {
            launchCamera();
        } else {
            toggleGalleryFab();
        }
    }

    private void toggleGalleryFab()
    {
        boolean close = false;

        if (galleryFab.getTag() != null) {
            close = true;
        }

        galleryFab.setTag(close ? null : new Object());
        hideGalleyFab(close);
    }

    private boolean isGalleyFabVisible()
    {
        return galleryFab.getTag() != null;
    }

    private void hideGalleryFab()
    {
        hideGalleyFab(isGalleyFabVisible());
    }

    private void hideGalleyFab(boolean hide)
    {
        galleryFab.animate().translationX((hide ? 0 : -1) * Utilities.dp2px(getActivity(), 72));
    }

    public void setGalleryCallbacks(GalleryCallbacks galleryCallbacks)
    {
        this.galleryCallbacks = galleryCallbacks;
    }

    /**
     * One pager page: it previews a single photo, passes long presses to the gallery's delete
     * listener, and opens the zoom activity on a tap.
     */
    public static class PhotoPageFragment extends Fragment
    {
        private static final String ARG_PHOTO = "photo";

        private ImageView imageView;
        private ProgressBar downloadingPhotoBar;

        private Photo photo;

        private View.OnLongClickListener onLongClickListener;

        /**
         * The photo goes in the arguments Bundle, so a page that the system recreates still has
         * it. The listener is kept in a field, so pages must be built through this method.
         */
        public static PhotoPageFragment getInstance(@NonNull Photo photo, @NonNull View.OnLongClickListener onLongClickListener)
        {
            PhotoPageFragment fragment = new PhotoPageFragment();

            Bundle arguments = new Bundle();
            arguments.putSerializable(ARG_PHOTO, photo);
            fragment.setArguments(arguments);
            fragment.onLongClickListener = onLongClickListener;

            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
        {
            // Read from the arguments each time the view is built, so a page the system recreates
            // still has its photo.
            photo = (Photo) getArguments().getSerializable(ARG_PHOTO);
            View view = inflater.inflate(R.layout.fragment_photo_page, container, false);

            imageView = FindViewHelper.findImageView(view, R.id.image_view);
            imageView.setOnLongClickListener(onLongClickListener);
            imageView.setOnClickListener(onPresentActivity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            downloadingPhotoBar = FindViewHelper.findProgressBar(view, R.id.progress_downloading_photo);

            return view;
        }

        private View.OnClickListener onPresentActivity = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap opens the zoom activity for this page's photo.
                getContext().startActivity(ImageZoomActivity.createIntent(getContext(), photo));
            }
        };

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
        {
            super.onViewCreated(view, savedInstanceState);

            // A photo with a local file is shown at once. Otherwise the user is asked whether to
            // download it, when this is the page shown.
            if (photo.fileExists()) {
                showPhoto(photo, imageView);
            } else if (getUserVisibleHint()) {
                showDownloadResourcesPhotos(getActivity());
            }
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser)
        {
            super.setUserVisibleHint(isVisibleToUser);

            // A neighbour page built ahead of time asks when the user pages to it.
            if (isVisibleToUser && getView() != null && !photo.fileExists()) {
                showDownloadResourcesPhotos(getActivity());
            }
        }

        private void showPhoto(Photo photo, ImageView photoView)
        {
            // Both arguments are checked, since the download callback also calls this.
            if (photo == null || photoView == null) return;

            File file = photo.openFile();

            // The preview runs only when the file is on disk and the page is attached, since it
            // needs the activity's window manager.
            if (file != null && file.exists() && getActivity() != null) {
                Utilities.previewImage(file, photoView, getActivity().getWindowManager());
            }
        }

        private void showDownloadResourcesPhotos(Context context)
        {
            // Set.add returns false when the photo is already in the gallery's set, so each photo
            // is asked about at most once per gallery instance.
            if (!((PhotoGalleryFragment) getParentFragment()).offeredPhotos.add(photo)) return;

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle("Descarga");

            View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_donwload_photo, null, false);

            FindViewHelper.findTextView(rootView, R.id.text_question).setText(R.string.download_no_available_photo);

            builder.setView(rootView);

            // Yes and no share one listener; only yes starts the download, and no just closes the
            // dialog while the photo stays marked as offered.
            builder.setPositiveButton(R.string.yes, dialogDownloadPhotos);

            builder.setNegativeButton(R.string.no, dialogDownloadPhotos);

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        private DialogInterface.OnClickListener dialogDownloadPhotos = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        downloadPhotoFile(photo);
                        break;
                }
            }
        };

        private void downloadPhotoFile(Photo photo)
        {
            // The progress bar stays visible until either callback hides it.
            downloadingPhotoBar.setVisibility(View.VISIBLE);
            Photo.downloadPhotoFile(photo, new Photo.DownloadCallbacks()
            {
                @Override
                public void success(Photo photo, File file)
                {
                    downloadingPhotoBar.setVisibility(View.GONE);
                    // On success the downloaded photo passed back by the callback is previewed in
                    // this page's image view.
                    showPhoto(photo, imageView);
                }

                @Override
                public void failed(Photo photo, Exception e)
                {
                    downloadingPhotoBar.setVisibility(View.GONE);
                    Logger.addLog(e.getMessage(), PhotoGalleryFragment.class);
                    // On failure the message is logged and a short notice is anchored on the image
                    // view.
                    Snackbar.make(imageView, R.string.could_not_find_photo, Snackbar.LENGTH_SHORT).show();
                }
            });
        }
    }

    private class PhotoSlidePageAdapter extends FragmentStatePagerAdapter
    {
        private List<Photo> photos;

        public PhotoSlidePageAdapter(FragmentManager fm, @NonNull List<Photo> photos)
        {
            super(fm);
            this.photos = photos;
        }

        @Override
        public Fragment getItem(int position)
        {
            // Each call builds a new page carrying the gallery's long-press listener, which opens
            // the delete panel.
            return PhotoPageFragment.getInstance(photos.get(position), onDeleteOptionShow);
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so after a delete no page for the removed photo lingers and pages line up with list
            // indexes.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount()
        {
            return photos.size();
        }
    }

    /**
     * Implemented by the host to persist the photo list when the user taps save.
     */
    public interface GalleryCallbacks
    {
        void savePhotosChanges();
    }
}
