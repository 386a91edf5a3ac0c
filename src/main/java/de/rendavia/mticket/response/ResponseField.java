package de.rendavia.mticket.response;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a response.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ResponseField {

    /**
     * Name of the element.
     */
    String name();

    /**
     * Whether the element is required.
     *
     * @return boolean.
     */
    boolean required() default true;
}
