/*
 * Holds the category and subcategory tables used by the selection screens as parallel arrays. Each
 * subcategory pair has an int array of string resource ids for display and a String array of
 * stored values at the same indexes. Index 0 of each pair is the "choose an option" prompt with an
 * empty value, so a real choice at index i has label text[i] and value value[i]. getSubCategories
 * picks display ids by category position, while the static subcategoryValuesFromCategory picks
 * values by a category's Spanish name.
 */
package io.telrenix.tursimo.helpers;

import android.support.annotation.NonNull;

import io.telrenix.tursimo.R;

public class CategoriesHelper {

    // Categories
    public final int[] categories = new int[]{
            R.string.choose_an_option,
            R.string.attractions,
            R.string.shopping,
            R.string.accommodations,
            R.string.restaurants_and_night,
            R.string.services,
            R.string.emergency
    };

    /**
     * Kept in the same order as categories, so codeCategories[i] is the code for categories[i],
     * and the prompt at index 0 has an empty code. Example: index 4, the restaurants and night
     * entry, has code "RES".
     */
    public final String[] codeCategories = new String[] {
            "",
            "ATT",
            "SHO",
            "ACC",
            "RES",
            "SER",
            "EME"
    };

    // Attractions subcategories
    public final int[] attractionsText = {
            R.string.choose_an_option,
            R.string.movies_theaters,
            R.string.golf,
            R.string.spa_beauty,
            R.string.attractions_culture,
            R.string.beaches,
            R.string.parks_nature,
            R.string.excursions,
            R.string.adventure_ecotourism,
            R.string.other
    };

    // Attractions subcategories
    public final String[] attractionsValue = {
            "",
            "Cines y Teatros",
            "Golf",
            "Spa y Belleza",
            "Atracciones y cultura",
            "Playas",
            "Parques y Naturaleza",
            "Excursiones",
            "Aventura y Ecoturismo",
            "Otros"
    };

    // Shopping subcategories
    public final int[] shoppingText = {
            R.string.choose_an_option,
            R.string.market,
            R.string.jewelry_accessories,
            R.string.malls,
            R.string.clothes,
            R.string.beach_clothes,
            R.string.gift_shop,
            R.string.liquores_cigars,
            R.string.other
    };

    // Shopping subcategories
    public final String[] shoppingValue = {
            "",
            "Mercado",
            "Joyas y Accesorios",
            "Centros Comerciales",
            "Ropa",
            "Ropa de playa",
            "Tienda de regalos",
            "Licores y Cigarros",
            "Otros"
    };

    // Accomodations subcategories
    public final int[] accomodationsText = {
            R.string.choose_an_option,
            R.string.hotel,
            R.string.resort,
            R.string.bed_breakfast,
            R.string.hostal,
            R.string.rent,
            R.string.other
    };

    // Accomodations subcategories
    public final String[] accomodationsValue = {
            "",
            "Hotel",
            "Resort",
            "Cama y desayuno",
            "Hostal",
            "Alquiler",
            "Otros"
    };

    // Restaurants and night subcategories
    public final int[] restaurantsNightsText = {
            R.string.choose_an_option,
            R.string.dominican,
            R.string.bars_clubs,
            R.string.cafe_bakery,
            R.string.fast_food,
            R.string.asians,
            R.string.mexican,
            R.string.italian,
            R.string.seafood,
            R.string.bbq,
            R.string.international,
            R.string.casinos,
            R.string.other
    };

    // Restaurants and night subcategories
    public final String[] restaurantsNightsValue = {
            "",
            "Dominicana",
            "Bares y Clubes",
            "Cafetería y Panadería",
            "Comida Rápida",
            "Asiático",
            "Mexicana",
            "Italiano",
            "Mariscos",
            "Asadores",
            "Internacional",
            "Casinos",
            "Otros"
    };

    // Services subcategories
    public final int[] servicesText = {
            R.string.choose_an_option,
            R.string.banks_ath,
            R.string.airport_cruise,
            R.string.health,
            R.string.car_rental,
            R.string.taxi_transportation,
            R.string.official_institutions,
            R.string.other
    };

    // Services subcategories
    public final String[] servicesValue = {
            "",
            "Bancos y ATH",
            "Aeropuertos y Cruceros",
            "Salud",
            "Renta de Autos",
            "Taxi y Transporte",
            "Instituciones oficiales",
            "Otros"
    };

    // Events subcategories
    public final int[] eventsText = {
            R.string.choose_an_option,
            R.string.music,
            R.string.art_culture,
            R.string.sports,
            R.string.industry_commerce,
            R.string.congress_conventions,
            R.string.gastronomy,
            R.string.theater,
            R.string.parties,
            R.string.concerts,
            R.string.other
    };

    // Events subcategories
    public final String[] eventsValue = {
            "",
            "Música",
            "Arte y Cultura",
            "Deportes",
            "Industria y Comercio",
            "Congresos y Convenciones",
            "Gastronomía",
            "Teatro",
            "Fiestas",
            "Conciertos",
            "Otros"
    };

    // Emergencies subcategories
    public final int[] emergenciesText = {
            R.string.choose_an_option,
            R.string.security,
            R.string.road_assistance,
            R.string.firefighters,
            R.string.city_hall,
            R.string.embassies,
            R.string.hospitals,
            R.string.other
    };

    // Emergencies subcategories
    public final String[] emergenciesValue = {
            "",
            "Seguridad",
            "Asistencia Vial",
            "Bomberos",
            "Ayuntanmiento",
            "Embajadas y Consulados",
            "Hospitales",
            "Otros"
    };


    /**
     * position is an index into categories. Values 1 to 6 return the attractions, shopping,
     * accommodations, restaurants and night, services and emergencies label arrays, so the events
     * arrays are never returned here. The field array itself is returned, not a copy, so changes
     * made by the caller alter this instance's table.
     */
    public int[] getSubCategories(int position) {
        int[] list;
        switch (position) {
            case 1:
                list = attractionsText;
                break;
            case 2:
                list = shoppingText;
                break;
            case 3:
                list = accomodationsText;
                break;
            case 4:
                list = restaurantsNightsText;
                break;
            case 5:
                list = servicesText;
                break;
            case 6:
                list = emergenciesText;
                break;

            // Position 0, the prompt, and any out-of-range position get a one-item array holding
            // only the prompt.
            default:
                list = new int[]{R.string.choose_an_option};

        }

        return list;
    }

    /**
     * Returns the value array of a fresh CategoriesHelper, still with the empty prompt value at
     * index 0. "Persona" and any unknown name get an empty array, so callers that index into the
     * result must check its length first. Example: "Alojamiento" gives seven values, and index 4
     * is "Hostal".
     */
    @NonNull
    public static String[] subcategoryValuesFromCategory(@NonNull String category) {
        String[] list;
        // A String switch compares with equals, so matching is exact and case-sensitive: "compras"
        // falls to the default. A null category throws here.
        switch (category) {
            case "Atracciones":
                // Each call builds a whole new helper with all tables, then keeps only the one
                // array it needs.
                list = new CategoriesHelper().attractionsValue;
                break;
            case "Compras":
                list = new CategoriesHelper().shoppingValue;
                break;
            case "Alojamiento":
                list = new CategoriesHelper().accomodationsValue;
                break;
            case "Restaurantes y Noche":
                list = new CategoriesHelper().restaurantsNightsValue;
                break;
            case "Servicios":
                list = new CategoriesHelper().servicesValue;
                break;
            case "Eventos":
                list = new CategoriesHelper().eventsValue;
                break;
            case "Emergencia":
                list = new CategoriesHelper().emergenciesValue;
                break;
            // Grouped with the default, so it yields no subcategory values.
            case "Persona":
            default:
                list = new String[0];
                break;
        }
        return list;
    }
}
