/*
 * Reports analytics events after methods carrying the Miliao annotation finish. The Miliao
 * pointcut selects those methods, and after_Miliao_Click reads the annotation's eventID and passes
 * it to StatService.trackCustomEvent. IDs listed in eventidsMap are sent unchanged. The three
 * send-message IDs (text, picture, video) go through sendFireMsg instead, which picks the plain or
 * burn-after-reading ID from the advised call's second argument. The static block fills
 * eventidsMap before it builds the single instance returned by aspectOf, so the map is complete
 * before that instance exists.
 */
package com.galvenia.mjt.mta.aspect;

import android.util.Log;

import com.galvenia.mjt.mta.ModuleMtaManager;
import com.galvenia.mjt.mta.anotation.Miliao;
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
public class MiliaoAspect {
    private static final String TAG = "MiliaoAspect";

    /**
     * Used only as a set of allowed event IDs: each key maps to itself and only containsKey is
     * called. An annotation eventID that is not put in the static block is logged but never
     * reported, so a new event needs both a constant and a put.
     */
    public static final HashMap eventidsMap = new HashMap();

    //------miliao_click-------
    public static final String MILIAO_CLICK                         = "miliao_click";
    public static final String MILIAO_CLICK_SELECT_PHOTO            = "miliao_click_select_photo";
    public static final String MILIAO_CLICK_CAMERA_PHOTO            = "miliao_click_camera_photo";
    public static final String MILIAO_CLICK_CAMERA_VIDEO            = "miliao_click_camera_video";
    public static final String MILIAO_CLICK_SELECT_FILE             = "miliao_click_select_file";
    public static final String MILIAO_CLICK_SELECT_VCARD            = "miliao_click_select_vcard";
    public static final String MILIAO_CILCK_CALL                    = "miliao_cilck_call";
    public static final String MILIAO_CLICK_MULTI_CALL              = "miliao_click_multi_call";
    public static final String MILIAO_CLICK_EMOJ                    = "miliao_click_emoj";
    public static final String MILIAO_CLICK_READ_BURN               = "miliao_click_read_burn";
    public static final String MILIAO_CLICK_REVOKE                  = "miliao_click_revoke";
    public static final String MILIAO_CLICK_QUOTE                   = "miliao_click_quote";
    public static final String MILIAO_CLICK_COPY                    = "miliao_click_copy";
    public static final String MILIAO_CLICK_TRANSPOND               = "miliao_click_transpond";
    public static final String MILIAO_CLICK_DELETE                  = "miliao_click_delete";
    public static final String MILIAO_CLICK_MULTI_SELECT            = "miliao_click_multi_select";
    /** Chat screen: back icon, and typing into the input box as a call number or as a message. */
    public static final String MILIAO_CLICK_BACK                    = "miliao_click_back";
    public static final String MILIAO_CLICK_INPUT_CALL_PHONE        = "miliao_click_input_call_phone";
    public static final String MILIAO_CLICK_INPUT_MESSAGE_BOX       = "miliao_click_input_message_box";

    /***
     *    send_msg_xx  (/send_burn_msg_xx，分别是普通消息、阅后即焚消息)
     */
    public static final String SEND_MSG_TEXT                        = "send_msg_text";
    public static final String SEND_MSG_PIC                         = "send_msg_pic";
    public static final String SEND_MSG_VIDEO                       = "send_msg_video";
    public static final String SEND_MSG_AUDIO                       = "send_msg_audio";
    public static final String SEND_MSG_FILE                        = "send_msg_file";
    public static final String SEND_MSG_VCARD                       = "send_msg_vcard";
    /**
     * sendFireMsg reports these in place of SEND_MSG_TEXT, SEND_MSG_PIC and SEND_MSG_VIDEO when
     * the second argument of the advised call is true. Audio, file and vcard sends have no burn
     * variant.
     */
    public static final String SEND_BURN_MSG_TEXT                   = "send_burn_msg_text";
    public static final String SEND_BURN_MSG_PIC                    = "send_burn_msg_pic";
    public static final String SEND_BURN_MSG_VIDEO                  = "send_burn_msg_video";

    //-------miliao_detail_listview-----
    public static final String MILIAO_DETAIL_CLICK_CREATE_ROOM      = "miliao_detail_click_create_room";
    public static final String MILIAO_DETAIL_MSG_MUTE               = "miliao_detail_msg_mute";
    public static final String MILIAO_ROOM_MSG_CONTACT_UP           = "miliao_room_msg_contact_up";
    public static final String MILIAO_ROOM_MSG_MUTE                 = "miliao_room_msg_mute";
    public static final String MILIAO_DETAIL_CONTACT_UP             = "miliao_detail_contact_up";
    public static final String MILIAO_DETAIL_MSG_HISTORY            = "miliao_detail_msg_history";
    public static final String MILIAO_DETAIL_MSG_FILE               = "miliao_detail_msg_file";
    public static final String MILIAO_DETAIL_EMPTY_MSG              = "miliao_detail_empty_msg";
    public static final String MILIAO_ROOM_MODIFY_NAME              = "miliao_room_modify_name";
    public static final String MILIAO_ROOM_MODIFY_NOTE              = "miliao_room_modify_note";


    //-------miliao right top menu-----
    public static final String MILIAO_MENU_CREATE_ROOM              = "miliao_menu_create_room";
    public static final String MILIAO_MENU_QRCODE                   = "miliao_menu_qrcode";
    public static final String MILIAO_MENU_ADD_FRIEND               = "miliao_menu_add_friend";
    public static final String MILIAO_FILE_TRANSFER                 = "miliao_file_transfer";
    public static final String MILIAO_CLICK_SEARCH                  = "miliao_click_search";
    public static final String MILIAO_CLICK_TRANSPOND_CLICK_FILE_TRANSFER = "miliao_click_transpond_click_file_transfer";




    /**
     * Holds whatever the aspect constructor threw during class initialization, so aspectOf can
     * attach it as the cause of NoAspectBoundException. It stays null when construction succeeds.
     */
    private static Throwable initFailureCause;
    /**
     * The one instance of this aspect. postClinit sets it once; it stays null if construction
     * failed, and that null is what hasAspect and aspectOf test.
     */
    public static MiliaoAspect ajc$perSingletonInstance;

    static {
        ajc$perSingletonInstance = null;

        //----miliao-----
        eventidsMap.put(MILIAO_CLICK,                     MILIAO_CLICK);
        eventidsMap.put(MILIAO_CLICK_SELECT_PHOTO,        MILIAO_CLICK_SELECT_PHOTO);
        eventidsMap.put(MILIAO_CLICK_CAMERA_PHOTO,        MILIAO_CLICK_CAMERA_PHOTO);
        eventidsMap.put(MILIAO_CLICK_CAMERA_VIDEO,        MILIAO_CLICK_CAMERA_VIDEO);
        eventidsMap.put(MILIAO_CLICK_SELECT_FILE,         MILIAO_CLICK_SELECT_FILE);
        eventidsMap.put(MILIAO_CLICK_SELECT_VCARD,        MILIAO_CLICK_SELECT_VCARD);
        eventidsMap.put(MILIAO_CILCK_CALL,                MILIAO_CILCK_CALL);
        eventidsMap.put(MILIAO_CLICK_MULTI_CALL,          MILIAO_CLICK_MULTI_CALL);
        eventidsMap.put(MILIAO_CLICK_EMOJ,                MILIAO_CLICK_EMOJ);
        eventidsMap.put(MILIAO_CLICK_READ_BURN,           MILIAO_CLICK_READ_BURN);
        eventidsMap.put(MILIAO_CLICK_REVOKE,              MILIAO_CLICK_REVOKE);
        eventidsMap.put(MILIAO_CLICK_QUOTE,               MILIAO_CLICK_QUOTE);
        eventidsMap.put(MILIAO_CLICK_COPY,                MILIAO_CLICK_COPY);
        eventidsMap.put(MILIAO_CLICK_TRANSPOND,           MILIAO_CLICK_TRANSPOND);
        eventidsMap.put(MILIAO_CLICK_DELETE,              MILIAO_CLICK_DELETE);
        eventidsMap.put(MILIAO_CLICK_MULTI_SELECT,        MILIAO_CLICK_MULTI_SELECT);
        eventidsMap.put(MILIAO_CLICK_BACK,                MILIAO_CLICK_BACK);
        eventidsMap.put(MILIAO_CLICK_INPUT_CALL_PHONE,    MILIAO_CLICK_INPUT_CALL_PHONE);
        eventidsMap.put(MILIAO_CLICK_INPUT_MESSAGE_BOX,   MILIAO_CLICK_INPUT_MESSAGE_BOX);

        //----send msg------
        eventidsMap.put(SEND_MSG_TEXT,                    SEND_MSG_TEXT);
        eventidsMap.put(SEND_MSG_PIC,                     SEND_MSG_PIC);
        eventidsMap.put(SEND_MSG_VIDEO,                   SEND_MSG_VIDEO);
        eventidsMap.put(SEND_MSG_AUDIO,                   SEND_MSG_AUDIO);
        eventidsMap.put(SEND_MSG_FILE,                    SEND_MSG_FILE);
        eventidsMap.put(SEND_MSG_VCARD,                   SEND_MSG_VCARD);
        // The burn IDs are keys too, so an annotation that names one directly is reported
        // unchanged through the map check in after_Miliao_Click rather than through sendFireMsg.
        eventidsMap.put(SEND_BURN_MSG_TEXT,               SEND_BURN_MSG_TEXT);
        eventidsMap.put(SEND_BURN_MSG_PIC,                SEND_BURN_MSG_PIC);
        eventidsMap.put(SEND_BURN_MSG_VIDEO,              SEND_BURN_MSG_VIDEO);

        //-----miliao detail listview------
        eventidsMap.put(MILIAO_DETAIL_CLICK_CREATE_ROOM,  MILIAO_DETAIL_CLICK_CREATE_ROOM);
        eventidsMap.put(MILIAO_DETAIL_MSG_MUTE,           MILIAO_DETAIL_MSG_MUTE);
        eventidsMap.put(MILIAO_ROOM_MSG_CONTACT_UP,       MILIAO_ROOM_MSG_CONTACT_UP);
        eventidsMap.put(MILIAO_ROOM_MSG_MUTE,             MILIAO_ROOM_MSG_MUTE);
        eventidsMap.put(MILIAO_DETAIL_CONTACT_UP,         MILIAO_DETAIL_CONTACT_UP);
        eventidsMap.put(MILIAO_DETAIL_MSG_HISTORY,        MILIAO_DETAIL_MSG_HISTORY);
        eventidsMap.put(MILIAO_DETAIL_MSG_FILE,           MILIAO_DETAIL_MSG_FILE);
        eventidsMap.put(MILIAO_DETAIL_EMPTY_MSG,          MILIAO_DETAIL_EMPTY_MSG);
        eventidsMap.put(MILIAO_ROOM_MODIFY_NAME,          MILIAO_ROOM_MODIFY_NAME);
        eventidsMap.put(MILIAO_ROOM_MODIFY_NOTE,          MILIAO_ROOM_MODIFY_NOTE);


        //------miliao right top menu--------
        eventidsMap.put(MILIAO_MENU_CREATE_ROOM,          MILIAO_MENU_CREATE_ROOM);
        eventidsMap.put(MILIAO_MENU_QRCODE,               MILIAO_MENU_QRCODE);
        eventidsMap.put(MILIAO_MENU_ADD_FRIEND,           MILIAO_MENU_ADD_FRIEND);
        eventidsMap.put(MILIAO_FILE_TRANSFER,             MILIAO_FILE_TRANSFER);
        eventidsMap.put(MILIAO_CLICK_SEARCH,              MILIAO_CLICK_SEARCH);
        eventidsMap.put(MILIAO_CLICK_TRANSPOND_CLICK_FILE_TRANSFER, MILIAO_CLICK_TRANSPOND_CLICK_FILE_TRANSFER);

        /***
         * Start a guard against exception in clinit.
         */
        try {
            // Runs after every put above, so the instance exists only once the map is full.
            // Catching Throwable keeps a constructor failure from failing the class initialization
            // and records it instead.
            MiliaoAspect.postClinit();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    private static void postClinit() {
        ajc$perSingletonInstance = new MiliaoAspect();
    }

    /**
     * Returns the same instance on every call, or throws NoAspectBoundException carrying
     * initFailureCause when the instance was never created.
     */
    public static MiliaoAspect aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.galvenia.mjt.mta.aspect.MiliaoAspect", initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * True exactly when postClinit succeeded; checking it first avoids the exception aspectOf
     * would throw.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    @After("Miliao()")
    public void after_Miliao_Click(JoinPoint joinPoint) throws Throwable{
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Class<?> cls = joinPoint.getTarget().getClass();
        // Fetches the Miliao annotation of the executed method; its eventID drives every decision
        // below.
        Miliao myTrace = MtaUtils.getMethodAnnotation(joinPoint, Miliao.class);
        Log.i(TAG, "method:" + methodSignature.getMethod().getName() + " clazz:" + cls.getName() + " eventid:" + myTrace.eventID());
        // Send events return here so they are reported once, with the burn or plain ID. Without
        // the return, SEND_MSG_TEXT and the others would be reported a second time, because they
        // are also map keys. Example: eventID "send_msg_text" makes isFire true, then sendFireMsg
        // reports it and the method returns.
        if(isFire(myTrace)){
            sendFireMsg(myTrace, joinPoint);
            return;
        }
        // Example: "miliao_click_copy" is a key, so "miliao_click_copy" is tracked. An ID absent
        // from the static block is only logged.
        if(eventidsMap.containsKey(myTrace.eventID())) {
            StatService.trackCustomEvent(ModuleMtaManager.context, myTrace.eventID());
        }
    }

    /**
     * Maps one of the three send IDs to the ID actually reported. Any other ID matches no branch
     * and reports nothing, but isFire lets only these three reach this method.
     */
    private void sendFireMsg(Miliao myTrace, JoinPoint joinPoint){
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Class<?> cls = joinPoint.getTarget().getClass();
        // the second argument of the send method marks a burn-after-reading message
        boolean isfire = (Boolean)joinPoint.getArgs()[1];
        Log.i(TAG, "sendFireMsg method:" + methodSignature.getMethod().getName() + " clazz:" + cls.getName() + " eventid:" + myTrace.eventID() + "  isfire:"+isfire);
        if(SEND_MSG_TEXT.equals(myTrace.eventID())){
            StatService.trackCustomEvent(ModuleMtaManager.context, isfire ? SEND_BURN_MSG_TEXT : SEND_MSG_TEXT);
        }else if(SEND_MSG_PIC.equals(myTrace.eventID())){
            StatService.trackCustomEvent(ModuleMtaManager.context, isfire ? SEND_BURN_MSG_PIC  : SEND_MSG_PIC);
        }else if(SEND_MSG_VIDEO.equals(myTrace.eventID())){
            StatService.trackCustomEvent(ModuleMtaManager.context, isfire ? SEND_BURN_MSG_VIDEO : SEND_MSG_VIDEO);
        }
    }

    /**
     * True only for SEND_MSG_TEXT, SEND_MSG_PIC and SEND_MSG_VIDEO. Every other ID, including
     * SEND_MSG_AUDIO, goes through the ordinary map check.
     */
    private boolean isFire(Miliao myTrace){
        if(SEND_MSG_TEXT.equals(myTrace.eventID()) || SEND_MSG_PIC.equals(myTrace.eventID()) || SEND_MSG_VIDEO.equals(myTrace.eventID())){
            return true;
        }
        return false;
    }

    /**
     * Matches execution of every method annotated with Miliao, of any return type, name and
     * parameters; the advice refers to it as Miliao().
     */
    @Pointcut("execution(@com.galvenia.mjt.mta.anotation.Miliao * *(..))")
    public void Miliao() {
    }
}
