/*
 * Holds the category and subcategory labels as string constants and maps them to localized lists
 * and short names. categories() gives the fixed order of top-level categories. subCategoriesFor
 * sends a category label to a method that resolves resource ids taken from a CategoriesHelper
 * field into text through the stored context. shortForSubcategory is static and maps a subcategory
 * label to the string resource id of its short name, falling back to short_unknown. The constants
 * double as switch case labels, so callers must pass their exact text.
 */
package io.telrenix.tursimo.helpers;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import io.telrenix.tursimo.R;

import java.util.ArrayList;
import java.util.List;

public class SubcategoryHelper {

    /**
     * Category labels are matched exactly, case and accents included, by subCategoriesFor. They
     * can serve as case labels because they are compile-time constants.
     */
    public static final String CATEGORY_SERVICES = "Servicios";
    public static final String CATEGORY_EVENTS = "Eventos";
    public static final String CATEGORY_EMERGENCY = "Emergencia";
    public static final String CATEGORY_PERSON = "Persona";
    public static final String CATEGORY_ATTRACTIONS = "Atracciones";
    public static final String CATEGORY_SHOPPING = "Compras";
    public static final String CATEGORY_ACCOMODATIONS = "Alojamiento";
    public static final String CATEGORY_RESTAURANTS = "Restaurantes y Noche";

    /**
     * Subcategory labels are compared by exact String equality in shortForSubcategory. Each must
     * stay distinct, since two case labels with the same text in one switch do not compile.
     */
    public static final String SUB_CAT_ART = "Arte y Cultura";
    public static final String SUB_CAT_BEA = "Playas";
    public static final String SUB_CAT_ADV = "Aventura y Ecoturismo";
    public static final String SUB_CAT_GOL = "Golf";
    public static final String SUB_CAT_MOV = "Cines y Teatros";
    public static final String SUB_CAT_ATR = "Atracciones y cultura";
    public static final String SUB_CAT_EXC = "Excursiones";
    public static final String SUB_CAT_SPA = "Spa y Belleza";
    public static final String SUB_CAT_PAY = "Fiestas";
    public static final String SUB_CAT_PAR = "Parques y Naturaleza";

    public static final String SUB_CAT_CLO = "Ropa";
    public static final String SUB_CAT_MAR = "Mercado";
    public static final String SUB_CAT_JEW = "Joyas y Accesorios";
    public static final String SUB_CAT_GIF = "Tienda de regalos";
    public static final String SUB_CAT_DRU = "Farmacias";
    public static final String SUB_CAT_MAL = "Centros Comerciales";
    public static final String SUB_CAT_LIC = "Licores y Cigarros";
    public static final String SUB_CAT_CLB = "Ropa de playa";
    public static final String SUB_CAT_OTH = "Otros";

    public static final String SUB_CAT_RES = "Resort";
    public static final String SUB_CAT_BED = "Cama y desayuno";
    public static final String SUB_CAT_HOS = "Hostal";
    public static final String SUB_CAT_HOT = "Hotel";
    public static final String SUB_CAT_REN = "Alquiler";

    public static final String SUB_CAT_DOM = "Dominicana";
    public static final String SUB_CAT_BBQ = "Asadores";
    public static final String SUB_CAT_ITA = "Italiano";
    public static final String SUB_CAT_MEX = "Mexicana";
    public static final String SUB_CAT_CAS = "Casinos";
    /**
     * Labels written with Unicode escapes contain the accented character itself, so input spelled
     * with the plain letter does not match.
     */
    public static final String SUB_CAT_FAS = "Comida R\u00e1pida";
    public static final String SUB_CAT_LOC = "Local";
    public static final String SUB_CAT_GAS = "Gastronom\u00eda";
    public static final String SUB_CAT_BAR = "Bares y Clubes";
    public static final String SUB_CAT_ASI = "Asi\u00e1tico";
    public static final String SUB_CAT_CAF = "Cafeter\u00eda y Panader\u00eda";
    public static final String SUB_CAT_INT = "Internacional";
    public static final String SUB_CAT_SEA = "Mariscos";

    public static final String SUB_CAT_AIR = "Aeropuertos y Cruceros";
    public static final String SUB_CAT_INS = "Instituciones oficiales";
    public static final String SUB_CAT_BAN = "Bancos y ATH";
    public static final String SUB_CAT_EMB = "Embajadas y Consulados";
    public static final String SUB_CAT_CAR = "Renta de Autos";
    public static final String SUB_CAT_HEA = "Salud";
    public static final String SUB_CAT_TAX = "Taxi y Transporte";
    public static final String SUB_CAT_HAL = "Ayuntanmiento";

    public static final String SUB_CAT_CON = "Conciertos";
    public static final String SUB_CAT_CCN = "Congresos y Convenciones";
    public static final String SUB_CAT_DEP = "Deportes";
    public static final String SUB_CAT_IND = "Industria y Comercio";
    public static final String SUB_CAT_MUS = "M\u00fasica";
    public static final String SUB_CAT_THE = "Teatro";
    public static final String SUB_CAT_HOP = "Hospitales";

    public static final String SUB_CAT_SAF = "Seguridad";
    public static final String SUB_CAT_VIA = "Asistencia Vial";
    public static final String SUB_CAT_FIR = "Bomberos";

    /**
     * Needed only to resolve string resources in createList. That is why the list methods are
     * instance methods while categories() and shortForSubcategory are static.
     */
    private Context context;

    /**
     * The stored context is used by every list method for the lifetime of this helper.
     */
    public SubcategoryHelper(Context context) {
        this.context = context;
    }

    /**
     * A new array is built on each call, so a caller can change it without affecting later calls.
     * The order listed here is the order callers receive.
     */
    public static String[] categories() {
        return new String[]{
                CATEGORY_ATTRACTIONS,
                CATEGORY_SHOPPING,
                CATEGORY_ACCOMODATIONS,
                CATEGORY_RESTAURANTS,
                CATEGORY_SERVICES,
                CATEGORY_EVENTS,
                CATEGORY_EMERGENCY,
                CATEGORY_PERSON
        };
    }

    /**
     * Dispatches on the exact category label. A null category throws NullPointerException, because
     * a switch on a String dereferences it.
     */
    @Nullable
    public List<String> subCategoriesFor(final String category) {
        switch (category) {
            case CATEGORY_ATTRACTIONS:
                return attractionSubcategories();
            case CATEGORY_SHOPPING:
                return shoppingSubcategories();
            case CATEGORY_ACCOMODATIONS:
                return accomodationSubcategories();
            case CATEGORY_RESTAURANTS:
                return restaurantsAndNightSubcategories();
            case CATEGORY_SERVICES:
                return servicesSubcategories();
            case CATEGORY_EVENTS:
                return eventsSubcategories();
            case CATEGORY_EMERGENCY:
                return emergencySubcategories();
            case CATEGORY_PERSON:
                // Person has no subcategories. This empty list differs from the null returned
                // below for an unknown label.
                return new ArrayList<>();
            // Any label not listed, including one with different case or surrounding spaces,
            // returns null, so callers must check for null.
            default:
                return null;
        }
    }

    /**
     * Like the other subcategory methods, this builds a fresh CategoriesHelper, reads the resource
     * ids held in one of its fields, and resolves them into a new list on every call. Each caller
     * gets its own list.
     */
    public List<String> attractionSubcategories() {
        return createList(
                new CategoriesHelper().attractionsText);
    }

    public List<String> shoppingSubcategories() {
        return createList(
                new CategoriesHelper().shoppingText);
    }

    public List<String> emergencySubcategories() {
        return createList(
                new CategoriesHelper().emergenciesText);
    }

    public List<String> accomodationSubcategories() {
        return createList(
                new CategoriesHelper().accomodationsText);
    }

    public List<String> restaurantsAndNightSubcategories() {
        return createList(
                new CategoriesHelper().restaurantsNightsText);
    }

    public List<String> servicesSubcategories() {
        return createList(
                new CategoriesHelper().servicesText);
    }

    public List<String> eventsSubcategories() {
        return createList(
                new CategoriesHelper().eventsText);
    }

    /**
     * Resolves each id in order through the context. The varargs parameter accepts an int array or
     * individual ids, and no ids give an empty list rather than null.
     */
    private List<String> createList(@StringRes int... stringRes) {
        List<String> list = new ArrayList<>();
        for (int res : stringRes)
            list.add(context.getString(res));
        return list;
    }

    /**
     * Returns a resource id rather than text, so callers resolve it with their own context. Null
     * and any unmatched label, including category labels such as Servicios, give short_unknown.
     * For example, Playas gives short_beaches while playas gives short_unknown.
     */
    @StringRes
    public static int shortForSubcategory(@Nullable String subca) {
        @StringRes int strRes;
        // This check is required because a switch on a null String throws NullPointerException.
        if (subca != null) {
            switch (subca) {
                case SUB_CAT_ADV:
                    strRes = R.string.short_adventure_ecotourism;
                    break;
                case SUB_CAT_ART:
                    strRes = R.string.short_art_culture;
                    break;
                case SUB_CAT_ASI:
                    strRes = R.string.short_asians;
                    break;
                case SUB_CAT_ATR:
                    strRes = R.string.short_attractions_culture;
                    break;
                case SUB_CAT_BAR:
                    strRes = R.string.short_bars_clubs;
                    break;
                case SUB_CAT_BBQ:
                    strRes = R.string.short_bbq;
                    break;
                case SUB_CAT_BEA:
                    strRes = R.string.short_beaches;
                    break;
                case SUB_CAT_BED:
                    strRes = R.string.short_bed_breakfast;
                    break;
                case SUB_CAT_CAF:
                    strRes = R.string.short_cafe_bakery;
                    break;
                case SUB_CAT_CLB:
                    strRes = R.string.short_beach_clothes;
                    break;
                case SUB_CAT_CLO:
                    strRes = R.string.short_clothes;
                    break;
                case SUB_CAT_CON:
                    strRes = R.string.short_concerts;
                    break;
                case SUB_CAT_CAS:
                    strRes = R.string.short_casinos;
                    break;
                case SUB_CAT_DEP:
                    strRes = R.string.short_sports;
                    break;
                case SUB_CAT_DOM:
                    strRes = R.string.short_dominican;
                    break;
                case SUB_CAT_DRU:
                    strRes = R.string.short_drug_stores;
                    break;
                case SUB_CAT_EXC:
                    strRes = R.string.short_excursions;
                    break;
                case SUB_CAT_FAS:
                    strRes = R.string.short_fast_food;
                    break;
                case SUB_CAT_GAS:
                    strRes = R.string.short_gastronomy;
                    break;
                case SUB_CAT_GOL:
                    strRes = R.string.short_golf;
                    break;
                case SUB_CAT_HOS:
                    strRes = R.string.short_hostal;
                    break;
                case SUB_CAT_HOT:
                    strRes = R.string.short_hotel;
                    break;
                case SUB_CAT_IND:
                    strRes = R.string.short_industry_commerce;
                    break;
                case SUB_CAT_ITA:
                    strRes = R.string.short_italian;
                    break;
                case SUB_CAT_JEW:
                    strRes = R.string.short_jewelry_accessories;
                    break;
                case SUB_CAT_MAL:
                    strRes = R.string.short_malls;
                    break;
                case SUB_CAT_MAR:
                    strRes = R.string.short_market;
                    break;
                case SUB_CAT_MEX:
                    strRes = R.string.short_mexican;
                    break;
                case SUB_CAT_CCN:
                    strRes = R.string.short_congress_conventions;
                    break;
                case SUB_CAT_CAR:
                    strRes = R.string.short_car_rental;
                    break;
                case SUB_CAT_EMB:
                    strRes = R.string.short_embassies;
                    break;
                case SUB_CAT_BAN:
                    strRes = R.string.short_banks_ath;
                    break;
                case SUB_CAT_HAL:
                    strRes = R.string.short_city_hall;
                    break;
                case SUB_CAT_INS:
                    strRes = R.string.short_official_institutions;
                    break;
                case SUB_CAT_AIR:
                    strRes = R.string.short_airport_cruise;
                    break;
                case SUB_CAT_SEA:
                    strRes = R.string.short_seafood;
                    break;
                case SUB_CAT_INT:
                    strRes = R.string.short_international;
                    break;
                case SUB_CAT_FIR:
                    strRes = R.string.short_firefighters;
                    break;
                case SUB_CAT_VIA:
                    strRes = R.string.short_road_assistance;
                    break;
                case SUB_CAT_SAF:
                    strRes = R.string.short_security;
                    break;
                case SUB_CAT_REN:
                    strRes = R.string.short_rent;
                    break;
                case SUB_CAT_RES:
                    strRes = R.string.short_resort;
                    break;
                case SUB_CAT_LIC:
                    strRes = R.string.short_liquores_cigars;
                    break;
                case SUB_CAT_HEA:
                    strRes = R.string.short_health;
                    break;
                case SUB_CAT_TAX:
                    strRes = R.string.short_taxi_transportation;
                    break;
                case SUB_CAT_THE:
                    strRes = R.string.short_theater;
                    break;
                case SUB_CAT_MUS:
                    strRes = R.string.short_music;
                    break;
                case SUB_CAT_MOV:
                    strRes = R.string.short_movies_theaters;
                    break;
                case SUB_CAT_HOP:
                    strRes = R.string.short_hospitals;
                    break;
                case SUB_CAT_SPA:
                    strRes = R.string.short_spa_beauty;
                    break;
                case SUB_CAT_OTH:
                    strRes = R.string.short_other;
                    break;
                case SUB_CAT_PAR:
                    strRes = R.string.short_parks_nature;
                    break;
                case SUB_CAT_PAY:
                    strRes = R.string.parties;
                    break;
                case SUB_CAT_GIF:
                    strRes = R.string.short_gift_shop;
                    break;
                // Reached by any text not matched above, such as a valid label with extra leading
                // or trailing spaces.
                default:
                    strRes = R.string.short_unknown;
                    break;
            }
        } else {
            strRes = R.string.short_unknown;
        }
        return strRes;
    }
}
