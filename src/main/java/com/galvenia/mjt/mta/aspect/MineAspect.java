/*
 * Reports an analytics event after each method carrying the Mine annotation finishes. The Mine
 * pointcut selects those methods, and after_Mine_Click passes the annotation's eventID to
 * StatService.trackCustomEvent only if eventidsMap contains it. Listed IDs are sent unchanged, and
 * the advised method's arguments are never read. The static block fills the map before creating
 * the single instance that aspectOf returns.
 */
package com.galvenia.mjt.mta.aspect;

import android.util.Log;

import com.galvenia.mjt.mta.ModuleMtaManager;
import com.galvenia.mjt.mta.anotation.Mine;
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
public class MineAspect {
    private static final String TAG = "MineAspect";

    /**
     * Acts as a set: each ID maps to itself and only containsKey is used, so a Mine eventID
     * missing from the static block is logged but not reported.
     */
    public static final HashMap eventidsMap = new HashMap();

    public static final String ME_CLICK                         = "me_click";
    public static final String ME_MODIFY_NAME                   = "me_modify_name";
    public static final String ME_MODIFY_AVATAR                 = "me_modify_avatar";
    public static final String ME_CLICK_CONTACT_ENCRYPT         = "me_click_contact_encrypt";
    public static final String ME_CLICK_FILE_ENCRYPT            = "me_click_file_encrypt";
    public static final String ME_CLICK_PHOTO_ENCRYPT           = "me_click_photo_encrypt";
    public static final String ME_CLICK_KEEP_ALIVE              = "me_click_keep_alive";
    public static final String ME_CLICK_SAFE_MANAGEMENT         = "me_click_safe_management";
    public static final String SAFE_CLICK_OPEN_GESTURE          = "safe_click_open_gesture";
    public static final String SAFE_CLICK_OPEN_DIGITAL_PWD      = "safe_click_open_digital_pwd";
    public static final String SAFE_CLICK_OPEN_FINGERPRINT      = "safe_click_open_fingerprint";
    public static final String ME_CLICK_DOWNLOAD_MANAGEMENT     = "me_click_download_management";
    public static final String SETTING_CLICK_CLEAR_CACHE        = "setting_click_clear_cache";
    public static final String SETTING_CLICK_MSG_STATE          = "setting_click_msg_state";
    public static final String SETTING_CLICK_SET_FONT_SIZE      = "setting_click_set_font_size";
    public static final String SETTING_CLICK_AUTO_DOWNLOAD      = "setting_click_auto_download";
    public static final String SETTING_CLICK_LOGOUT             = "setting_click_logout";


    private static Throwable initFailureCause;
    /**
     * Set once by postClinit; it stays null only if construction threw, and hasAspect and aspectOf
     * test exactly that.
     */
    public static MineAspect ajc$perSingletonInstance;

    static {
        ajc$perSingletonInstance = null;

        eventidsMap.put(ME_CLICK,                     ME_CLICK);
        eventidsMap.put(ME_MODIFY_NAME,               ME_MODIFY_NAME);
        eventidsMap.put(ME_MODIFY_AVATAR,             ME_MODIFY_AVATAR);
        eventidsMap.put(ME_CLICK_CONTACT_ENCRYPT,     ME_CLICK_CONTACT_ENCRYPT);
        eventidsMap.put(ME_CLICK_FILE_ENCRYPT,        ME_CLICK_FILE_ENCRYPT);
        eventidsMap.put(ME_CLICK_PHOTO_ENCRYPT,       ME_CLICK_PHOTO_ENCRYPT);
        eventidsMap.put(ME_CLICK_KEEP_ALIVE,          ME_CLICK_KEEP_ALIVE);
        eventidsMap.put(ME_CLICK_SAFE_MANAGEMENT,     ME_CLICK_SAFE_MANAGEMENT);
        eventidsMap.put(SAFE_CLICK_OPEN_GESTURE,      SAFE_CLICK_OPEN_GESTURE);
        eventidsMap.put(SAFE_CLICK_OPEN_DIGITAL_PWD,  SAFE_CLICK_OPEN_DIGITAL_PWD);
        eventidsMap.put(SAFE_CLICK_OPEN_FINGERPRINT,  SAFE_CLICK_OPEN_FINGERPRINT);
        eventidsMap.put(ME_CLICK_DOWNLOAD_MANAGEMENT, ME_CLICK_DOWNLOAD_MANAGEMENT);
        eventidsMap.put(SETTING_CLICK_CLEAR_CACHE,    SETTING_CLICK_CLEAR_CACHE);
        eventidsMap.put(SETTING_CLICK_MSG_STATE,      SETTING_CLICK_MSG_STATE);
        eventidsMap.put(SETTING_CLICK_SET_FONT_SIZE,  SETTING_CLICK_SET_FONT_SIZE);
        eventidsMap.put(SETTING_CLICK_AUTO_DOWNLOAD,  SETTING_CLICK_AUTO_DOWNLOAD);
        eventidsMap.put(SETTING_CLICK_LOGOUT,         SETTING_CLICK_LOGOUT);

        /***
         * Start a guard against exception in clinit.
         */
        try {
            // The instance is created after all puts, so aspectOf succeeds only once the map is
            // full. A Throwable from construction is kept in initFailureCause instead of failing
            // class initialization.
            MineAspect.postClinit();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    private static void postClinit() {
        ajc$perSingletonInstance = new MineAspect();
    }

    /**
     * Returns the same object on every call, or throws NoAspectBoundException with the recorded
     * cause when the instance was never built.
     */
    public static MineAspect aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com.galvenia.mjt.mta.aspect.MineAspect", initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    @After("Mine()")
    public void after_Mine_Click(JoinPoint joinPoint) throws Throwable{
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Class<?> cls = joinPoint.getTarget().getClass();
        // Fetches the Mine annotation of the executed method; its eventID is both logged and
        // checked below.
        Mine myTrace = MtaUtils.getMethodAnnotation(joinPoint, Mine.class);
        Log.i(TAG, "method:" + methodSignature.getMethod().getName() + " clazz:" + cls.getName() + " eventid:" + myTrace.eventID());

        // Example: eventID "setting_click_logout" is a key and is tracked as
        // "setting_click_logout", while an unlisted string is only logged.
        if(eventidsMap.containsKey(myTrace.eventID())) {
            StatService.trackCustomEvent(ModuleMtaManager.context, myTrace.eventID());
        }
    }

    /**
     * Matches execution of any method annotated with Mine, whatever its return type, name or
     * parameters.
     */
    @Pointcut("execution(@com.galvenia.mjt.mta.anotation.Mine * *(..))")
    public void Mine() {
    }
}
