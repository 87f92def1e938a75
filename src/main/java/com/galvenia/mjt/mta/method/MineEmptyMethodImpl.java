/*
 * Reports nine Mine events through MineAspect's after_Mine_Click advice. The static block runs
 * initJoinPoints once per class load to build one shared descriptor per public method. Each method
 * then pairs its descriptor with the current instance, calls the advice and does nothing else. The
 * advice call passes only the join point, not an event ID, so the @Mine annotation and the
 * descriptor's signature are all that separate, say, clickModifyName from clickModifyAvatar.
 */
package com.galvenia.mjt.mta.method;

import com.galvenia.mjt.mta.anotation.Mine;
import com.galvenia.mjt.mta.aspect.MineAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MineEmptyMethodImpl {
    /**
     * Each field is null until class initialization finishes. Every instance reads the same nine
     * descriptors, and none is reassigned after initJoinPoints.
     */
    private static JoinPoint.StaticPart clickMineSjp = null;
    private static JoinPoint.StaticPart clickMineContactSjp = null;
    private static JoinPoint.StaticPart clickMineFileSjp = null;
    private static JoinPoint.StaticPart clickMinePhotoSjp = null;
    private static JoinPoint.StaticPart clickMineKeepAliveSjp = null;
    private static JoinPoint.StaticPart clickModifyNameSjp = null;
    private static JoinPoint.StaticPart clickModifyAvatarSjp = null;
    private static JoinPoint.StaticPart clickSafeManagerSjp = null;
    private static JoinPoint.StaticPart clickDownloadManagerSjp = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // All nine descriptors share this Factory, so they report the same file name and lexical
        // class.
        final Factory factory = new Factory("MineEmptyMethodImpl.java", MineEmptyMethodImpl.class);
        // The trailing integer becomes the descriptor's recorded source line. It is a literal, so
        // it does not change when this file is edited.
        clickMineSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickMine", "com.galvenia.mjt.mta.method.MineEmptyMethodImpl", "", "", "", "void"),
                12);
        clickMineContactSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickMineContact", "com.galvenia.mjt.mta.method.MineEmptyMethodImpl", "", "", "", "void"),
                15);
        clickMineFileSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickMineFile", "com.galvenia.mjt.mta.method.MineEmptyMethodImpl", "", "", "", "void"),
                18);
        clickMinePhotoSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickMinePhoto", "com.galvenia.mjt.mta.method.MineEmptyMethodImpl", "", "", "", "void"),
                21);
        clickMineKeepAliveSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickMineKeepAlive", "com.galvenia.mjt.mta.method.MineEmptyMethodImpl", "", "", "", "void"),
                24);
        clickModifyNameSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickModifyName", "com.galvenia.mjt.mta.method.MineEmptyMethodImpl", "", "", "", "void"),
                27);
        clickModifyAvatarSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickModifyAvatar", "com.galvenia.mjt.mta.method.MineEmptyMethodImpl", "", "", "", "void"),
                30);
        clickSafeManagerSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickSafeManager", "com.galvenia.mjt.mta.method.MineEmptyMethodImpl", "", "", "", "void"),
                33);
        // This is the last descriptor built. Any field left without a makeSJP call here stays
        // null, and its method would hand null to makeJP as the static part.
        clickDownloadManagerSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickDownloadManager", "com.galvenia.mjt.mta.method.MineEmptyMethodImpl", "", "", "", "void"),
                36);
    }

    @Mine(eventID = "me_click")
    public void clickMine() {
        try {
            // Each call allocates a new JoinPoint around the shared descriptor. this fills both
            // the executing-object and target slots, and no arguments are passed.
            JoinPoint jp_with_aroud = Factory.makeJP(clickMineSjp, this, this);
            MineAspect.aspectOf().after_Mine_Click(jp_with_aroud);
        } catch (Throwable e) {
            // Any Throwable from building the join point or from the advice leaves here unchanged;
            // nothing is logged or swallowed.
            throw rethrow(e);
        }
    }

    /**
     * All nine methods call the same advice, so they differ only in descriptor and eventID. This
     * one pairs clickMineContactSjp with me_click_contact_encrypt.
     */
    @Mine(eventID = "me_click_contact_encrypt")
    public void clickMineContact() {
        try {
            JoinPoint jp_with_aroud = Factory.makeJP(clickMineContactSjp, this, this);
            MineAspect.aspectOf().after_Mine_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Mine(eventID = "me_click_file_encrypt")
    public void clickMineFile() {
        try {
            JoinPoint jp_with_aroud = Factory.makeJP(clickMineFileSjp, this, this);
            MineAspect.aspectOf().after_Mine_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Mine(eventID = "me_click_photo_encrypt")
    public void clickMinePhoto() {
        try {
            JoinPoint jp_with_aroud = Factory.makeJP(clickMinePhotoSjp, this, this);
            MineAspect.aspectOf().after_Mine_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Mine(eventID = "me_click_keep_alive")
    public void clickMineKeepAlive() {
        try {
            JoinPoint jp_with_aroud = Factory.makeJP(clickMineKeepAliveSjp, this, this);
            MineAspect.aspectOf().after_Mine_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Copying a method without changing its descriptor field would report the copied method's
     * signature under the new eventID, because nothing ties the two together.
     */
    @Mine(eventID = "me_modify_name")
    public void clickModifyName() {
        try {
            JoinPoint jp_with_aroud = Factory.makeJP(clickModifyNameSjp, this, this);
            MineAspect.aspectOf().after_Mine_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Mine(eventID = "me_modify_avatar")
    public void clickModifyAvatar() {
        try {
            JoinPoint jp_with_aroud = Factory.makeJP(clickModifyAvatarSjp, this, this);
            MineAspect.aspectOf().after_Mine_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Mine(eventID = "me_click_safe_management")
    public void clickSafeManager() {
        try {
            JoinPoint jp_with_aroud = Factory.makeJP(clickSafeManagerSjp, this, this);
            MineAspect.aspectOf().after_Mine_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Mine(eventID = "me_click_download_management")
    public void clickDownloadManager() {
        try {
            JoinPoint jp_with_aroud = Factory.makeJP(clickDownloadManagerSjp, this, this);
            MineAspect.aspectOf().after_Mine_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows the original throwable unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the inferred T is unchecked, so the original object, checked or not, is
        // thrown as it is and the compiler asks for no throws clause at the call sites.
        throw (T) thrown;
    }
}
