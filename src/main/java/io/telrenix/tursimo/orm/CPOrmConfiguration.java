/*
 * Supplies the CPOrm library with the database name, schema version and model classes to map.
 * clearDatabase deletes every row of each of those classes. The shared classes array feeds both
 * the model list and the clearing loop, so a model added there is covered by both.
 */
package io.telrenix.tursimo.orm;

import io.telrenix.tursimo.models.Logger;
import io.telrenix.tursimo.models.Photo;
import io.telrenix.tursimo.models.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import za.co.cporm.model.CPOrm;

public class CPOrmConfiguration implements za.co.cporm.model.CPOrmConfiguration {
    public static final Class<?>[] classes = {Resource.class, Photo.class, Logger.class};

    @Override
    public String getDatabaseName() {
        return "turismo.db";
    }

    @Override
    public String upgradeResourceDirectory() {
        return null;
    }

    @Override
    public int getDatabaseVersion() {
        return 11;
    }

    @Override
    public List<Class<?>> getDataModelObjects() {
        List<Class<?>> domainObjects = new ArrayList<Class<?>>();
        // A new list is built on each call, so a caller that changes it leaves the classes array
        // untouched.
        Collections.addAll(domainObjects, classes);
        return domainObjects;
    }

    @Override
    public boolean isQueryLoggingEnabled() {
        return false;
    }

    public static void clearDatabase() {
        for (Class clazz : classes) {
            CPOrm.deleteAll(clazz);
        }
    }
}
