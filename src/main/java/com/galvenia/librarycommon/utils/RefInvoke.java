package com.galvenia.librarycommon.utils;

import com.galvenia.librarycommon.logs.LogFinalUtils;

import java.lang.reflect.Method;

/**
 * Calls static methods of classes that may be absent from this build, by name.
 */
public class RefInvoke {

    /**
     * Calls className.methodName(); returns its result, or null when the class or method is
     * missing or the call throws (the error is logged).
     */
    public static Object invokeStaticMethod(String className, String methodName) {
        return invokeStaticMethod(className, methodName, new Class<?>[0], new Object[0]);
    }

    /**
     * Calls className.methodName(arg) with a parameter declared as paramType.
     */
    public static Object invokeStaticMethod(String className, String methodName, Class<?> paramType, Object arg) {
        return invokeStaticMethod(className, methodName, new Class<?>[]{paramType}, new Object[]{arg});
    }

    private static Object invokeStaticMethod(String className, String methodName, Class<?>[] paramTypes, Object[] args) {
        try {
            Method method = Class.forName(className).getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Exception e) {
            LogFinalUtils.logForException(e);
            return null;
        }
    }
}
