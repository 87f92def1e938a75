/*
 * Supplies the two timings for clearing old messages: how long a message is kept, in seconds, and
 * how often to check, in milliseconds. Both read test mode from IMAppSpUtil, and test mode
 * overrides the normal values.
 */
package com.galvenia.moduleimui.channel.xyt;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarynetwork.bean.ServiceInfo;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.moduleimui.sp.IMAppSpUtil;

public class MessageDistructCheck {

    /**
     * 86400 seconds.
     */
    private static final int ONE_DAY = 1 * 24 * 60 * 60;//一天的秒数

    /**
     * 从服务配置中获取过渡时间 默认为3天 在此之后消息自动删除
     * @return
     */
    public static int getMessageDistructTime() {//单位 秒
        // If service info is missing or the server value is 0, the default of 3 days (259200
        // seconds) is kept. Test mode then overrides either value with 600 seconds.
        ServiceInfo serviceInfo = NetworkUserSpUtil.getInstanse().getServiceInfo();
        int messageDistructTime = 3 * ONE_DAY;
        if (serviceInfo != null && serviceInfo.getClear_his_message_time()!=0) {
            messageDistructTime =  serviceInfo.getClear_his_message_time();
        }
        if(IMAppSpUtil.getInstanse().getTestMode()){
            messageDistructTime =  10 * 60;
        }
        Applog.systemOut("-------getMessageDistructTime----- " + messageDistructTime);
        return messageDistructTime;

    }

    /**
     * 每天检查一次 将时间过度的新消息自动删除
     */
    public static int getMessageDistructCheckTime() {//单位 毫秒
        // 86,400,000 ms, one day; test mode uses 1,200,000 ms, twenty minutes.
        int checkTime = 24 * 60 * 60 * 1000;
        if(IMAppSpUtil.getInstanse().getTestMode()){
            checkTime =  20*60 * 1000;
        }
        Applog.systemOut("-------getMessageDistructCheckTime----- " + checkTime);
        return checkTime;
    }

}
