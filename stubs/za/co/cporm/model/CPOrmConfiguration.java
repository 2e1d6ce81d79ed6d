package za.co.cporm.model;

import java.util.List;

/**
 * Stand-in for the CPOrm ORM (za.co.cporm), which no registry serves: the app's database
 * settings, named by the CPORM_CONFIG application meta-data.
 */
public interface CPOrmConfiguration {

    String getDatabaseName();

    /** Not used by this stand-in: a new database version drops and recreates the tables. */
    String upgradeResourceDirectory();

    int getDatabaseVersion();

    /** The model classes, one table each. */
    List<Class<?>> getDataModelObjects();

    /** When true the provider logs each statement's SQL (not its values). */
    boolean isQueryLoggingEnabled();
}
