/*
 * Declares an aspect with only a log tag and no pointcuts or advice.
 */
package com.galvenia.mjt.mta.aspect;

import org.aspectj.lang.annotation.Aspect;

@Aspect
public class ActivityAspect {
    private static final String TAG = ActivityAspect.class.getSimpleName();
}
