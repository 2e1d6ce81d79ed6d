/*
 * Looks up a column mapping for a field type by checking its own mappings first and falling back
 * to CPOrm's default lookup. At present its only mapping is ListPhotosMapping.
 */
package io.telrenix.tursimo.orm;

import java.util.ArrayList;
import java.util.List;

import za.co.cporm.model.map.SqlColumnMapping;
import za.co.cporm.model.map.SqlColumnMappingFactory;

public class ColumnMapper extends SqlColumnMappingFactory {
    private List<SqlColumnMapping> mappings = null;

    public ColumnMapper() {
        mappings = new ArrayList<SqlColumnMapping>();
        mappings.add(new ListPhotosMapping());
    }

    @Override
    public SqlColumnMapping findColumnMapping(Class<?> fieldType) {
        for (SqlColumnMapping mapping : mappings) {
            Class<?> mappingJavaType = mapping.getJavaType();
            // isAssignableFrom lets a field declared as ArrayList or any other List subtype match
            // the List mapping. The first match in list order wins.
            if (mappingJavaType.equals(fieldType) || mappingJavaType.isAssignableFrom(fieldType)) {
                return mapping;
            }
        }

        return super.findColumnMapping(fieldType);
    }
}
