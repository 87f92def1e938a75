/*
 * Drives the login screen. Each public request shows the view's loading indicator and calls
 * ModuleUserManager.userService, and a callback later hides the indicator and sends the outcome to
 * the ILoginView. The SMS-code requests and checkUser report through getPhoneInfoCallback, which
 * opens dialogs, domain pickers or registration. loginPreZSY reports through zsyCallback instead,
 * whose success step calls loginZSY with loginCallback. That callback then navigates onward and
 * posts a LoginSuccessEvent. The only state the callbacks share is the view reference given to the
 * constructor.
 */
package com.galvenia.moduleuserui.login;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.sp.UserSpUtil;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.libraryeventbus.event.LoginSuccessEvent;
import com.galvenia.librarynetwork.bean.UserDomainBean;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuser.service.IGetAllDomainsCallback;
import com.galvenia.moduleuser.service.IGetPhoneInfoCallback;
import com.galvenia.moduleuser.service.IGetSmsCodeCallback;
import com.galvenia.moduleuser.service.ILoginCallback;
import com.galvenia.moduleuserui.ModuleUserUIManager;
import com.galvenia.moduleuserui.R;

import java.util.List;

public class LoginPresenter extends BasePresenter {
    /**
     * Set once by the constructor and used by every callback. loginCallback casts it to Activity,
     * so the view passed in must be an Activity for a successful login to go on.
     */
    private ILoginView iLoginView;

    public LoginPresenter(ILoginView view) {
        this.iLoginView = view;
    }

    /** 登录前获取验证码 结果通过 getPhoneInfoCallback 返回 */
    public void getSmsCodeLoginPre(String phone, String password) {
        iLoginView.showLoading();
        // When the area-code flag is off, null is sent, and currentArea is never read.
        String areaCode = ChannelUtil.action_area_code ? ModuleUserUIManager.currentArea.getFullCode() : null;
        ModuleUserManager.userService.getSmsCodeForLoginPre(areaCode, phone, password, getPhoneInfoCallback);
    }

    // 发送账号 密码
    public void loginPreZSY(String account, String password) {
        iLoginView.showLoading();
        // The result arrives in zsyCallback rather than getPhoneInfoCallback, so success goes
        // straight on to the account login instead of showing the tips dialog.
        ModuleUserManager.userService.loginPreZSY(account,password,zsyCallback);
    }

    /** 选择域名后获取验证码 结果通过 getPhoneInfoCallback 返回 */
    public void getSmsCodeLoginPreDomain(String phone, String password, String companyDomain) {
        iLoginView.showLoading();
        String areaCode = ChannelUtil.action_area_code ? ModuleUserUIManager.currentArea.getFullCode() : null;
        // The argument order differs from getSmsCodeForLoginPre: phone comes before areaCode here.
        ModuleUserManager.userService.getSmsCodeForLoginPreDomains(phone, areaCode, password, companyDomain, getPhoneInfoCallback);
    }

    /** 显示所有域名 */
    public void showAllDomains() {
        iLoginView.showLoading();
        // On error only the loading indicator is hidden; the view gets no list and no message.
        ModuleUserManager.userService.getAllDomains(new IGetAllDomainsCallback() {
            @Override
            public void onSelectDomains(List<UserDomainBean> userDomainList) {
                iLoginView.hideLoading();
                iLoginView.selectCompanyDoaminList(userDomainList);
            }

            @Override
            public void onGetError() {
                iLoginView.hideLoading();
            }
        });
    }

    /**
     * Shared by both SMS-code requests and checkUser. Each outcome hides the loading indicator
     * first, then moves the view to its next step: the tips dialog, domain entry, domain choice or
     * registration.
     */
    private IGetPhoneInfoCallback getPhoneInfoCallback = new IGetPhoneInfoCallback() {
        @Override
        public void onGetSuccess() {
            iLoginView.hideLoading();
            iLoginView.showTipsDialog();
            Applog.systemOut("-----onGetSuccess-----");
        }

        @Override
        public void onGetError() {
            iLoginView.hideLoading();
            Applog.systemOut("-----onGetError-----");
        }

        @Override
        public void onDomainNull() {
            iLoginView.hideLoading();
            iLoginView.setCompanyDomain();
            Applog.systemOut("-----onDomainNull-----");
        }

        @Override
        public void onSelectDomains(List<UserDomainBean> userDomainList) {
            iLoginView.hideLoading();
            iLoginView.selectCompanyDoaminList(userDomainList);
            Applog.systemOut("-----onSelectDomains-----");
        }

        @Override
        public void onUserNull() {
            iLoginView.hideLoading();
            Applog.systemOut("-----onUserNull-----");
        }

        @Override
        public void onUserNoRegister() {
            iLoginView.hideLoading();
            iLoginView.gotoRegisterActivity();
            Applog.systemOut("-----onUserNoRegister-----");
        }

        @Override
        public void onInitSecurityEngineFail() {
            iLoginView.hideLoading();
            Applog.systemOut("-----onInitSecurityFail-----");
            // 支持低功耗蓝牙时提示连接手环
            if (LibraryCommonManager.appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                iLoginView.showBraceletTipsDialog();
            } else {
                iLoginView.hideLoading();
                ToastUtils.showShortToastSafe(R.string.toast_init_tfcard_fail);
            }
        }
    };

    //zsy  登录回调 区别于上面
    public IGetPhoneInfoCallback zsyCallback = new IGetPhoneInfoCallback() {
        @Override
        public void onGetSuccess() {
            // The credentials come from ModuleUserManager's static fields, not from loginPreZSY's
            // arguments. The loading indicator stays up while loginZSY runs, and of
            // loginCallback's methods only onLoginFail hides it.
            String account = ModuleUserManager.phone ;
            String password = ModuleUserManager.password;
            ModuleUserManager.userService .loginZSY(account,password,loginCallback);
            Applog.systemOut("-----onGetSuccess-----");
        }

        @Override
        public void onGetError() {
            iLoginView.hideLoading();
            Applog.systemOut("-----onGetError-----");
        }

        @Override
        public void onDomainNull() {
            iLoginView.hideLoading();
            Applog.systemOut("-----onDomainNull-----");
        }

        @Override
        public void onSelectDomains(List<UserDomainBean> userDomainList) {
            iLoginView.hideLoading();
            Applog.systemOut("-----onSelectDomains-----");
        }

        @Override
        public void onUserNull() {
            iLoginView.hideLoading();
            Applog.systemOut("-----onUserNull-----");
        }

        @Override
        public void onUserNoRegister() {
            iLoginView.hideLoading();
            //  没有注册
            ToastUtils.showShortToastSafe(R.string.user_null);
            Applog.systemOut("-----onUserNoRegister-----");
        }

        @Override
        public void onInitSecurityEngineFail() {
            iLoginView.hideLoading();
            ToastUtils.showShortToastSafe("初始化加密引擎失败");
            Applog.systemOut("-----onInitSecurityEngineFail-----");
        }
    };

    /**
     * Requests a login SMS code for the user already known to the service. On success it tells the
     * view, stores an empty user id and clears the logout flag.
     */
    public void getSmsCodeLogin() {
        iLoginView.showLoading();
        ModuleUserManager.userService.getSmsCodeForLogin(new IGetSmsCodeCallback() {
            @Override
            public void onGetSuccess() {
                iLoginView.hideLoading();
                iLoginView.getCodeSuccess();
                NetworkUserSpUtil.getInstanse().setUserid("");
                UserSpUtil.getInstanse().setLogout(false);
            }

            @Override
            public void onGetError() {
                iLoginView.hideLoading();
            }
        });
    }

    public void checkUser() {
        // Shows no loading indicator itself, but reuses the SMS-code callback, so the server's
        // answer drives the same dialogs and navigation.
        ModuleUserManager.userService.checkUserFromServer(getPhoneInfoCallback);
    }

    private ILoginCallback loginCallback = new ILoginCallback() {
        @Override
        public void onLoginSuccess() {
            // Throws ClassCastException if the view is not an Activity.
            Activity activity = (Activity) iLoginView;
            // Gesture setup is chosen only when both gesture flags are on and the lock service is
            // registered. Otherwise the main view opens if its service exists. If neither service
            // is registered, nothing navigates, but the toast and event still fire.
            if (ChannelUtil.action_gesture && ChannelUtil.action_gesture_tips
                    && UIRouterManager.appLockViewTransferService != null) {
                UIRouterManager.appLockViewTransferService.transferToGestureViewForSet(activity);
            } else if (UIRouterManager.appViewTransferService != null) {
                UIRouterManager.appViewTransferService.transferToMainView(activity);
            }
            ToastUtils.showLongToastSafe(activity.getResources().getString(R.string.toast_login_success));
            // Posted after navigation has been requested, so subscribers learn of the login once
            // the next screen is on its way.
            LoginSuccessEvent.post(new LoginSuccessEvent());
        }

        @Override
        public void onLoginFail() {
            iLoginView.hideLoading();
        }
    };
}
