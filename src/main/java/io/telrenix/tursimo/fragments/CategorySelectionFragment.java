/*
 * Presents the eight resource categories as an icon-and-label list and hands the user's pick to a
 * caller-supplied listener. Each row is a string map holding the icon resource id, the localized
 * label and a fixed category key. The adapter shows the first two, and a click forwards the key
 * and the label. The listener arrives only through createInstance, so the fragment has to be built
 * with it.
 */
package io.telrenix.tursimo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import io.telrenix.tursimo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategorySelectionFragment  extends ListFragment {
  private final String ICON = "icon";
  private final String TEXT = "text";
  private final String CAT = "category";

  /**
   * Assigned only in createInstance; a fragment constructed any other way keeps it null, and a
   * click then throws.
   */
  private OnCategorySelected listener;

  public static CategorySelectionFragment createInstance(@NonNull OnCategorySelected listener) {
    CategorySelectionFragment instance = new CategorySelectionFragment();
    instance.listener = listener;

    return instance;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // SimpleAdapter parses the numeric ICON string back into a drawable resource when binding it
    // to an ImageView; CAT is left out of the from array and so is never displayed.
    SimpleAdapter adapter = new SimpleAdapter(getActivity(), createMaps(getActivity()),
        R.layout.item_icon_text, new String[] { ICON, TEXT },
        new int[] { R.id.image_icon, R.id.text_description });

    setListAdapter(adapter);
    getListView().setOnItemClickListener(onItemClickListener);
  }

  private List<HashMap<String, String>> createMaps(Context context) {
    List<HashMap<String, String>> maps = new ArrayList<>();

    // Row order follows these adds; the third argument is the fixed key, which stays the same
    // whatever the device language, while the label comes from string resources.
    maps.add(createMap(R.drawable.ic_attractions, context.getString(R.string.attractions),
        "Atracciones"));
    maps.add(createMap(R.drawable.ic_shopping, context.getString(R.string.shopping), "Compras"));
    maps.add(createMap(R.drawable.ic_accomodations, context.getString(R.string.accommodations),
        "Alojamiento"));
    maps.add(createMap(R.drawable.ic_food, context.getString(R.string.restaurants_and_night),
        "Restaurantes y Noche"));
    maps.add(createMap(R.drawable.ic_services, context.getString(R.string.services), "Servicios"));
    maps.add(createMap(R.drawable.ic_events, context.getString(R.string.events), "Eventos"));
    maps.add(createMap(R.drawable.ic_emergency, context.getString(R.string.emergency), "Emergencia"));
    maps.add(createMap(R.drawable.ic_people, context.getString(R.string.persons), "Persona"));

    return maps;
  }

  private HashMap<String, String> createMap(@DrawableRes int iconId, String description,
      String value) {
    HashMap<String, String> category = new HashMap<>();
    category.put(ICON, String.valueOf(iconId));
    category.put(TEXT, description);
    category.put(CAT, value);

    return category;
  }

  private AdapterView.OnItemClickListener onItemClickListener =
      new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          SimpleAdapter adapter = (SimpleAdapter) parent.getAdapter();
          Object item = adapter.getItem(position);
          if (item instanceof HashMap) {
            HashMap<String, String> hashMap = (HashMap<String, String>) item;
            // CAT holds the fixed key and TEXT the label, passed in that order to match
            // selectedCategory(category, categoryText).
            String cat = hashMap.get(CAT);
            String text = hashMap.get(TEXT);
            // A click with no listener raises a RuntimeException rather than being ignored.
            if (null != listener) {
              listener.selectedCategory(cat, text);
            } else {
              throw new RuntimeException("Se debe implementar el OnCategorySelectedListener");
            }
          }
        }
      };

  public interface OnCategorySelected {

    void selectedCategory(String category, String categoryText);
  }
}
