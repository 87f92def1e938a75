/*
 * Declares the route paths for this module's SIP fragment and call-log details screen, and the
 * jump to the details screen.
 */
package com.galvenia.modulesipui.service;

import android.app.Activity;
import android.os.Bundle;

/**
 * 该模块内部跳转接口
 */
public interface ISipViewInternalTransferService {
    /**
     * SipFragment路由路径
     */
    String SIP_FRAGMENT_PATH = "/sip/fragmemt";

    /**
     * 通话记录详情路由路径
     */
    String SIP_CALLLOG_PATH = "/sip/calllog";

    void transferToCallLogDetailsView(Activity activity, Bundle bundle);
}
