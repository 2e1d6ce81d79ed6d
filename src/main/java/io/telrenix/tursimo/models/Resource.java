/*
 * Describes a catalogue resource stored in the local table through the ORM, with static queries
 * that filter by province, category, subcategory or the pending flag. A null or empty province
 * always means the whole country. saveResource writes the photos and the resource marked pending,
 * and selectPending lists what still has to be uploaded. The bit-mask getters read openDays and
 * momentOfDay, and getDistance with compareTo sorts by distance from
 * AppPreferences.currentLocation.
 */
package io.telrenix.tursimo.models;

import android.content.Context;
import android.location.Location;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.firebase.database.Exclude;

import io.telrenix.tursimo.AppPreferences;
import io.telrenix.tursimo.R;
import io.telrenix.tursimo.helpers.FirebaseHelper;
import io.telrenix.tursimo.helpers.SubcategoryHelper;
import io.telrenix.tursimo.utilities.AssertFields;
import io.telrenix.tursimo.utilities.Utilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import za.co.cporm.model.annotation.Column.Column;
import za.co.cporm.model.annotation.Table;
import za.co.cporm.model.query.Select;

/**
 * A place, person or event of the catalogue, told apart by its supercategory. It is stored
 * locally, and synced to the "resources" node under its firebaseId.
 */
@Table
public class Resource extends BaseModel implements Serializable, Comparable<Resource> {

    /**
     * The Firebase node name returned by getNode.
     */
    private static final String NODE = "resources";

    @Column(required = false)
    private String name;

    @Column(required = false)
    private String description;

    @Column(required = false)
    private String province;

    @Column(required = false)
    private String municipality;

    @Column(required = false)
    private String category;

    @Column(required = false)
    private String subCategory;

    /** Stars of the price rating; PhysicalViewHelper.indicateCostCondition reads it. */
    @Column(required = false)
    private Integer priceRange;

    @Column(required = false)
    private String contact;

    @Column(required = false)
    private String phone;

    @Column(required = false)
    private String email;

    @Column(required = false)
    private String occupation;

    @Column(required = false)
    private String companyName;

    @Column(required = false)
    private Date startDate;

    @Column(required = false)
    private Date endDate;

    /** Opening and closing times of day, in millis. */
    @Column(required = false)
    private Long openDateLong;

    @Column(required = false)
    private Long closeDateLong;

    /** Quarter bits written by ResourceSeasonsHelpers. */
    @Column(required = false)
    private Integer recomendedSeasons;

    @Column(required = false)
    private Boolean safe;

    @Column(required = false)
    private Boolean uniqueValue;

    /** Day bits written by ResourceOpenHelper: Monday = 1 ... Sunday = 64. */
    @Column(required = false)
    private Integer openDays;

    /** Moment bits written by ResourceOpenHelper: morning = 1, afternoon = 2, night = 4. */
    @Column(required = false)
    private Integer momentOfDay;

    @Column(required = false)
    private Double latitude;

    @Column(required = false)
    private Double longitude;

    @Column(required = false)
    private Integer commerceCameraId;

    @Column(required = false)
    private String firebaseId;

    @Column(required = false)
    private String ownerUsername;

    /** Stored as a serialized BLOB through orm.ColumnMapper / ListPhotosMapping. */
    @Column(required = false)
    private ArrayList<Photo> photos = new ArrayList<>();

    public Resource() {
    }

    /**
     * true marks a new resource as pending, so the sync picks it up.
     */
    public Resource(boolean pending) {
        setPending(pending);
    }

    /**
     * Shared by the list and the count, so both always test the same pending column.
     */
    public static Select<Resource> selectPending() {
        return Select.from(Resource.class).whereEquals(Contract.COL_PENDING, true);
    }

    public static List<Resource> resourcesPending() {
        return selectPending().queryAsList();
    }

    /**
     * Counts in the query instead of loading the rows.
     */
    public static boolean anyResourceForSync() {
        return selectPending().queryAsCount() > 0;
    }

    /**
     * Gives the first row with that firebase id, or null when none matches.
     */
    @Nullable
    public static Resource findByFirebaseId(String firebaseId) {
        return Select.from(Resource.class)
                .whereEquals(Contract.COL_FIREBASE_ID, firebaseId).first();
    }

    public static List<Resource> allResources() {
        return Select.from(Resource.class).queryAsList();
    }

    /**
     * @param province null or "" counts the whole country.
     */
    public static int countByProvince(@Nullable String province) {
        Select<Resource> select = Select.from(Resource.class);
        // Without a province no condition is added and the count covers the whole table.
        if (!Utilities.isEmpty(province)) {
            select = select.whereEquals(Contract.COL_PROVINCE, province);
        }
        return select.queryAsCount();
    }

    /**
     * @param province null or "" counts the whole country.
     */
    public static int countForCategoryByProvince(String category, @Nullable String province) {
        // The category condition always applies; the province only narrows it when given.
        Select<Resource> select = Select.from(Resource.class)
                .whereEquals(Contract.COL_CATEGORY, category);
        if (!Utilities.isEmpty(province)) {
            select.and().equal(Contract.COL_PROVINCE, province);
        }
        return select.queryAsCount();
    }

    /**
     * Every resource but persons of the province (null or "": the whole country) whose name
     * contains the query, ignoring case; an empty query matches all. Unsorted.
     */
    public static List<Resource> resourcesNearbyWithoutPersons(@Nullable String query, @Nullable String province) {
        Select<Resource> select = Select.from(Resource.class);
        if (!Utilities.isEmpty(province)) {
            select = select.whereEquals(Contract.COL_PROVINCE, province);
        }
        // The query is trimmed and lowercased once; for example " Gran " matches a resource named
        // "La Gran Playa".
        String text = query == null ? "" : query.trim().toLowerCase(Locale.getDefault());
        List<Resource> resources = new ArrayList<>();
        // Persons and names are filtered in memory after the province query.
        for (Resource resource : select.queryAsList()) {
            if (PersonResource.SUPERCATEGORY.equals(resource.getSupercategory())) continue;
            // With a non-empty query a resource without a name never matches; with an empty one it
            // is kept.
            if (!text.isEmpty() && (resource.getName() == null
                    || !resource.getName().toLowerCase(Locale.getDefault()).contains(text))) continue;
            resources.add(resource);
        }
        return resources;
    }

    /**
     * @param province null or "" means the whole country.
     */
    public static List<Resource> resourcesByProvinceCategoryAndSubcategory(@Nullable String province,
                                                                           String category, String subcategory) {
        // Category and subcategory must both match.
        Select<Resource> select = Select.from(Resource.class)
                .whereEquals(Contract.COL_CATEGORY, category);
        select.and().equal(Contract.COL_SUB_CATEGORY, subcategory);
        if (!Utilities.isEmpty(province)) {
            select.and().equal(Contract.COL_PROVINCE, province);
        }
        return select.queryAsList();
    }

    /**
     * Saves each photo of the list, owned by this resource's firebaseId and pending (a photo
     * without a firebase id gets one), then this resource, also pending, so the sync uploads them.
     */
    public void saveResource() {
        // Photos are saved before the resource, each owned by this resource's firebaseId.
        for (Photo photo : getPhotos()) {
            photo.setOwner(firebaseId);
            photo.setPending(true);
            if (photo.getFirebaseId() == null) {
                // push().getKey() makes a new unique key without writing anything, so the photo
                // has its id before the upload.
                photo.setFirebaseId(FirebaseHelper.getInstance().getDatabse().push().getKey());
            }
            photo.save();
        }
        setPending(true);
        save();
    }

    @Exclude
    @Override
    public String getNode() {
        return NODE;
    }

    /**
     * Checked by the rules of the supercategory (PhysicalResource, PersonResource,
     * EventResource); an unknown supercategory is not valid.
     */
    @Exclude
    @Override
    public boolean isValid() {
        // The supercategory chooses which set of rules applies.
        String supercategory = getSupercategory();
        if (PhysicalResource.SUPER_CATEGORY.equals(supercategory)) {
            // Its constructor only sets the supercategory this resource already has.
            return new PhysicalResource(this).isValid();
        }
        // PersonResource and EventResource overwrite the category when built, so their checks
        // are repeated here.
        boolean common = AssertFields.assertNotEmpty(name) && latitude != null && longitude != null
                && !getPhotos().isEmpty();
        if (PersonResource.SUPERCATEGORY.equals(supercategory)) {
            return common && AssertFields.assertNotEmpty(companyName);
        }
        if (EventResource.SUPER_CATEGORY.equals(supercategory)) {
            return common && AssertFields.assertNotEmpty(category) && startDate != null && endDate != null;
        }
        return false;
    }

    /** The category's icon, the same CatalogueFragment shows next to the category. */
    @DrawableRes
    public int getIcon(Context context) {
        // A switch on a null string would throw, so a missing category becomes "" and gets the
        // attractions icon.
        String key = category != null ? category : "";
        switch (key) {
            case SubcategoryHelper.CATEGORY_SHOPPING:
                return R.drawable.ic_shopping;
            case SubcategoryHelper.CATEGORY_ACCOMODATIONS:
                return R.drawable.ic_accomodations;
            case SubcategoryHelper.CATEGORY_RESTAURANTS:
                return R.drawable.ic_food;
            case SubcategoryHelper.CATEGORY_SERVICES:
                return R.drawable.ic_services;
            case SubcategoryHelper.CATEGORY_EVENTS:
                return R.drawable.ic_events;
            case SubcategoryHelper.CATEGORY_EMERGENCY:
                return R.drawable.ic_emergency;
            case SubcategoryHelper.CATEGORY_PERSON:
                return R.drawable.ic_people;
            case SubcategoryHelper.CATEGORY_ATTRACTIONS:
            default:
                return R.drawable.ic_attractions;
        }
    }

    /**
     * Metres from the location to this resource; 0 without a location or without coordinates.
     */
    public Float getDistance(@Nullable Location location) {
        // Resources with no coordinates measure 0, so compareTo puts them first.
        if (location == null || latitude == null || longitude == null) {
            return 0f;
        }
        // Location.distanceBetween writes the distance in metres into results[0].
        float[] results = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, results);
        return results[0];
    }

    /** Nearest first, measured from AppPreferences.currentLocation. */
    @Override
    public int compareTo(@NonNull Resource other) {
        // Reads the shared location on every comparison; when it is null every distance is 0 and
        // all resources compare equal.
        return Float.compare(getDistance(AppPreferences.currentLocation),
                other.getDistance(AppPreferences.currentLocation));
    }

    /** "municipality, province", leaving out a part that is missing. */
    @Exclude
    public String getLocation() {
        // For example "A" and "B" give "A, B"; an empty municipality gives "B", or "" when the
        // province is null too.
        if (Utilities.isEmpty(municipality)) return province != null ? province : "";
        if (Utilities.isEmpty(province)) return municipality;
        return municipality + ", " + province;
    }

    /** Most photos the creation form's gallery takes: one for a person, five otherwise. */
    @Exclude
    public int getPhotosLimit() {
        // The limit follows the supercategory, so it is only right once that is set.
        return PersonResource.SUPERCATEGORY.equals(getSupercategory()) ? 1 : 5;
    }

    @Exclude
    public boolean isOpenOnMonday() {
        // For example openDays 5 (Monday 1 plus Wednesday 4) makes Monday and Wednesday true and
        // the other days false.
        return hasBit(openDays, 1);
    }

    @Exclude
    public boolean isOpenOnTuesday() {
        return hasBit(openDays, 2);
    }

    @Exclude
    public boolean isOpenOnWednesday() {
        return hasBit(openDays, 4);
    }

    @Exclude
    public boolean isOpenOnThursday() {
        return hasBit(openDays, 8);
    }

    @Exclude
    public boolean isOpenOnFriday() {
        return hasBit(openDays, 16);
    }

    @Exclude
    public boolean isOpenOnSaturday() {
        return hasBit(openDays, 32);
    }

    @Exclude
    public boolean isOpenOnSunday() {
        return hasBit(openDays, 64);
    }

    @Exclude
    public boolean isGoodAtMorning() {
        return hasBit(momentOfDay, 1);
    }

    @Exclude
    public boolean isGoodAtAfternoon() {
        return hasBit(momentOfDay, 2);
    }

    @Exclude
    public boolean isGoodAtNight() {
        return hasBit(momentOfDay, 4);
    }

    /**
     * A null mask has no bits, so every day and moment reads false.
     */
    private static boolean hasBit(Integer mask, int bit) {
        return mask != null && (mask & bit) == bit;
    }

    /** Never null. */
    public List<Photo> getPhotos() {
        // The list can be null after loading or deserialization, so it is made on demand.
        if (photos == null) {
            photos = new ArrayList<>();
        }
        return photos;
    }

    /**
     * @param reload true reloads the list from the Photo table (photos owned by firebaseId).
     */
    public List<Photo> getPhotos(boolean reload) {
        // Without a firebaseId there is nothing to look up, and the current list is returned as it
        // is.
        if (reload && firebaseId != null) {
            setPhotos(Photo.photosFromOwner(firebaseId));
        }
        return getPhotos();
    }

    /** Keeps a copy of the list; null leaves no photos. */
    public void setPhotos(List<Photo> photos) {
        // Copying means later changes to the caller's list do not reach this resource.
        this.photos = photos != null ? new ArrayList<>(photos) : new ArrayList<Photo>();
    }

    /** Getters and Setters */

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getMunicipality() {
        return municipality;
    }

    public void setMunicipality(String municipality) {
        this.municipality = municipality;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public Integer getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(Integer priceRange) {
        this.priceRange = priceRange;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getOpenDateLong() {
        return openDateLong;
    }

    public void setOpenDateLong(Long openDateLong) {
        this.openDateLong = openDateLong;
    }

    public Long getCloseDateLong() {
        return closeDateLong;
    }

    public void setCloseDateLong(Long closeDateLong) {
        this.closeDateLong = closeDateLong;
    }

    public Integer getRecomendedSeasons() {
        return recomendedSeasons;
    }

    public void setRecomendedSeasons(Integer recomendedSeasons) {
        this.recomendedSeasons = recomendedSeasons;
    }

    public Boolean getSafe() {
        return safe;
    }

    public void setSafe(Boolean safe) {
        this.safe = safe;
    }

    public Boolean getUniqueValue() {
        return uniqueValue;
    }

    public void setUniqueValue(Boolean uniqueValue) {
        this.uniqueValue = uniqueValue;
    }

    public Integer getOpenDays() {
        return openDays;
    }

    public void setOpenDays(Integer openDays) {
        this.openDays = openDays;
    }

    public Integer getMomentOfDay() {
        return momentOfDay;
    }

    public void setMomentOfDay(Integer momentOfDay) {
        this.momentOfDay = momentOfDay;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getCommerceCameraId() {
        return commerceCameraId;
    }

    public void setCommerceCameraId(Integer commerceCameraId) {
        this.commerceCameraId = commerceCameraId;
    }

    public String getFirebaseId() {
        return firebaseId;
    }

    public void setFirebaseId(String firebaseId) {
        this.firebaseId = firebaseId;
    }

    public String getOwnerUsername() {
        return ownerUsername;
    }

    public void setOwnerUsername(String ownerUsername) {
        this.ownerUsername = ownerUsername;
    }

    /**
     * Column names used in the queries above. They must match the names the ORM derives from the
     * fields.
     */
    public static class Contract {
        /**
         * Each name is the snake_case form of a field, for example subCategory becomes
         * sub_category.
         */
        public static final String COL_FIREBASE_ID = "firebase_id";
        public static final String COL_PROVINCE = "province";
        public static final String COL_CATEGORY = "category";
        public static final String COL_SUB_CATEGORY = "sub_category";
        public static final String COL_PENDING = "pending";
    }
}
