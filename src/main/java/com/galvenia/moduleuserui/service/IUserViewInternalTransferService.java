/*
 * Route paths for the user module's screens, plus the navigation calls the module uses internally
 * to open them. UserViewTransferService implements these calls by handing each path to
 * ARouterUtils.
 */
package com.galvenia.moduleuserui.service;

import android.app.Activity;
import android.os.Bundle;

public interface IUserViewInternalTransferService {
    /**
     * MINE_FRAGMENT_PATH and INFO_VIEW_PATH have no matching method here; the implementing class
     * uses them for getMineFragment and transferToInfoView, which come from
     * IUserViewTransferService.
     */
    String LOGIN_VIEW_PATH = "/user/login";
    String LOGIN_VIEW_QH_PATH = "/user/login/qh";
    String REGISTER_VIEW_PATH = "/user/register";
    String CODE_VIEW_PATH = "/user/code";
    String FORGOTPASSWORD_VIEW_PATH = "/user/forgotpassword";
    String MINE_FRAGMENT_PATH = "/user/mine";
    String INFO_VIEW_PATH = "/user/info";
    String KEEP_LIVE_WEB_PATH = "/user/keeplive/web";
    String KEEP_LIVE_FLOAT_PATH = "/user/keeplive/float";
    String KEEP_LIVE_SETTINGS_PATH = "/user/keeplive/settings";
    String SX_CONFIG_SERVICE_PATH = "/sx/config/service";

    void transferToLoginView(Activity activity, Bundle bundle);

    void transferToRegsiterView(Activity activity, Bundle bundle);
    void transferToCodeView(Activity activity, Bundle bundle);
    void transferToForgotPasswordView(Activity activity);
    void transferToKeepLiveWebGuideView(Activity activity);
    void transferToKeepLiveFloatView(Activity activity, Bundle bundle);
    void transferToKeepLiveSettingsView(Activity activity);

    void transferSXConfigServiceView(Activity activity);
}
