/*
 * Reacts to changes in the SMS provider by reading the newest unread inbox row. If that row is
 * newer than the id stored in SmsAppSpUtil and uses the encrypted format, it is decrypted with the
 * login phone captured at construction and passed to the registered receive listener. The stored
 * id advances for any new row before the encryption check, so plain messages are also passed over
 * next time. A map that remembers the last decrypted row id and thread id suppresses repeated
 * handling when the provider reports the same message more than once.
 */
package com.galvenia.modulesms.utils;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.modulesms.ModuleSmsManager;
import com.galvenia.modulesms.bean.SmsData;
import com.galvenia.modulesms.bean.SmsMessage;
import com.galvenia.modulesms.sp.SmsAppSpUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 描述： 短信库变化 ContentObserver 回调监听
 */
public class SmsReceiverObserver extends ContentObserver {
    private ContentResolver mResolver;
    /**
     * Holds at most one entry, the id and thread id of the last encrypted row handled, because it
     * is cleared before each put.
     */
    private ConcurrentMap<Integer, String> integerConcurrentMap;
    /**
     * Read once here, so a later login change applies only to an observer created by a later
     * startSms.
     */
    private String loginPhone;
    public SmsReceiverObserver(ContentResolver contentResolver, Handler handler) {
        super(handler);
        this.mResolver = contentResolver;
        integerConcurrentMap=new ConcurrentHashMap<>();

        //获取登录手机号码
        loginPhone = LibrarySecurityEngineManager.userConfig.phone;

    }




    @Override
    public void onChange(boolean selfChange) {
        // 读取收件箱中最新一条未读短信
        Cursor cursor = mResolver.query(Uri.parse("content://sms/inbox"), new String[]{"_id", "address",
                "read", "body", "thread_id", "person", "date"}, "read=?",
                new String[]{"0"}, "date desc limit 1");
        // Rows with ids at or below this value were already handled, either by an earlier change
        // or by getOfflineSms.
        long smsId = SmsAppSpUtil.getInstanse().getSmsId();

        Applog.systemOut("-------onChange---- " + smsId);

        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            SmsData smsData = SmsManagerUtils.getInstance().parseFromCursor(cursor);

            // An unread row that is not newer than the saved id ends handling.
            if (smsData.get_id() <= smsId) {
                break;
            }
            Applog.systemOut("获取的短信内容为：" + smsData.toString());
            String body = smsData.getBody();
            boolean isRepeat = false;
            //判断是否同一条信息  同一个信息不解析
            if (!integerConcurrentMap.isEmpty()) {
                for (Map.Entry<Integer, String> entry : integerConcurrentMap.entrySet()) {
                    int smsId1 = entry.getKey();
                    String threadId = entry.getValue();
                    // A repeat requires both the same row id and the same thread id.
                    if (smsId1 == smsData.get_id() && threadId.equals(smsData.getThreadID())) {
                        isRepeat = true;
                    }

                }
            }
            // A repeat closes the cursor and returns without saving the id or decrypting.
            if (isRepeat) {
                cursor.close();
                return;
            }

            //保存短信id
            SmsAppSpUtil.getInstanse().setSmsId(smsData.get_id());
            //保存完成后进行解析，注意需要 判定是否 是加密短信
            boolean isMessageEncrypt = SmsManagerUtils.isMessageEncrypt(body);
            if (isMessageEncrypt) {
                if (!integerConcurrentMap.isEmpty()) {
                    integerConcurrentMap.clear();
                }
                // Recorded before decryption, so a body that fails to decrypt is still marked as
                // handled.
                integerConcurrentMap.put(smsData.get_id(),smsData.getThreadID());
                //解密
                SmsMessage smsMessage = SmsManagerUtils.getInstance().decryptSmsEx(loginPhone, body);
                //单独判断sms 是否非法短信，
                if (smsMessage == null) {
                    // A failed decryption stops handling, and the listener is not called.
                    cursor.close();
                    return;
                }
                if (TextUtils.isEmpty(smsMessage.getContent())) {
                    // Empty decrypted text is skipped; because the query returns at most one row,
                    // this ends the loop.
                    continue;
                }
                //设置 接受数据相关的参数 发送时间
                smsMessage.setTimeSend((int) (Long.parseLong(smsData.getDate()) / 1000));
                //设置 messageId
                smsMessage.setMessageId(smsMessage.getPhone() + smsData.get_id());
                //解密成功后
                if (ModuleSmsManager.iSmsReceiverListener != null) {
                    // The listener receives an id built the same way as in getOfflineSms, so both
                    // paths produce identical ids for the same row.
                    ModuleSmsManager.iSmsReceiverListener.onReceiverSms(smsMessage);
                }
            }
        }
        if (cursor != null)
            cursor.close();
    }
}
