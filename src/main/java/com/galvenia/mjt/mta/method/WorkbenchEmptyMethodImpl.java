/*
 * Reports two workbench events by passing a hand-built AspectJ join point to WorkbenchAspect's
 * after_Workbench_Click advice. initJoinPoints runs once from the static block and builds one
 * descriptor per method. Each method wraps its own descriptor with the current instance, so the
 * signature and the @Workbench eventID are what distinguish the two calls.
 */
package com.galvenia.mjt.mta.method;

import com.galvenia.mjt.mta.anotation.Workbench;
import com.galvenia.mjt.mta.aspect.WorkbenchAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class WorkbenchEmptyMethodImpl {
    private static JoinPoint.StaticPart clickWorkBenchSjp = null;
    private static JoinPoint.StaticPart clickBanerRecommendSjp = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        final Factory factory = new Factory("WorkbenchEmptyMethodImpl.java", WorkbenchEmptyMethodImpl.class);
        // Only two descriptors are built. Their name strings must match clickWorkBench and
        // clickBanerRecommend exactly as spelled, because nothing checks them against the class.
        clickWorkBenchSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickWorkBench", "com.galvenia.mjt.mta.method.WorkbenchEmptyMethodImpl", "", "", "", "void"),
                9);
        clickBanerRecommendSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickBanerRecommend", "com.galvenia.mjt.mta.method.WorkbenchEmptyMethodImpl", "", "", "", "void"),
                12);
    }

    @Workbench(eventID = "workbench_click")
    public void clickWorkBench() {
        try {
            JoinPoint jp_with_aroud = Factory.makeJP(clickWorkBenchSjp, this, this);
            WorkbenchAspect.aspectOf().after_Workbench_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Workbench(eventID = "workbench_news_click_recommend")
    public void clickBanerRecommend() {
        try {
            // Passing clickBanerRecommendSjp, not clickWorkBenchSjp, is what makes the advice see
            // this method's signature rather than the other one's.
            JoinPoint jp_with_aroud = Factory.makeJP(clickBanerRecommendSjp, this, this);
            WorkbenchAspect.aspectOf().after_Workbench_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows the original throwable unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T becomes RuntimeException at the call sites, so a checked Throwable is thrown here
        // without being wrapped or declared.
        throw (T) thrown;
    }
}
