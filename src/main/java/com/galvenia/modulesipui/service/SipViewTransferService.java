/*
 * Implements both navigation interfaces by passing the shared route path constants to
 * ARouterUtils.
 */
package com.galvenia.modulesipui.service;

import android.app.Activity;
import android.os.Bundle;

import com.galvenia.librarycommonui.fragment.BaseFragment;
import com.galvenia.librarycommonui.uirouter.ISipViewTransferService;
import com.galvenia.librarycommonui.utils.ARouterUtils;

/**
 * 互相跳转的具体实现
 */
public class SipViewTransferService implements ISipViewTransferService, ISipViewInternalTransferService {

    @Override
    public void transferToCallLogDetailsView(Activity activity, Bundle bundle) {
        // Opens the call-log details route and passes the caller's bundle along.
        ARouterUtils.transfer(activity, SIP_CALLLOG_PATH, bundle, true);
    }

    @Override
    public BaseFragment getSipFragment() {
        // Looks up the SIP fragment by its route path.
        return ARouterUtils.getFragmet(SIP_FRAGMENT_PATH);
    }
}
