/*
 * Runtime-kept marker with an eventID string; importing it hides java.lang.System by simple name.
 */
package com.galvenia.mjt.mta.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
public @interface System {
    String eventID() default "";
}
