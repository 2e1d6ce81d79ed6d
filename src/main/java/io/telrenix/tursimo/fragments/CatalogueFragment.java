/*
 * Shows the tourism categories with how many resources each holds, filtered by a province chosen
 * in a spinner at the top. The spinner and the category list are both SimpleAdapters over lists of
 * string maps. Choosing a province sets provinceSelected, rebuilds the category counts in place
 * and notifies the list adapter. When a specific province has photos, the user is offered a bulk
 * download, and a shared counter keeps a progress dialog open until every started download has
 * reported back. Tapping a category opens either a resource list or a subcategory list, carrying
 * the province filter along.
 */
package io.telrenix.tursimo.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import io.telrenix.tursimo.R;
import io.telrenix.tursimo.activities.ResourceListActivity;
import io.telrenix.tursimo.activities.SubcategoryListActivity;
import io.telrenix.tursimo.models.Photo;
import io.telrenix.tursimo.models.Resource;
import io.telrenix.tursimo.utilities.FindViewHelper;
import io.telrenix.tursimo.utilities.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CatalogueFragment extends ListFragment {
  /**
   * Map keys shared by the maps built here and the from arrays of both SimpleAdapters; a key that
   * does not match leaves the bound view empty.
   */
  private final String ICON = "icon";
  private final String TEXT = "text";
  private final String CAT = "category";
  private final String COUNT = "count";

  /**
   * Both lists are filled in place with clear and add, so the adapters holding these same list
   * objects see new contents without being recreated.
   */
  private List<HashMap<String, String>> resourcesInfo = new ArrayList<>();
  private List<HashMap<String, String>> provincesInfo = new ArrayList<>();

  private ProgressDialog progressDialog;

  private SimpleAdapter categoriesAdapter;
  /**
   * Null means no province filter, which is the state while the first spinner entry is selected.
   */
  private String provinceSelected;

  private AdapterView.OnItemSelectedListener onItemSelectedListener =
      new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          // Position 0 is the whole-country entry that createProvinceMaps adds first, so only
          // higher positions name a real province.
          if (position > 0) {
            HashMap<String, String> hashMap = (HashMap<String, String>) parent.getSelectedItem();
            provinceSelected = hashMap.get(TEXT);
            int count = Photo.countPhotosByProvince(provinceSelected);
            // The download offer appears only when the province has at least one photo record;
            // with zero, the counts are refreshed without any prompt.
            if (count > 0) {
              showDownloadResourcesPhotos(parent.getContext(), provinceSelected, count);
            }
          } else {
            provinceSelected = null;
          }
          // Runs in both branches so the category counts always follow the spinner, including a
          // return to the whole-country entry.
          updateInfo();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
          Utilities.toast(getActivity(), "Nothing");
        }
      };

  private AdapterView.OnItemClickListener onItemClickListener =
      new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          SimpleAdapter adapter = (SimpleAdapter) parent.getAdapter();
          Object item = adapter.getItem(position);
          if (item instanceof HashMap) {
            HashMap<String, String> hashMap = (HashMap<String, String>) item;
            String cat = hashMap.get(TEXT);
            // COUNT was stored as a string by createCategoryMap, so it is parsed back here; an
            // empty category only shows a toast and opens nothing.
            Integer count = Integer.parseInt(hashMap.get(COUNT));
            if (0 == count) {
              Utilities.toast(parent.getContext(),
                  parent.getContext().getString(R.string.no_resources_for_this_category));
            } else if (cat.equals(getString(R.string.persons))) {
              startActivity(ResourceListActivity.createIntent(getActivity(), cat, provinceSelected));
            } else {
              startActivity(SubcategoryListActivity.createIntent(getActivity(), cat, provinceSelected));
            }
          }
        }
      };

  private DialogInterface.OnClickListener dialogDownloadPhotos = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      // Only the Yes button starts the download; No simply lets the dialog close.
      switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
          downloadPhotoProvince(provinceSelected);
          break;
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_category_list, container, false);

    Spinner provinces = FindViewHelper.findSpinner(view, R.id.spinner_provinces);
    // Province counts are computed once here and not refreshed later, while category counts are
    // rebuilt on every spinner change.
    createProvinceMaps(getContext(), provincesInfo);
    createCategoryMaps(getActivity(), resourcesInfo);
    provinces.setAdapter(
        new SimpleAdapter(view.getContext(), provincesInfo, R.layout.item_text_count,
            new String[] { TEXT, COUNT },
            new int[] { R.id.text_description, R.id.text_count }));
    provinces.setOnItemSelectedListener(onItemSelectedListener);

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    categoriesAdapter = new SimpleAdapter(getActivity(), resourcesInfo, R.layout.item_icon_text,
        new String[] { ICON, TEXT, COUNT }, new int[] { R.id.image_icon, R.id.text_description, R.id.text_count });
    // updateInfo has to come after categoriesAdapter is assigned, because it calls
    // notifyDataSetChanged on that adapter.
    updateInfo();
    setListAdapter(categoriesAdapter);
    getListView().setOnItemClickListener(onItemClickListener);
  }

  private void updateInfo() {
    createCategoryMaps(getActivity(), resourcesInfo);
    categoriesAdapter.notifyDataSetChanged();
  }

  private void createCategoryMaps(Context context, @NonNull List<HashMap<String, String>> output) {
    output.clear();
    // The Spanish literals are the category keys passed to the Resource queries, while icon and
    // label come from resources; the order of these adds is the order of the rows.
    output.add(
        createCategoryMap(R.drawable.ic_attractions, context.getString(R.string.attractions),
            Resource.countForCategoryByProvince("Atracciones", provinceSelected)));
    output.add(createCategoryMap(R.drawable.ic_shopping, context.getString(R.string.shopping),
        Resource.countForCategoryByProvince("Compras", provinceSelected)));
    output.add(
        createCategoryMap(R.drawable.ic_accomodations, context.getString(R.string.accommodations),
            Resource.countForCategoryByProvince("Alojamiento", provinceSelected)));
    output.add(createCategoryMap(R.drawable.ic_food, context.getString(R.string.restaurants_and_night),
        Resource.countForCategoryByProvince("Restaurantes y Noche", provinceSelected)));
    output.add(createCategoryMap(R.drawable.ic_services, context.getString(R.string.services),
        Resource.countForCategoryByProvince("Servicios", provinceSelected)));
    output.add(createCategoryMap(R.drawable.ic_events, context.getString(R.string.events),
        Resource.countForCategoryByProvince("Eventos", provinceSelected)));
    output.add(createCategoryMap(R.drawable.ic_emergency, context.getString(R.string.emergency),
        Resource.countForCategoryByProvince("Emergencia", provinceSelected)));
    output.add(createCategoryMap(R.drawable.ic_people, context.getString(R.string.persons),
        Resource.countForCategoryByProvince("Persona", provinceSelected)));
  }

  private HashMap<String, String> createCategoryMap(@DrawableRes int iconId, String description,
      int count) {
    HashMap<String, String> category = new HashMap<>();
    category.put(ICON, String.valueOf(iconId));
    category.put(TEXT, description);
    // CAT receives the same localized text as TEXT, so click handling can rely on TEXT alone.
    category.put(CAT, description);
    category.put(COUNT, String.valueOf(count));

    return category;
  }

  private void createProvinceMaps(Context context, @NonNull List<HashMap<String, String>> output) {
    output.clear();
    // The whole-country row is always first and queries with a null province, followed by one row
    // per R.array.provinces entry in array order, so spinner position i above zero matches
    // provinces[i - 1].
    output.add(createProvinceMap(context.getString(R.string.whole_country), Resource.countByProvince(null)));
    String[] provinces = context.getResources().getStringArray(R.array.provinces);
    for (String province : provinces) {
      output.add(createProvinceMap(province, Resource.countByProvince(province)));
    }
  }

  private HashMap<String, String> createProvinceMap(String description, int count) {
    HashMap<String, String> province = new HashMap<>();
    province.put(TEXT, description);
    province.put(COUNT, String.valueOf(count));

    return province;
  }

  private void showProgressDialog() {
    // The progress dialog is created once and reused; dismissProgressDialog keeps the instance, so
    // later downloads show the same dialog.
    if (progressDialog == null) {
      progressDialog = Utilities.createProgressDialig(getActivity(), R.string.message_downloading_photos);
    }
    progressDialog.show();
  }

  private void dismissProgressDialog() {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  private void showDownloadResourcesPhotos(Context context, String province, int count) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    builder.setTitle("Descarga");

    View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_donwload_photos, null, false);

    TextView textQuestion = FindViewHelper.findTextView(rootView, R.id.text_question);
    textQuestion.setText(String.format(Locale.US, context.getString(R.string.want_to_download_photos), province));

    TextView textWarning = FindViewHelper.findTextView(rootView, R.id.text_warning);
    // Worked example: 10 photos give 10 * 500 = 5000, divided by 1024.0 that is about 4.88, and
    // Math.ceil rounds it up to 5.0, which the format string receives as a double.
    textWarning.setText(String.format(Locale.US, context.getString(R.string.approximately_photos_size), Math.ceil(count * 500 / 1024.0)));

    builder.setView(rootView);
    builder.setPositiveButton(R.string.yes, dialogDownloadPhotos);
    builder.setNegativeButton(R.string.no, dialogDownloadPhotos);

    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }

  /**
   * Number of photo downloads started but not yet answered by success or failed; because it is a
   * field, downloads from repeated confirmations add to the same total.
   */
  private int pendingDownloads = 0;

  private void downloadPhotoProvince(@Nullable String province) {
    // With a null province nothing is downloaded and no progress dialog appears.
    if (province != null) {
      showProgressDialog();
      List<Photo> photos = Photo.photosByProvince(province);
      for (final Photo photo : photos) {
        // Photos whose file already exists are skipped, so only missing files count toward
        // pendingDownloads.
        if (!photo.fileExists()) {
          pendingDownloads++;

          Photo.downloadPhotoFile(photo, new Photo.DownloadCallbacks() {
            @Override
            public void success(Photo photo, File file) {
              done();
            }

            @Override
            public void failed(Photo photo, Exception e) {
              done();
            }

            // Success and failure both end here, so a failed photo never leaves the progress
            // dialog open; the dialog closes when the last outstanding download answers.
            private void done() {
              pendingDownloads--;
              if (pendingDownloads == 0) {
                dismissProgressDialog();
              }
            }
          });
        }
      }

      // Covers the case where every photo was already on disk or the list was empty, because
      // otherwise the dialog opened above would never close.
      if (pendingDownloads == 0) {
        dismissProgressDialog();
      }
    }
  }
}
