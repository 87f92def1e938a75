/*
 * Sends one of four setting-related event IDs to StatService after annotated methods run. The
 * static block registers the IDs in eventidsMap and then builds the single instance that aspectOf
 * returns. If that construction threw, aspectOf reports the cause through NoAspectBoundException.
 */
package com.galvenia.mjt.mta.aspect;

import android.util.Log;

import com.galvenia.mjt.mta.ModuleMtaManager;
import com.galvenia.mjt.mta.utils.MtaUtils;
import com.tencent.stat.StatService;

import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * Reports analytics for methods annotated with com.galvenia.mjt.mta.anotation.System, sending their
 * eventID only if it is listed in eventidsMap.
 */
@Aspect
public class SystemAspect {
    private static final String TAG = "SystemAspect";

    /**
     * Each key maps to itself and only containsKey is called, so adding an event means adding both
     * a constant and a put below.
     */
    public static final HashMap eventidsMap = new HashMap();

    public static final String SYSTEM_CLICK_SETTING_FLOAT        = "system_click_setting_float";
    public static final String SYSTEM_CLICK_SETTING_BATTERY      = "system_click_setting_battery";
    public static final String SYSTEM_CLICK_SETTING_NETWORK      = "system_click_setting_network";
    public static final String SYSTEM_CLICK_SETTING_AUTO_RESTART = "system_click_setting_auto_restart";


    private static Throwable initFailureCause;
    public static SystemAspect ajc$perSingletonInstance;

    static {
        ajc$perSingletonInstance = null;

        eventidsMap.put(SYSTEM_CLICK_SETTING_FLOAT,          SYSTEM_CLICK_SETTING_FLOAT);
        eventidsMap.put(SYSTEM_CLICK_SETTING_BATTERY,        SYSTEM_CLICK_SETTING_BATTERY);
        eventidsMap.put(SYSTEM_CLICK_SETTING_NETWORK,        SYSTEM_CLICK_SETTING_NETWORK);
        eventidsMap.put(SYSTEM_CLICK_SETTING_AUTO_RESTART,   SYSTEM_CLICK_SETTING_AUTO_RESTART);

        /***
         * Start a guard against exception in clinit.
         */
        try {
            // Runs only after the four puts, so the instance never exists with a partial map. A
            // constructor failure is stored rather than thrown.
            SystemAspect.postClinit();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    private static void postClinit() {
        ajc$perSingletonInstance = new SystemAspect();
    }

    public static SystemAspect aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.galvenia.mjt.mta.aspect.SystemAspect", initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    @After("System()")
    public void after_System_Click(JoinPoint joinPoint) throws Throwable{
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Class<?> cls = joinPoint.getTarget().getClass();
        // The annotation type is written fully qualified because its simple name System would
        // clash with java.lang.System.
        com.galvenia.mjt.mta.anotation.System myTrace = MtaUtils.getMethodAnnotation(joinPoint, com.galvenia.mjt.mta.anotation.System.class);
        Log.i(TAG, "method:" + methodSignature.getMethod().getName() + " clazz:" + cls.getName() + " eventid:" + myTrace.eventID());

        if(eventidsMap.containsKey(myTrace.eventID())) {
            StatService.trackCustomEvent(ModuleMtaManager.context, myTrace.eventID());
        }
    }

    @Pointcut("execution(@com.galvenia.mjt.mta.anotation.System * *(..))")
    public void System() {
    }
}
