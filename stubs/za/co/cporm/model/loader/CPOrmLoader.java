package za.co.cporm.model.loader;

import android.content.Context;
import android.content.CursorLoader;

import za.co.cporm.model.query.Select;

/**
 * Stand-in for the CPOrm ORM (za.co.cporm), which no registry serves: a CursorLoader (framework
 * LoaderManager) over a Select. The cursor holds the table's columns, _id included, and reloads
 * when the table changes.
 */
public class CPOrmLoader<T> extends CursorLoader {

    public CPOrmLoader(Context context, Select<T> select) {
        super(context, select.getContentUri(), select.getProjection(), select.getWhereClause(),
                select.getWhereArgs(), select.getSortOrder());
    }
}
