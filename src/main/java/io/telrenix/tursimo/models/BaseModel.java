/*
 * Holds the columns every synced entity shares and saves itself through CPOrm: an instance with no
 * local id is inserted and takes the id the insert returns, while one that already has an id is
 * updated. Creation and update times exist as both Date and Long columns, and the Long getters
 * fall back to the Date value so such rows still yield a timestamp. Subclasses supply isValid and
 * getNode, and @Exclude keeps the local id and pending flag out of what Firebase reads.
 */
package io.telrenix.tursimo.models;

import android.content.Context;

import com.google.firebase.database.Exclude;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import za.co.cporm.model.CPOrm;
import za.co.cporm.model.annotation.Column.Column;
import za.co.cporm.model.annotation.Column.PrimaryKey;

/**
 * Base class for all the Entities that could be synced with Firebase.
 */

public abstract class BaseModel implements Serializable {

    /** Local ID */
    @PrimaryKey(autoIncrement = true)
    @Exclude
    @Column(columnName = "_id")
    protected Long _id;

    /**
     * Every new instance starts with the owner "admin" until a caller sets one.
     */
    @Column(required = false)
    private String owner = "admin";

    @Column(required = false)
    private String supercategory;

    @Exclude
    @Column(required = false)
    private Boolean pending = false;

    @Column(required = false)
    private Date createdDate = Calendar.getInstance().getTime();

    @Column(required = false)
    private Long createdDateLong;


    @Column(required = false)
    private Date updatedDate = createdDate;

    @Column(required = false)
    private Long updatedDateLong;

    /** Getters and Setters */

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getSupercategory() {
        return supercategory;
    }

    public void setSupercategory(String supercategory) {
        this.supercategory = supercategory;
    }

    @Deprecated
    public Date getUpdatedDate() {
        return updatedDate;
    }

    @Deprecated
    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public Long getUpdatedDateLong() {
        // Returns the Long column when it is set; otherwise it derives millis from the Date, e.g.
        // a row with only updatedDate stored yields updatedDate.getTime(). The result is null only
        // when both are null.
        if (updatedDateLong == null && updatedDate != null) {
            return updatedDate.getTime();
        }
        return updatedDateLong;
    }

    public void setUpdatedDateLong(Long updatedDateLong) {
        this.updatedDateLong = updatedDateLong;
    }

    @Deprecated
    public Date getCreatedDate() {
        return createdDate;
    }

    @Deprecated
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Long getCreatedDateLong() {
        if (createdDateLong == null && createdDate != null) {
            return createdDate.getTime();
        }
        return createdDateLong;
    }

    public void setCreatedDateLong(Long createdDateLong) {
        this.createdDateLong = createdDateLong;
    }

    @Exclude
    public Boolean getPending() {
        return pending;
    }

    public void setPending(Boolean pending) {
        this.pending = pending;
    }

    public void save(Context context) {
        // A null id means the row was never inserted; keeping the returned id makes the next save
        // an update instead of a second row.
        if (_id == null) {
            this._id = CPOrm.insert(context, this);
        } else {
            CPOrm.update(context, this);
        }
    }

    public void save() {
        // Uses the application context that CPOrm holds, so no caller Context is needed.
        save(CPOrm.getApplicationContext());
    }

    /**
     *  @return <code>true</code> if this instance can be saved without problems.
     */
    public abstract boolean isValid();

    /**
     * The Child node on firebase tree.
     *
     * @return a string that identify the node on firebase tree.
     */
    public abstract String getNode();


    @Exclude
    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        this._id = id;
    }


}
