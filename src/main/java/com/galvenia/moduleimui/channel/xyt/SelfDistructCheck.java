/*
 * Holds the shared state for the background self-destruct timer: the handler, the started-activity
 * count, the checking flag and the runnable that AppLifecycleCallbacks schedules and cancels. When
 * the runnable fires while the flag is still set, it saves the self-destruct flag and posts an
 * exception logout event.
 */
package com.galvenia.moduleimui.channel.xyt;

import android.app.Application;
import android.os.Handler;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.libraryeventbus.event.ExceptionLogoutEvent;
import com.galvenia.librarynetwork.bean.ServiceInfo;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.moduleimui.sp.IMAppSpUtil;

public class SelfDistructCheck {

    static Handler handler;
    /**
     * 15 days is 1,296,000,000 ms, which still fits below Integer.MAX_VALUE (2,147,483,647).
     */
    public static final int TIME = 15 * 24 * 60 * 60 * 1000;
    static boolean selfDistructChecking;
    /**
     * 获取自毁时间 默认15天 单位毫秒
     *
     * @return
     */
    public static long getSelfDistructTime() {
        long selfDistructTime = TIME;
        ServiceInfo serviceInfo = NetworkUserSpUtil.getInstanse().getServiceInfo();
        if (serviceInfo != null && serviceInfo.getSelf_destructive_time()!=0) {
            //后台返回的自毁时间为秒数 转为毫秒
            selfDistructTime = serviceInfo.getSelf_destructive_time() * 1000L;
        }
        if(IMAppSpUtil.getInstanse().getTestMode()){
            // Test mode replaces any value with 720,000 ms, twelve minutes.
            selfDistructTime =  12 * 60 * 1000;
        }
        Applog.systemOut("------getSelfDistructTime----- " + selfDistructTime);
        return selfDistructTime;
    }

    static int appCount;//判断程序入栈出栈个数

    static Runnable checkSelfDistruct = new Runnable() {
        @Override
        public void run() {
            if (selfDistructChecking) {
                Applog.systemOut("-----checkSelfDistruct触发----");
                IMAppSpUtil.getInstanse().setSelfDestruct(true);
                ExceptionLogoutEvent.post(new ExceptionLogoutEvent("key_self_destruct"));
            }
        }
    };

    //周期监听注册 当前为空实现
    public static void registerMonitor(Application application){
        return ;
    }

    //验证
    public static boolean check(){
        // Reads the time, which logs it, then returns false.
        getSelfDistructTime();
        return false;
    }

}
