package za.co.cporm.model;

import android.content.Context;

import za.co.cporm.model.annotation.Column.Column;
import za.co.cporm.model.annotation.Column.PrimaryKey;

/**
 * Stand-in for the CPOrm ORM (za.co.cporm), which no registry serves: a record with its own
 * auto-increment _id column that inserts itself on the first save and updates afterwards.
 */
public abstract class CPDefaultRecord {

    @PrimaryKey(autoIncrement = true)
    @Column(columnName = "_id")
    protected Long _id;

    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        this._id = id;
    }

    public void save(Context context) {
        if (_id == null) {
            _id = CPOrm.insert(context, this);
        } else {
            CPOrm.update(context, this);
        }
    }

    public void save() {
        save(CPOrm.getApplicationContext());
    }
}
