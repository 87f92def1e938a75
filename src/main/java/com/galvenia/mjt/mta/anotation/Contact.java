/*
 * Runtime-kept marker whose eventID ContactAspect reports after an annotated method runs, if its
 * map lists it.
 */
package com.galvenia.mjt.mta.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
public @interface Contact {
    /** eventID标识 */
    String eventID() default "";
}
