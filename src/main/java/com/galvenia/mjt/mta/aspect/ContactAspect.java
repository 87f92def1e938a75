/*
 * Reports contact-screen statistics events through AspectJ. After any method annotated with
 * @Contact finishes, the advice reads the annotation's eventID, logs the method and class, and
 * sends the id to StatService only when eventidsMap lists it. The id constants double as map keys,
 * so a new event needs both a constant and an entry in the static block. The advice uses
 * ModuleMtaManager.context, so ModuleMtaManager.initModule must run first.
 */
package com.galvenia.mjt.mta.aspect;

import android.util.Log;

import com.galvenia.mjt.mta.ModuleMtaManager;
import com.galvenia.mjt.mta.anotation.Contact;
import com.galvenia.mjt.mta.utils.MtaUtils;
import com.tencent.stat.StatService;

import java.util.HashMap;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * @Description 通信录埋点aspectj
 */
@Aspect
public class ContactAspect {
    private static final String TAG = ContactAspect.class.getSimpleName();

    /** 点击会话列表中通讯录按钮 */
    public static final String CONTACT_CLICK = "contact_click";
    /** 点击通讯录中下面四个按钮 */
    public static final String CONTACT_CLICK_ADDRESS_BOOK = "contact_click_address_book";
    public static final String CONTACT_CLICK_ROOMS = "contact_click_rooms";
    public static final String CONTACT_CLICK_ORGANIZATION = "contact_click_organization";
    public static final String CONTACT_CLICK_ADDFRIEND = "contact_click_addfriend";
    public static final String CONTACT_CLICK_ADDFRIEND_CONTACT = "contact_click_addfriend_contact";
    public static final String CONTACT_CLICK_ADDFRIEND_SEARCH = "contact_click_addfriend_search";
    /** 好友详情中点击修改备注 */
    public static final String CONTACT_DETAIL_MODIFY_REMARK = "contact_detail_modify_remark";
    /** 点击发送密聊消息 */
    public static final String CONTACT_DETAIL_SEND_MSG = "contact_detail_send_msg";
    /** 点击密话拨打电话 */
    public static final String CONTACT_DETAIL_MAKE_CALL = "contact_detail_make_call";
    /** 详情页点击发送系统消息  */
    public static final String CONTACT_DETAIL_SEND_SYS_MSG = "contact_detail_send_sys_msg";
    /** 详情页点击系统电话  */
    public static final String CONTACT_DETAIL_MAKE_SYS_CALL = "contact_detail_make_sys_call";
    /** 点击搜索框  */
    public static final String CONTACT_CLICK_SEARCH = "contact_click_search";

    /**
     * Keys and values are the same id, and only the keys are read, as the set of ids allowed to be
     * reported; an id left out of the static block is logged but never sent.
     */
    public static final HashMap<String, String> eventidsMap = new HashMap<String, String>();

    static {
        eventidsMap.put(CONTACT_CLICK, CONTACT_CLICK);
        eventidsMap.put(CONTACT_CLICK_ADDRESS_BOOK, CONTACT_CLICK_ADDRESS_BOOK);
        eventidsMap.put(CONTACT_CLICK_ROOMS, CONTACT_CLICK_ROOMS);
        eventidsMap.put(CONTACT_CLICK_ORGANIZATION, CONTACT_CLICK_ORGANIZATION);
        eventidsMap.put(CONTACT_CLICK_ADDFRIEND, CONTACT_CLICK_ADDFRIEND);
        eventidsMap.put(CONTACT_CLICK_ADDFRIEND_CONTACT, CONTACT_CLICK_ADDFRIEND_CONTACT);
        eventidsMap.put(CONTACT_CLICK_ADDFRIEND_SEARCH, CONTACT_CLICK_ADDFRIEND_SEARCH);
        eventidsMap.put(CONTACT_DETAIL_MODIFY_REMARK, CONTACT_DETAIL_MODIFY_REMARK);
        eventidsMap.put(CONTACT_DETAIL_SEND_MSG, CONTACT_DETAIL_SEND_MSG);
        eventidsMap.put(CONTACT_DETAIL_MAKE_CALL, CONTACT_DETAIL_MAKE_CALL);
        eventidsMap.put(CONTACT_DETAIL_SEND_SYS_MSG, CONTACT_DETAIL_SEND_SYS_MSG);
        eventidsMap.put(CONTACT_DETAIL_MAKE_SYS_CALL, CONTACT_DETAIL_MAKE_SYS_CALL);
        eventidsMap.put(CONTACT_CLICK_SEARCH, CONTACT_CLICK_SEARCH);
    }

    /**
     * Created when the class loads, so aspectOf never returns null and always hands out this same
     * object.
     */
    private static final ContactAspect ajc$perSingletonInstance = new ContactAspect();

    /**
     * The one shared instance; the hand-woven ContactEmptyMethodImpl calls its advice through it,
     * as the other aspects' callers do.
     */
    public static ContactAspect aspectOf() {
        return ajc$perSingletonInstance;
    }

    @Pointcut("execution(@com.galvenia.mjt.mta.anotation.Contact * *(..))")
    public void Contact() {
    }

    @After("Contact()")
    public void after_Contact_Click(JoinPoint join) throws Throwable {
        MethodSignature methodSignature = (MethodSignature) join.getSignature();
        //获取所在类名
        Class clazz = join.getTarget().getClass();
        Contact contact = MtaUtils.getMethodAnnotation(join, Contact.class);
        Log.i(TAG, "method:" + methodSignature.getMethod().getName() + " clazz:" + clazz.getName()
                + " eventid:" + contact.eventID());
        //统计组件
        if (eventidsMap.containsKey(contact.eventID())) {
            StatService.trackCustomEvent(ModuleMtaManager.context, contact.eventID());
        }
    }
}
