/*
 * Serves both the module-internal navigation interface and the library-facing
 * IUserViewTransferService by mapping each call to a route path and delegating to ARouterUtils.
 * Calls without extras use the two-argument transfer; calls with a Bundle pass it along with a
 * true flag.
 */
package com.galvenia.moduleuserui.service;

import android.app.Activity;
import android.os.Bundle;

import com.galvenia.librarycommonui.fragment.BaseFragment;
import com.galvenia.librarycommonui.uirouter.IUserViewTransferService;
import com.galvenia.librarycommonui.utils.ARouterUtils;

public class UserViewTransferService implements IUserViewInternalTransferService, IUserViewTransferService {

    /**
     * Comes from IUserViewTransferService and opens the login screen with no extras.
     */
    @Override
    public void transferToLoginView(Activity activity) {
        ARouterUtils.transfer(activity, LOGIN_VIEW_PATH);
    }

    @Override
    public void transferToRegsiterView(Activity activity, Bundle bundle) {
        ARouterUtils.transfer(activity, REGISTER_VIEW_PATH, bundle, true);
    }

    /**
     * Unlike the other Bundle methods, the activity is not passed on; ARouterUtils receives only
     * the path, bundle and flag.
     */
    @Override
    public void transferToCodeView(Activity activity, Bundle bundle) {
        ARouterUtils.transfer(CODE_VIEW_PATH, bundle, true);
    }

    @Override
    public void transferToForgotPasswordView(Activity activity) {
        ARouterUtils.transfer(activity, FORGOTPASSWORD_VIEW_PATH);
    }

    @Override
    public void transferToInfoView(Activity activity) {
        ARouterUtils.transfer(activity, INFO_VIEW_PATH);
    }

    /**
     * Returns the fragment the router builds for the mine path instead of starting an activity.
     */
    @Override
    public BaseFragment getMineFragment() {
        return ARouterUtils.getFragmet(MINE_FRAGMENT_PATH);
    }

    @Override
    public void transferToKeepLiveWebGuideView(Activity activity) {
        ARouterUtils.transfer(activity, KEEP_LIVE_WEB_PATH);
    }

    @Override
    public void transferToKeepLiveFloatView(Activity activity, Bundle bundle) {
        ARouterUtils.transfer(activity, KEEP_LIVE_FLOAT_PATH, bundle, true);
    }

    @Override
    public void transferToKeepLiveSettingsView(Activity activity) {
        ARouterUtils.transfer(activity, KEEP_LIVE_SETTINGS_PATH);
    }

    @Override
    public void transferSXConfigServiceView(Activity activity) {
        ARouterUtils.transfer(activity, SX_CONFIG_SERVICE_PATH);
    }

    /**
     * The Bundle overload from the internal interface has an empty body, so calling it opens
     * nothing; the login screen is reached through the single-argument overload above.
     */
    @Override
    public void transferToLoginView(Activity activity, Bundle bundle) {
    }

}
