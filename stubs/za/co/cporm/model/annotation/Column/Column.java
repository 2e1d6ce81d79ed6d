package za.co.cporm.model.annotation.Column;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the CPOrm ORM (za.co.cporm), which no registry serves: marks a field stored as a
 * column. The name defaults to the field name in snake_case. required is accepted but not
 * enforced (no NOT NULL constraint is written).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String columnName() default "";

    boolean required() default true;
}
