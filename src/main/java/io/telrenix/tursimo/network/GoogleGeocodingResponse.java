/*
 * Gson target for the reverse-geocoding JSON reply, with results and status filled from the
 * response. The two getters scan every address component of every result to pick a municipality
 * and a province name, and each falls back to "RD" when nothing matches.
 */
package io.telrenix.tursimo.network;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class GoogleGeocodingResponse {

    private List<Geocode> results;
    private String status;

    @Nullable
    public String getMunicipality(){
        String municipality = null;

        if (results != null) {
            // With no break, the last matching component across all results wins, and locality,
            // sublocality and route rank equally: results with locality "A" and then route "B"
            // give "B".
            for (Geocode g : results) {
                if (g.getAddressComponents() != null) {
                    for (Geocode.AddressComponent ad : g.getAddressComponents()) {
                        if (ad.getTypes() != null) {
                            if (ad.getTypes().contains("locality")) {
                                municipality = ad.getLongName();
                            } else if (ad.getTypes().contains("sublocality")) {
                                municipality = ad.getLongName();
                            } else if (ad.getTypes().contains("route")) {
                                municipality = ad.getLongName();
                            }
                        }
                    }
                }
            }
        }
        
        // A literal "null" string also maps to the fallback, so this method never returns null.
        return (municipality != null && !municipality.equals("null")) ? municipality : "RD";
    }

    @Nullable
    public String getProvince(){
        String provinceName = null;
        
        if(results != null){
            for(Geocode g: results){
                if(g.getAddressComponents() != null){
                    for(Geocode.AddressComponent ad: g.getAddressComponents()){
                        if(ad.getTypes() != null
                                && ad.getTypes().contains("administrative_area_level_1")){
                            
                            provinceName = ad.getLongName().replace(" Province", "");
                            // The break leaves only the inner loop, so a later result with its own
                            // level-1 area overrides an earlier one. "X Province" is stored as
                            // "X".
                            break;
                        }
                    }
                }
            }
        }

        // If the province name is null return a default value.
        return (provinceName != null && !provinceName.equals("null")) ? provinceName : "RD";
    }

    public List<Geocode> getResults(){
        return results;
    }

    public String getStatus(){
        return status;
    }

    public static class Geocode {

        /**
         * SerializedName maps the snake_case JSON keys onto these fields.
         */
        @SerializedName("address_components")
        private List<AddressComponent> addressComponents;
        
        public List<AddressComponent> getAddressComponents(){
            return addressComponents;
        }

        public static class AddressComponent{

            @SerializedName("long_name")
            private String longName;
            @SerializedName("short_name")
            private String shortName;
            @SerializedName("types")
            private List<String> types;

            public String getLongName(){
                return longName;
            }

            public String getShortName(){
                return shortName;
            }

            public List<String> getTypes(){
                return types;
            }
        }
    }
}
