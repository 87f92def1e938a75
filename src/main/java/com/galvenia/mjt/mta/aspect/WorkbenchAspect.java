/*
 * Reports workbench events to StatService after methods annotated with Workbench finish, sending
 * an eventID only if eventidsMap lists it. The static block registers the five IDs before creating
 * the single instance returned by aspectOf. A constructor failure is saved and later surfaces as
 * the cause of NoAspectBoundException.
 */
package com.galvenia.mjt.mta.aspect;

import android.util.Log;

import com.galvenia.mjt.mta.ModuleMtaManager;
import com.galvenia.mjt.mta.anotation.Workbench;
import com.galvenia.mjt.mta.utils.MtaUtils;
import com.tencent.stat.StatService;

import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

@Aspect
public class WorkbenchAspect {
    private static final String TAG = "WorkbenchAspect";

    /**
     * Used only through containsKey, with each ID as its own value; an unlisted eventID is logged
     * but not reported.
     */
    public static final HashMap eventidsMap = new HashMap();
    //工作平台
    public static final String WORKBENCH_CLICK                  = "workbench_click";
    public static final String WORKBENCH_NEWS_MORE              = "workbench_news_more";
    public static final String WORKBENCH_NEWS_CLICK_RECOMMEND   = "workbench_news_click_recommend";
    public static final String WORKBENCH_NEWS_LIST_DETAIL       = "workbench_news_list_detail";
    public static final String WORKBENCH_APP_CLICK              = "workbench_app_click";


    private static Throwable initFailureCause;
    public static WorkbenchAspect ajc$perSingletonInstance;

    static {
        ajc$perSingletonInstance = null;

        eventidsMap.put(WORKBENCH_CLICK,                   WORKBENCH_CLICK);
        eventidsMap.put(WORKBENCH_NEWS_MORE,               WORKBENCH_NEWS_MORE);
        eventidsMap.put(WORKBENCH_NEWS_CLICK_RECOMMEND,    WORKBENCH_NEWS_CLICK_RECOMMEND);
        eventidsMap.put(WORKBENCH_NEWS_LIST_DETAIL,        WORKBENCH_NEWS_LIST_DETAIL);
        eventidsMap.put(WORKBENCH_APP_CLICK,               WORKBENCH_APP_CLICK);


        /***
         * Start a guard against exception in clinit.
         */
        try {
            // Runs after every put, so the instance exists only with a complete map. Catching
            // Throwable stops a construction failure from failing class initialization.
            WorkbenchAspect.postClinit();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    private static void postClinit() {
        ajc$perSingletonInstance = new WorkbenchAspect();
    }

    public static WorkbenchAspect aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.galvenia.mjt.mta.aspect.WorkbenchAspect", initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    @After("Workbench()")
    public void after_Workbench_Click(JoinPoint joinPoint) throws Throwable{
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Class<?> cls = joinPoint.getTarget().getClass();
        Workbench myTrace = MtaUtils.getMethodAnnotation(joinPoint, Workbench.class);
        Log.i(TAG, "method:" + methodSignature.getMethod().getName() + " clazz:" + cls.getName() + " eventid:" + myTrace.eventID());

        // Example: eventID "workbench_app_click" is a key and is tracked as "workbench_app_click";
        // any other string only reaches the log line above.
        if(eventidsMap.containsKey(myTrace.eventID())) {
            StatService.trackCustomEvent(ModuleMtaManager.context, myTrace.eventID());
        }
    }

    /**
     * Selects execution of any method annotated with Workbench, with any return type, name or
     * parameters.
     */
    @Pointcut("execution(@com.galvenia.mjt.mta.anotation.Workbench * *(..))")
    public void Workbench() {
    }
}
