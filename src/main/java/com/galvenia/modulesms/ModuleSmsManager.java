/*
 * Static entry point that wires the SMS module together. initModule prepares the network library
 * and the send service once. startSms then registers a content observer on the SMS provider for
 * incoming messages, along with the send and delivery broadcast receivers; stopSms unregisters
 * both and drops the listeners. The listener fields are static and are read directly by
 * SmsReceiverObserver, SmsSendStatusBroadcast and SmsFunctionService. Registering a listener
 * therefore replaces any earlier one, and each callback reaches whichever listener is set when it
 * fires.
 */
package com.galvenia.modulesms;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.modulesms.service.ISmsFuctionService;
import com.galvenia.modulesms.service.SmsFunctionService;
import com.galvenia.modulesms.utils.SmsManagerUtils;
import com.galvenia.modulesms.utils.SmsReceiverObserver;

/**
 * 描述：短信模块入口类，初始化短信相关的内容，以及对上所有的接口方法
 */
public class ModuleSmsManager {

    /**
     * Null until initModule runs, so the module must be initialized before anything is sent
     * through it.
     */
    public static ISmsFuctionService smsFuctionService;

    public static ISmsReceiverListener iSmsReceiverListener;
    public static ISmsSendStatusListener iSmsSendStatusListener;
    private static SmsReceiverObserver smsReceiverObserver;
    /**
     * Guards initModule so that repeated calls neither reinitialize the network library nor
     * replace the service instance.
     */
    private static boolean isInit;

    /**
     * 初始化短信模块，初始化网络库以及短信 function 接口
     *
     * @param appContext
     */
    public static void initModule(Context appContext) {
        if (!isInit) {
            isInit = true;
            LibraryNetworkManager.initLibrary(appContext);
            //1初始化接口
            smsFuctionService = new SmsFunctionService();
        }
    }


    public static void registerSmsReceiverListener(ISmsReceiverListener iSmsReceiverListener) {
        ModuleSmsManager.iSmsReceiverListener = iSmsReceiverListener;
    }

    public static void unRegisterSmsReceiverListener() {
        ModuleSmsManager.iSmsReceiverListener = null;
    }


    public static void registerSmsSendStatusListener(ISmsSendStatusListener iSmsSendStatusListener) {
        ModuleSmsManager.iSmsSendStatusListener = iSmsSendStatusListener;
    }

    public static void unRegisterSmsSendStatusListener() {
        ModuleSmsManager.iSmsSendStatusListener = null;
    }

    public static void startSms() {
        ContentResolver contentResolver = LibraryCommonManager.appContext.getContentResolver();
        // Because the Handler uses the main looper, the observer's onChange runs on the main
        // thread.
        smsReceiverObserver = new SmsReceiverObserver(contentResolver, new Handler(Looper.getMainLooper()));
        // With descendants enabled, a change to any SMS URI under this root, including the inbox,
        // triggers the observer's re-query.
        contentResolver.registerContentObserver(Uri.parse("content://sms/"), true, smsReceiverObserver);
        //初始化短信发送状态广播注册
        SmsManagerUtils.getInstance().registerReceiver(LibraryCommonManager.appContext);

    }

    public static void stopSms() {
        if (smsReceiverObserver != null) {
            LibraryCommonManager.appContext.getContentResolver().unregisterContentObserver(smsReceiverObserver);
        }
        //取消 短信发送状态广播注册
        SmsManagerUtils.getInstance().unregisterReceiver(LibraryCommonManager.appContext);
        ModuleSmsManager.unRegisterSmsReceiverListener();
        ModuleSmsManager.unRegisterSmsSendStatusListener();
    }


}
