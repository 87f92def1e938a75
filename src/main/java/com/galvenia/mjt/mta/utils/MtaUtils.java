/*
 * Reads an annotation of the requested type from the method behind an AspectJ join point, so that
 * advice can get the annotation's values.
 */
package com.galvenia.mjt.mta.utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * 属性拦截
 */
public class MtaUtils {

    private static final String TAG = "MtaUtils";

    /**
     * The cast assumes a method join point. getAnnotation returns null when the method does not
     * carry the annotation.
     */
    public static <T extends Annotation> T getMethodAnnotation(final JoinPoint joinPoint, Class<T> mta) {
        //获取方法上注解的值
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Method method = methodSignature.getMethod();
        return method.getAnnotation(mta);
    }
}
