/*
 * Loads the list of cameras from the camaras.json asset with Gson, mapping JSON keys onto the id,
 * province, latitude and longitude fields, and shows each entry by its province name.
 */
package io.telrenix.tursimo.models;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.telrenix.tursimo.utilities.Utilities;

import java.util.List;

public class CommerceCamera {

    private Integer id;
    private String province;
    private Double latitude;
    private Double longitude;
    private String defaultText;

    @Nullable
    public static List<CommerceCamera> getCommerceCamaras(final Context context) {
        String cameras = Utilities.readJsonFromAsset(context, "camaras.json");
        // The anonymous TypeToken subclass keeps the generic List type at runtime, so Gson builds
        // CommerceCamera elements.
        return new Gson().fromJson(cameras, new TypeToken<List<CommerceCamera>>() {
        }.getType());
    }

    /**
     * @return The code of the object
     */
    public Integer getId() {
        return id;
    }

    public String getProvince() {
        return province;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public CommerceCamera setDefaultText(String defaultText) {
        this.defaultText = defaultText;
        return this;
    }

    /**
     * It returns province name. if you need default ID use {@link #getId()}
     *
     * @return province name.
     */
    @Override
    public String toString() {
        // Falls back in order: province, then the text set through setDefaultText, then Object's
        // default. An entry with no province that is used as a placeholder therefore shows its
        // default text.
        return getProvince() != null ? getProvince() : (defaultText != null ? defaultText : super.toString());
    }
}
