/*
 * Reports four call-screen events by passing a hand-built AspectJ join point to MihuaAspect's
 * after_Mihua_Click advice. The static block builds one shared descriptor per public method, once
 * per class load, and each method pairs its own descriptor with the current instance. All four
 * methods reach the same advice, so only the join point's signature and the @Mihua eventID
 * distinguish them.
 */
package com.galvenia.mjt.mta.method;

import com.galvenia.mjt.mta.anotation.Mihua;
import com.galvenia.mjt.mta.aspect.MihuaAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MihuaEmptyMethodImpl {

    private static JoinPoint.StaticPart clickMihuaSjp = null;
    private static JoinPoint.StaticPart clickCallNarrowSjp = null;
    private static JoinPoint.StaticPart clickHandsFreeSjp = null;
    private static JoinPoint.StaticPart clickMuteSjp = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        final Factory factory = new Factory("MihuaEmptyMethodImpl.java", MihuaEmptyMethodImpl.class);
        // The last argument to makeSJP is stored as the join point's source line. It is passed as
        // a literal, so it does not follow where clickMihua actually sits in the file.
        clickMihuaSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickMihua", "com.galvenia.mjt.mta.method.MihuaEmptyMethodImpl", "", "", "", "void"),
                11);
        clickCallNarrowSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickCallNarrow", "com.galvenia.mjt.mta.method.MihuaEmptyMethodImpl", "", "", "", "void"),
                14);
        clickHandsFreeSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickHandsFree", "com.galvenia.mjt.mta.method.MihuaEmptyMethodImpl", "", "", "", "void"),
                17);
        clickMuteSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickMute", "com.galvenia.mjt.mta.method.MihuaEmptyMethodImpl", "", "", "", "void"),
                20);
    }

    @Mihua(eventID = "mihua_click")
    public void clickMihua() {
        try {
            // this is passed as both the executing object and the target, and no arguments are
            // supplied, which matches the empty parameter list in the signature built for
            // clickMihua.
            JoinPoint jp_with_aroud = Factory.makeJP(clickMihuaSjp, this, this);
            MihuaAspect.aspectOf().after_Mihua_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Mihua(eventID = "mihua_call_narrow")
    public void clickCallNarrow() {
        try {
            JoinPoint jp_with_aroud = Factory.makeJP(clickCallNarrowSjp, this, this);
            MihuaAspect.aspectOf().after_Mihua_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Mihua(eventID = "mihua_call_hands_free")
    public void clickHandsFree() {
        try {
            JoinPoint jp_with_aroud = Factory.makeJP(clickHandsFreeSjp, this, this);
            MihuaAspect.aspectOf().after_Mihua_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Mihua(eventID = "mihua_call_mute")
    public void clickMute() {
        try {
            JoinPoint jp_with_aroud = Factory.makeJP(clickMuteSjp, this, this);
            MihuaAspect.aspectOf().after_Mihua_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows the original throwable unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so the unchecked cast lets a
        // checked Throwable leave a method that declares none. The RuntimeException return type
        // exists only so callers can write throw rethrow(e), because this line never completes
        // normally.
        throw (T) thrown;
    }

}
