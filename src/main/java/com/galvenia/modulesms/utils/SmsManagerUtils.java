/*
 * Holds the encrypted-SMS text format and the platform calls around it. encryptSmsDomainEx turns
 * plain text into the text that sendSms transmits, and decryptSmsEx reverses it for bodies that
 * pass isMessageEncrypt. getOfflineSms scans the inbox for such bodies newer than the id stored in
 * SmsAppSpUtil. registerReceiver and unregisterReceiver manage the two SmsSendStatusBroadcast
 * receivers that report the results of sendSms. The instance is a lazily created holder-class
 * singleton, so every caller shares the receiver fields.
 */
package com.galvenia.modulesms.utils;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.velrolor.SecurityEngine;
import com.velrolor.SecurityEngineException;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.Base64;
import com.galvenia.librarycommon.utils.PhoneNumberUtil;
import com.galvenia.librarysecurityengine.LibrarySecurityEngineManager;
import com.galvenia.modulesms.bean.SmsData;
import com.galvenia.modulesms.bean.SmsMessage;
import com.galvenia.modulesms.sp.SmsAppSpUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 描述： 短信相关的工具类，用于短信的加密解密解析，短信的加密解密的方法 控制这些流程产生的短信。保持对外接口统一
 */
public class SmsManagerUtils {

    public static final String HnTelPrefixNumber = "106";

    /**
     * Every encrypted body starts with this tag; decryptSmsEx relies on its 6-character length
     * when it reads the header digits at fixed offsets.
     */
    public static final String ENCRY_TAG = "smp://";

    /**
     * Trailing marker on encrypted bodies; decryptSmsEx strips exactly these 3 characters before
     * decoding.
     */
    public static final String END_TAG = "000";
    // 短信 发送动作 action 标识
    public static String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
    // 短信 发送的 msg id标识
    public static String SMS_MSGID_SEND = "sms_msgid_send";
    public static String SMS_PHONE_SEND = "sms_phone_send";
    // 短信 发送送到对方手机后的状态 action 标识
    public static String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
    //发送广播接受者
    private SmsSendStatusBroadcast mSendSmsSendStatusBroadcast;
    // 投递广播接受者
    private SmsSendStatusBroadcast mDeliveredSmsSendStatusBroadcast;

    /**
     * The holder class loads on the first getInstance call, which creates the single instance
     * lazily and without explicit locking.
     */
    private static class SmsMaagerHolder {
        public static SmsManagerUtils instance = new SmsManagerUtils();
    }

    public static SmsManagerUtils getInstance() {
        return SmsMaagerHolder.instance;
    }


    /**
     * Registers two separate receivers of the same class, one for the send-result action and one
     * for the delivery action; onReceive tells them apart by the intent action.
     */
    public void registerReceiver(Context context) {
        // 注册短信广播接收器
        IntentFilter filter = new IntentFilter(SMS_SEND_ACTIOIN);
        mSendSmsSendStatusBroadcast = new SmsSendStatusBroadcast();
        context.registerReceiver(mSendSmsSendStatusBroadcast, filter);

        IntentFilter deliveredFilter = new IntentFilter(SMS_DELIVERED_ACTION);
        mDeliveredSmsSendStatusBroadcast = new SmsSendStatusBroadcast();
        context.registerReceiver(mDeliveredSmsSendStatusBroadcast, deliveredFilter);


    }

    /**
     * The null checks let this run even if registerReceiver was never called.
     */
    public void unregisterReceiver(Context context) {
        if (mSendSmsSendStatusBroadcast != null) {
            context.unregisterReceiver(mSendSmsSendStatusBroadcast);
        }
        if (mDeliveredSmsSendStatusBroadcast != null) {
            context.unregisterReceiver(mDeliveredSmsSendStatusBroadcast);
        }
    }

    /**
     * 根据 cursor 解析出 SmsData
     *
     * @param cursor
     * @return
     */
    public SmsData parseFromCursor(Cursor cursor) {
        // The cursor must include the _id, address, body, date, person and thread_id columns; both
        // queries in this module request them.
        int _id = cursor.getInt(cursor.getColumnIndex("_id"));
        String address = cursor.getString(cursor.getColumnIndex("address"));
        String body = cursor.getString(cursor.getColumnIndex("body"));
        String date = cursor.getString(cursor.getColumnIndex("date"));
        String person = cursor.getString(cursor.getColumnIndex("person"));
        String thread_id = cursor.getString(cursor.getColumnIndex("thread_id"));
        SmsData smsData = new SmsData(_id, address, body, date, person, thread_id);

        return smsData;
    }


    /**
     * 获取离线状态的短信。从短信库的收件中读取比已保存 id 更新的加密短信并解密
     *
     * @return
     */
    public List<SmsMessage> getOfflineSms(Context appContetx) {
        List<SmsMessage> offlineSmsList = new ArrayList<>();
        String loginPhone = LibrarySecurityEngineManager.userConfig.phone;
        //获取上次保存的最大短信id，只处理比它大的短信，并保存本次的最大id
        long smsId = SmsAppSpUtil.getInstanse().getSmsId();
        Applog.systemOut("------lastId---- " + smsId);
        List<SmsData> smsDatas = new ArrayList<>();
        Uri uri = Uri.parse("content://sms/");
        ContentResolver resolver = appContetx.getContentResolver();
        // type=1 selects inbox rows of the platform SMS provider, sorted newest first by date.
        Cursor cursor = resolver.query(uri, new String[]{"_id","type", "address", "read", "body", "thread_id", "person", "date"}, "type=?", new String[]{"1"}, "date desc");
        if (cursor != null) {
            boolean isFrist = true;
            while (cursor.moveToNext()) {
                SmsData smsData = parseFromCursor(cursor);
                // The newest row's id is saved before the comparison below, so the next scan
                // starts from it whichever rows this scan keeps.
                if (isFrist) {
                    isFrist = false;
                    //保存最大 id
                    SmsAppSpUtil.getInstanse().setSmsId(smsData.get_id());
                }
                // Rows are visited newest first, and the scan stops at the first id not above the
                // saved one. For example, with 120 saved and ids 125, 124, 121 and 119, rows 125,
                // 124 and 121 are checked and 125 becomes the saved id.
                if (smsData.get_id() <= smsId) {
                    break;
                }
                // Plain messages are skipped here, but they still count toward the saved id.
                boolean isMessageEncrypt = isMessageEncrypt(smsData.getBody());
                if (isMessageEncrypt) {
                    smsDatas.add(smsData);
                }
            }
            cursor.close();
        }
        for (SmsData smsData : smsDatas) {
            Applog.systemOut("--------smsData----- " + smsData);
            //解密
            SmsMessage smsMessage = SmsManagerUtils.getInstance().decryptSmsEx(loginPhone, smsData.getBody());
            //单独判断sms 是否非法短信，
            if (smsMessage == null || TextUtils.isEmpty(smsMessage.getContent())) {
                // Bodies that fail to decrypt or that decrypt to empty text are dropped.
                continue;
            }

            //设置 接受数据相关的参数 发送时间
            smsMessage.setTimeSend((int) (Long.parseLong(smsData.getDate()) / 1000));
            //设置 messageId
            smsMessage.setMessageId(smsMessage.getPhone() + smsData.get_id());
            // Each kept message gets a send time in seconds, from the provider's millisecond date
            // divided by 1000. Its id is the sender phone followed by the row id, so the same row
            // always yields the same id.
            offlineSmsList.add(smsMessage);
        }
        // 时间先后顺序 调换一下
        Collections.reverse(offlineSmsList);
        // Reversing turns the newest-first scan into oldest-first order.
        return offlineSmsList;
    }


    /**
     * 将传入的 phoneNumber 解析成加密所用的号码
     *
     * @param phoneNumber
     */
    public String getExtraPhone(String phoneNumber) {

        return PhoneNumberUtil.parse(phoneNumber);

    }

    /**
     * 短信加密 加密内容 ，cryptType 加密类型
     *
     * @param domain      域
     * @param cryptType   加密方式
     * @param sourcePhone 本方方号码
     * @param destPhone   发送对象号码
     * @param msg         内容  String
     * @param burnAfter   是否阅后即焚 1 是
     */
    public String encryptSmsDomainEx(String domain, String cryptType, String sourcePhone, String destPhone, String msg, byte burnAfter) {
        // An empty normalized destination aborts encryption with null, which realSendSms reports
        // as a failed send.
        String extraPhone = getExtraPhone(destPhone);
        if (TextUtils.isEmpty(extraPhone)) {
            return null;
        }
        try {
            // 获取加密结果大小
            SecurityEngine se = SecurityEngine.getInstance();
            byte[] bPlainData = msg.getBytes();
            int iPlainSize = bPlainData.length;
            int cryptType_int = Integer.parseInt(cryptType);
            int nEnField[] = {0};
            // The first call passes a null output buffer and gets the needed size back in
            // nEnField[0]; the second call fills a buffer of that size.
            se.CryptExportDataEx3(domain, cryptType_int, extraPhone, bPlainData,
                    iPlainSize, null, nEnField);
            // 分配加密结果
            byte[] bEnData = new byte[nEnField[0]];
            // 开始加密
            se.CryptExportDataEx3(domain, cryptType_int, extraPhone, bPlainData, iPlainSize, bEnData, nEnField);
            // 得到最终的结果
            byte bResultData[] = new byte[nEnField[0]];
            // The result is copied into an array trimmed to the final size reported by the second
            // call.
            System.arraycopy(bEnData, 0, bResultData, 0, nEnField[0]);

            // 开始组合SMS数据体
            byte bSmsData[] = new byte[1 + sourcePhone.length() + 2 + bResultData.length];
            // 第一个字节是号码长度
            bSmsData[0] = (byte) sourcePhone.length();
            // 填充源号码
            byte bSrcPhone[] = sourcePhone.getBytes();
            // 拷贝源号码
            System.arraycopy(bSrcPhone, 0, bSmsData, 1, bSrcPhone.length);
            // Payload layout: one byte for the sender phone's length, then the sender phone, two
            // bytes of big-endian ciphertext length, then the ciphertext. An 11-character phone
            // with 300 bytes of ciphertext gives 1 + 11 + 2 + 300 = 314 bytes.
            int nLenLen = 2;
            // 获取内容长度的长度(2个字节)
            byte bLenBytes[] = new byte[nLenLen];
            // The length is split big-endian, so 300 becomes 0x01 then 0x2C; only lengths up to
            // 65535 fit.
            bLenBytes[0] = (byte) ((bResultData.length >> 8) & 0xff);// 高位
            bLenBytes[1] = (byte) (bResultData.length & 0xff);// 低位
            bSmsData[1 + sourcePhone.length()] = bLenBytes[0];
            bSmsData[1 + sourcePhone.length() + 1] = bLenBytes[1];
            // 拷贝加密后内容
            System.arraycopy(bResultData, 0, bSmsData, 1 + sourcePhone.length() + 1 + 1, bResultData.length);
            // 加密短信类型
            String sRet = ENCRY_TAG;

            sRet += "1" + burnAfter + "0";// 版本号 阅后即焚标志 加密标志
            String sBaseData = Base64.encode(bSmsData);
            sRet += sBaseData;
            // The encoded body ends with the 000 marker that isMessageEncrypt checks.
            sRet += END_TAG;
            // 这是短信内容
            Applog.systemOut(sRet);
            return sRet;

        } catch (SecurityEngineException ex) {
            // Engine failures are printed and fall through to the final return of null.
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * 解密流程 seDestPhone 对应与生成解密key 的 目标号码
     *
     * @param seDestPhone 解密用的本方号码
     * @param destnage    要被解密的短信内容 String
     */
    public SmsMessage decryptSmsEx(String seDestPhone, String destnage) {
        SmsMessage smsMessage = new SmsMessage();
        if (TextUtils.isEmpty(destnage)) {
            return null;
        }
        // Callers in this module pass only bodies that passed isMessageEncrypt, which are longer
        // than 30 characters. Indices 6, 7 and 8 hold the version, type and encryption digits
        // right after the 6-character tag, and the Base64 payload runs up to the 3-character end
        // marker.
        String sVersion = destnage.substring(6, 7);// 版本
        String smsType = destnage.substring(7, 8);// 短信类型
        String encryptType = destnage.substring(8, 9);// 加密标志
        String sPushData = destnage.substring(9, destnage.length() - 3);// 加密体

        try {
            SecurityEngine se = SecurityEngine.getInstance();
            byte[] bSmsData = Base64.decode(sPushData);
            // An empty decoded payload yields null.
            if (bSmsData == null || bSmsData.length < 1) {
                return null;
            }
            // 开始解析原始号码
            int nHead = 0;
            // 第一个字节 是号码长度
            byte bLen = bSmsData[nHead++];
            // A negative length byte, or a payload too short to hold the phone plus the two length
            // bytes, yields null.
            if (bLen < 0 || bSmsData.length < nHead + bLen + 2) {
                return null;
            }

            // 获取号码信息
            byte bNum[] = new byte[bLen];
            System.arraycopy(bSmsData, nHead, bNum, 0, bLen);
            String sNum = new String(bNum, "UTF-8");
            Applog.systemOut(sNum);


            // 获取内容长度信息
            byte bLenBytes[] = new byte[2];
            // nHead is 1 here and is incremented while the high byte is read. The two length bytes
            // therefore come from offsets bLen+1 and bLen+2, and the ciphertext starts at bLen+3,
            // matching the layout that encryptSmsDomainEx writes.
            bLenBytes[0] = bSmsData[nHead++ + bLen];
            bLenBytes[1] = bSmsData[nHead + bLen];

            int nLen = 0;
            for (int i = 0; i < 2; i++) {
                int shift = (1 - i) * 8;
                // Masking with 0xFF stops sign extension, so bytes 0x01 and 0x2C combine to 256 +
                // 44 = 300.
                nLen += (bLenBytes[i] & 0x000000FF) << shift;// 高字节超过0x7F后，自动补齐高位的 FF ,所以要 与上 0x0000FF
            }
            // The declared ciphertext length must fit in the bytes after the header; with an
            // 11-byte phone in a 314-byte payload, at most 300 bytes are allowed.
            if (nLen > bSmsData.length - (nHead + bLen + 1)) {
                return null;
            }

            // 获取内容
            byte bContent[] = new byte[nLen];
            System.arraycopy(bSmsData, nHead + bLen + 1, bContent, 0, bContent.length);
            int nDecryLen = bContent.length;
            //短信解密出来的是字节流，不是字符串

            String sPlainString = "";
            byte bPlainData[] = null;
            int nDecryLenlen[] = {0};
            //开始解密
            se.CryptImportDataEx(seDestPhone, bContent, nDecryLen, null, nDecryLenlen);
            // As with encryption, the first import call only reports the plaintext size in
            // nDecryLenlen[0], which sizes this buffer for the second call.
            bPlainData = new byte[nDecryLenlen[0]];
            se.CryptImportDataEx(seDestPhone, bContent, nDecryLen, bPlainData, nDecryLenlen);

            sPlainString += new String(bPlainData, "utf-8");
            smsMessage.setContent(sPlainString);
            // This phone is the sender number carried inside the payload, not the provider's
            // address column.
            smsMessage.setPhone(sNum);

            //根据smsType 判断短信的 所属群组
            // 3 群消息，
            int type = Integer.parseInt(smsType);
            // Type digit 3 maps to type 10 without fire, 1 maps to type 2 with fire, and any other
            // digit maps to type 1 without fire.
            if (type == 3) {
                smsMessage.setType(10);
                smsMessage.setFire(0);
            } else if (type == 1) {
                //查看短信里的 阅后即焚属性
                smsMessage.setType(2);
                smsMessage.setFire(1);
            } else {
                //普通文字
                smsMessage.setType(1);
                smsMessage.setFire(0);
            }

            return smsMessage;
        } catch (SecurityEngineException e) {
            LogFinalUtils.logForException(e);
        } catch (UnsupportedEncodingException e) {
            LogFinalUtils.logForException(e);
        } catch (IllegalArgumentException e) {
            // A NumberFormatException from parsing the type digit is an IllegalArgumentException,
            // so it also ends here and null is returned.
            LogFinalUtils.logForException(e);
        }
        return null;
    }

    /**
     * 发送短信
     *
     * @param phone
     * @param encryptStr
     */
    public void sendSms(Context applicationContext, String phone, String encryptStr) {

        ArrayList<PendingIntent> sendIntents = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> deliverIntents = new ArrayList<PendingIntent>();
        // divideMessage splits the text into parts that each fit in one SMS; encrypted text can
        // need several.
        SmsManager mSSM = SmsManager.getDefault();
        ArrayList<String> divideContents = mSSM.divideMessage(encryptStr);

        for (int i = 0; i < divideContents.size(); i++) {
            Intent sendIntent = new Intent(SMS_SEND_ACTIOIN);
            Intent deliverIntent = new Intent(SMS_DELIVERED_ACTION);
            PendingIntent mSendPI = PendingIntent.getBroadcast(applicationContext, 0, sendIntent, 0);
            PendingIntent mDeliverPI = PendingIntent.getBroadcast(applicationContext, 0,
                    deliverIntent, 0);
            // Only the last part carries a send-result intent, so one multipart message triggers
            // one SMS_SEND_ACTIOIN broadcast and one poll of the sending queue. Every part carries
            // a delivery intent.
            sendIntents.add(i == divideContents.size() - 1 ? mSendPI : null);
            deliverIntents.add(mDeliverPI);
        }
        mSSM.sendMultipartTextMessage(phone, null, divideContents, sendIntents,
                deliverIntents);

    }


    /**
     * 判断是否 是加密短信
     *
     * @return
     */
    public static boolean isMessageEncrypt(String body) {

        // All three checks must hold; a body of 30 characters or fewer is rejected even if it has
        // both markers.
        return body != null && body.startsWith(ENCRY_TAG) && body.endsWith(END_TAG) && body.length() > 30;
    }


}
