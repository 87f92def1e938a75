/*
 * Reports eleven Miliao events, covering clicks, three send actions and input-field taps, by
 * passing a hand-built AspectJ join point to MiliaoAspect's after_Miliao_Click advice.
 * initJoinPoints runs once from the static block and creates one descriptor per public method.
 * Each method pairs its descriptor with this instance and does nothing else. Every method reaches
 * the same advice, so a call is identified only by its descriptor's signature and its @Miliao
 * eventID. For that reason each method must pass the descriptor built for its own name.
 */
package com.galvenia.mjt.mta.method;

import com.galvenia.mjt.mta.anotation.Miliao;
import com.galvenia.mjt.mta.aspect.MiliaoAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MiliaoEmptyMethodImpl {
    /**
     * Each descriptor is shared by every instance and is written once by initJoinPoints. The
     * static block must stay after these declarations, because static initializers run in text
     * order and the = null would otherwise undo the assignments.
     */
    private static JoinPoint.StaticPart clickMiliaoSjp = null;
    private static JoinPoint.StaticPart clickFileTransferSjp = null;
    private static JoinPoint.StaticPart sendBurnTextSjp = null;
    private static JoinPoint.StaticPart sendBurnPicSjp = null;
    private static JoinPoint.StaticPart sendBurnVideoSjp = null;
    private static JoinPoint.StaticPart clickQrodeSjp = null;
    private static JoinPoint.StaticPart clickAddFriendSjp = null;
    private static JoinPoint.StaticPart clickCreateRoomSjp = null;
    private static JoinPoint.StaticPart clickBackIconSjp = null;
    private static JoinPoint.StaticPart clickInputCallPhoneSjp = null;
    private static JoinPoint.StaticPart clickInputMessageBoxSjp = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // The file name and class passed here become the source location and lexical class
        // recorded in every descriptor below.
        final Factory factory = new Factory("MiliaoEmptyMethodImpl.java", MiliaoEmptyMethodImpl.class);
        // makeMethodSig takes strings rather than a Method object. The arguments are "1" as the
        // public modifier flag, then the name and declaring type, then empty parameter types,
        // parameter names and exceptions, and finally the return type void.
        clickMiliaoSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickMiliao", "com.galvenia.mjt.mta.method.MiliaoEmptyMethodImpl", "", "", "", "void"),
                10);
        clickFileTransferSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickFileTransfer", "com.galvenia.mjt.mta.method.MiliaoEmptyMethodImpl", "", "", "", "void"),
                13);
        sendBurnTextSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "sendBurnText", "com.galvenia.mjt.mta.method.MiliaoEmptyMethodImpl", "", "", "", "void"),
                16);
        sendBurnPicSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "sendBurnPic", "com.galvenia.mjt.mta.method.MiliaoEmptyMethodImpl", "", "", "", "void"),
                19);
        sendBurnVideoSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "sendBurnVideo", "com.galvenia.mjt.mta.method.MiliaoEmptyMethodImpl", "", "", "", "void"),
                22);
        // The name string here is clickQrode, spelled exactly as the method is. A string that
        // differed from the real name would still build without error, because nothing compares it
        // with the class.
        clickQrodeSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickQrode", "com.galvenia.mjt.mta.method.MiliaoEmptyMethodImpl", "", "", "", "void"),
                25);
        clickAddFriendSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickAddFriend", "com.galvenia.mjt.mta.method.MiliaoEmptyMethodImpl", "", "", "", "void"),
                28);
        clickCreateRoomSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickCreateRoom", "com.galvenia.mjt.mta.method.MiliaoEmptyMethodImpl", "", "", "", "void"),
                31);
        clickBackIconSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickBackIcon", "com.galvenia.mjt.mta.method.MiliaoEmptyMethodImpl", "", "", "", "void"),
                34);
        clickInputCallPhoneSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickInputCallPhone", "com.galvenia.mjt.mta.method.MiliaoEmptyMethodImpl", "", "", "", "void"),
                37);
        // clickInputMessageBox is the last descriptor built. Adding an event needs a new field, a
        // new makeSJP call here and a new annotated method that passes that field to makeJP.
        clickInputMessageBoxSjp = factory.makeSJP(
                "method-execution",
                factory.makeMethodSig("1", "clickInputMessageBox", "com.galvenia.mjt.mta.method.MiliaoEmptyMethodImpl", "", "", "", "void"),
                40);
    }

    @Miliao(eventID = "miliao_click")
    public void clickMiliao() {
        try {
            // Factory.makeJP joins the shared descriptor with this call's object. this fills both
            // the executing-object and target slots, and the argument list is empty, matching the
            // signature.
            JoinPoint jp_with_aroud = Factory.makeJP(clickMiliaoSjp, this, this);
            MiliaoAspect.aspectOf().after_Miliao_Click(jp_with_aroud);
        } catch (Throwable e) {
            // Catching Throwable covers failures from makeJP as well as from the advice. rethrow
            // passes the same object on, so callers see the original exception type.
            throw rethrow(e);
        }
    }

    @Miliao(eventID = "miliao_file_transfer")
    public void clickFileTransfer() {
        try {
            JoinPoint jp_with_aroud = Factory.makeJP(clickFileTransferSjp, this, this);
            MiliaoAspect.aspectOf().after_Miliao_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * The send methods go through the same after_Miliao_Click advice as the click methods; only
     * their eventID and signature differ.
     */
    @Miliao(eventID = "send_burn_msg_text")
    public void sendBurnText() {
        try {
            JoinPoint jp_with_aroud = Factory.makeJP(sendBurnTextSjp, this, this);
            MiliaoAspect.aspectOf().after_Miliao_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Miliao(eventID = "send_burn_msg_pic")
    public void sendBurnPic() {
        try {
            JoinPoint jp_with_aroud = Factory.makeJP(sendBurnPicSjp, this, this);
            MiliaoAspect.aspectOf().after_Miliao_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Miliao(eventID = "send_burn_msg_video")
    public void sendBurnVideo() {
        try {
            JoinPoint jp_with_aroud = Factory.makeJP(sendBurnVideoSjp, this, this);
            MiliaoAspect.aspectOf().after_Miliao_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Miliao(eventID = "miliao_menu_qrcode")
    public void clickQrode() {
        try {
            JoinPoint jp_with_aroud = Factory.makeJP(clickQrodeSjp, this, this);
            MiliaoAspect.aspectOf().after_Miliao_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Miliao(eventID = "miliao_menu_add_friend")
    public void clickAddFriend() {
        try {
            JoinPoint jp_with_aroud = Factory.makeJP(clickAddFriendSjp, this, this);
            MiliaoAspect.aspectOf().after_Miliao_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Miliao(eventID = "miliao_menu_create_room")
    public void clickCreateRoom() {
        try {
            JoinPoint jp_with_aroud = Factory.makeJP(clickCreateRoomSjp, this, this);
            MiliaoAspect.aspectOf().after_Miliao_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Miliao(eventID = "miliao_click_back")
    public void clickBackIcon() {
        try {
            JoinPoint jp_with_aroud = Factory.makeJP(clickBackIconSjp, this, this);
            MiliaoAspect.aspectOf().after_Miliao_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Miliao(eventID = "miliao_click_input_call_phone")
    public void clickInputCallPhone() {
        try {
            JoinPoint jp_with_aroud = Factory.makeJP(clickInputCallPhoneSjp, this, this);
            MiliaoAspect.aspectOf().after_Miliao_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Miliao(eventID = "miliao_click_input_message_box")
    public void clickInputMessageBox() {
        try {
            JoinPoint jp_with_aroud = Factory.makeJP(clickInputMessageBoxSjp, this, this);
            MiliaoAspect.aspectOf().after_Miliao_Click(jp_with_aroud);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows the original throwable unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call, so the unchecked cast lets a checked
        // Throwable escape methods that declare none. The RuntimeException return type is there
        // only so callers can write throw rethrow(e), since this line never completes normally.
        throw (T) thrown;
    }
}
