/*
 * Reports call-feature statistics events through AspectJ. After any method annotated with @Mihua
 * finishes, the advice logs the method, class and eventID, then reports the id to StatService only
 * when eventidsMap lists it. It uses the context stored by ModuleMtaManager.initModule, so that
 * setup must run before any tracked method.
 */
package com.galvenia.mjt.mta.aspect;

import android.util.Log;

import com.galvenia.mjt.mta.ModuleMtaManager;
import com.galvenia.mjt.mta.anotation.Mihua;
import com.galvenia.mjt.mta.utils.MtaUtils;
import com.tencent.stat.StatService;

import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

/** 密话  */
@Aspect
public class MihuaAspect {
    private static final String TAG = MihuaAspect.class.getSimpleName();
    public static final String MIHUA_CLICK = "mihua_click";
    /**  点击密话拨号按钮*/
    public static final String MIHUA_CLICK_DIAL = "mihua_click_dial";
    /**  点击密话记录拨打电话*/
    public static final String MIHUA_CLICK_RECORD_DIAL = "mihua_click_record_dial";
    /**  密话记录为空点击打电话*/
    public static final String MIHUA_CLICK_EMPTY_RECORD = "mihua_click_empty_record";
    /**  密话通话界面点击免提  */
    public static final String MIHUA_CALL_HANDS_FREE = "mihua_call_hands_free";
    public static final String MIHUA_CALL_MUTE = "mihua_call_mute";
    public static final String MIHUA_CALL_NARROW = "mihua_call_narrow";

    /**
     * Used only through containsKey; every constant declared above is put here, so each of them
     * can be reported.
     */
    public static final HashMap<String, String> eventidsMap = new HashMap<String, String>();

    static {
        eventidsMap.put(MIHUA_CLICK, MIHUA_CLICK);
        eventidsMap.put(MIHUA_CLICK_DIAL, MIHUA_CLICK_DIAL);
        eventidsMap.put(MIHUA_CLICK_RECORD_DIAL, MIHUA_CLICK_RECORD_DIAL);
        eventidsMap.put(MIHUA_CLICK_EMPTY_RECORD, MIHUA_CLICK_EMPTY_RECORD);
        eventidsMap.put(MIHUA_CALL_HANDS_FREE, MIHUA_CALL_HANDS_FREE);
        eventidsMap.put(MIHUA_CALL_MUTE, MIHUA_CALL_MUTE);
        eventidsMap.put(MIHUA_CALL_NARROW, MIHUA_CALL_NARROW);
    }

    /**
     * Built when the class loads, so aspectOf always returns this same object.
     */
    private static final MihuaAspect ajc$perSingletonInstance = new MihuaAspect();

    /** The one shared instance; the hand-woven MihuaEmptyMethodImpl calls its advice through it. */
    public static MihuaAspect aspectOf() {
        return ajc$perSingletonInstance;
    }

    @Pointcut("execution(@com.galvenia.mjt.mta.anotation.Mihua * *(..))")
    public void Mihua() {
    }

    /**
     * Runs after the method ends, whether it returns normally or by exception.
     */
    @After("Mihua()")
    public void after_Mihua_Click(JoinPoint join) throws Throwable {
        MethodSignature methodSignature = (MethodSignature) join.getSignature();
        //获取所在类名
        Class clazz = join.getTarget().getClass();
        Mihua mihua = MtaUtils.getMethodAnnotation(join, Mihua.class);
        Log.i(TAG, "method:" + methodSignature.getMethod().getName() + " clazz:" + clazz.getName()
                + " eventid:" + mihua.eventID());
        //统计组件
        if (eventidsMap.containsKey(mihua.eventID())) {
            StatService.trackCustomEvent(ModuleMtaManager.context, mihua.eventID());
        }
    }
}
