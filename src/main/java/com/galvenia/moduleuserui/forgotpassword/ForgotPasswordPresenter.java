/*
 * Turns screen actions into calls on ModuleUserManager.userService and reports results back
 * through IForgotPasswordView. Each public action except checkUser shows loading first, and every
 * shown callback branch hides it. A code request has two steps. A pre-check (with or without a
 * domain) reports to the shared getPhoneInfoCallback, and only its success triggers the actual SMS
 * request. checkUser reuses that same callback, so a bracelet retry resumes the code flow at the
 * same point.
 */
package com.galvenia.moduleuserui.forgotpassword;

import android.content.pm.PackageManager;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.librarynetwork.bean.UserDomainBean;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuser.service.IGetAllDomainsCallback;
import com.galvenia.moduleuser.service.IGetPhoneInfoCallback;
import com.galvenia.moduleuser.service.IGetSmsCodeCallback;
import com.galvenia.moduleuser.service.IResetPasswordCallback;
import com.galvenia.moduleuserui.ModuleUserUIManager;
import com.galvenia.moduleuserui.R;

import java.util.List;

public class ForgotPasswordPresenter extends BasePresenter {

    /**
     * Set once in the constructor and used by every callback.
     */
    private IForgotPasswordView iForgotPasswordView;

    public ForgotPasswordPresenter(IForgotPasswordView iForgotPasswordView) {
        this.iForgotPasswordView = iForgotPasswordView;
    }


    public void getCode(String phone) {
        iForgotPasswordView.showLoading();
        // Stays null unless the channel enables area codes. Otherwise it holds the current area's
        // full code.
        String areaName = null;
        if (ChannelUtil.action_area_code) {
            areaName = ModuleUserUIManager.currentArea.getFullCode();
        }
        ModuleUserManager.userService.getSmsCodeForForgotPasswordPre(areaName, phone, getPhoneInfoCallback);
    }

    /**
     * Same as getCode, but carries a chosen or typed company domain. Results reach the same shared
     * callback.
     */
    public void getCodeDomains(String domian, String phone) {
        iForgotPasswordView.showLoading();
        String areaName = null;
        if (ChannelUtil.action_area_code) {
            areaName = ModuleUserUIManager.currentArea.getFullCode();
        }
        ModuleUserManager.userService.getSmsCodeForForgotPasswordPreDomains(domian, areaName, phone, getPhoneInfoCallback);
    }

    /**
     * Fetches every domain for the picker dialog. An error only clears loading.
     */
    public void showAllDomains() {
        iForgotPasswordView.showLoading();
        ModuleUserManager.userService.getAllDomains(new IGetAllDomainsCallback() {
            @Override
            public void onSelectDomains(List<UserDomainBean> list) {
                iForgotPasswordView.hideLoading();
                iForgotPasswordView.selectCompanyDoaminList(list);
            }

            @Override
            public void onGetError() {
                iForgotPasswordView.hideLoading();
            }
        });
    }

    /**
     * Shared outcome handler for the pre-check and for checkUser. Each branch hides loading before
     * acting.
     */
    private IGetPhoneInfoCallback getPhoneInfoCallback = new IGetPhoneInfoCallback() {
        @Override
        public void onGetSuccess() {
            Applog.systemOut("-----onGetSuccess-----");
            // Second step: this call actually sends the SMS. Only its success starts the view's
            // countdown.
            ModuleUserManager.userService.getSmsCodeForForgotPassword(new IGetSmsCodeCallback() {
                @Override
                public void onGetSuccess() {
                    iForgotPasswordView.hideLoading();
                    iForgotPasswordView.getCodeSuccess();
                }

                @Override
                public void onGetError() {
                    iForgotPasswordView.hideLoading();
                }
            });
        }

        @Override
        public void onGetError() {
            iForgotPasswordView.hideLoading();
            Applog.systemOut("-----onGetError-----");
        }

        @Override
        public void onDomainNull() {
            iForgotPasswordView.hideLoading();
            iForgotPasswordView.setCompanyDomain();
            Applog.systemOut("-----onDomainNull-----");
        }

        @Override
        public void onSelectDomains(List<UserDomainBean> list) {
            iForgotPasswordView.hideLoading();
            iForgotPasswordView.selectCompanyDoaminList(list);
            Applog.systemOut("-----onSelectDomains-----");
        }

        @Override
        public void onUserNull() {
            iForgotPasswordView.hideLoading();
            Applog.systemOut("-----onUserNull-----");
        }

        @Override
        public void onUserNoRegister() {
            iForgotPasswordView.hideLoading();
            Applog.systemOut("-----onUserNoRegister-----");

        }

        @Override
        public void onInitSecurityEngineFail() {
            iForgotPasswordView.hideLoading();
            if (!LibraryCommonManager.appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                iForgotPasswordView.hideLoading();
                ToastUtils.showShortToastSafe(R.string.toast_init_tfcard_fail);
            } else {
                iForgotPasswordView.showBraceletTipsDialog();
            }
        }
    };

    /**
     * Resets with the password and code only. Success closes the screen; failure just clears
     * loading.
     */
    public void changePass(String password, String code) {
        iForgotPasswordView.showLoading();

        ModuleUserManager.userService.resetPassword(password, code, new IResetPasswordCallback() {
            @Override
            public void resetSuccess() {
                iForgotPasswordView.hideLoading();
                iForgotPasswordView.changeSuccess();
            }

            @Override
            public void resetFail() {
                iForgotPasswordView.hideLoading();
            }
        });
    }

    /**
     * Does not show loading itself. In the bracelet flow, loading is already shown from the tips
     * dialog.
     */
    public void checkUser() {
        ModuleUserManager.userService.checkUserFromServer(getPhoneInfoCallback);
    }
}
