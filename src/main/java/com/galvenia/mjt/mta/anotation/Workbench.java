/*
 * Runtime-kept marker for methods and constructors, holding an eventID string that defaults to
 * empty.
 */
package com.galvenia.mjt.mta.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
public @interface Workbench {
    String eventID() default "";
}
