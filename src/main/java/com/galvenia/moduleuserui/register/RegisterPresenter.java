/*
 * Drives the register screen: each request method shows the view's loading indicator, calls the
 * user service and lets a callback hide it and pass the outcome to the view. The two SMS-code
 * requests and checkUser share one phone-info callback, so they all end in the same view
 * reactions: a tips dialog, a domain prompt, a domain list or a bracelet hint. The area code is
 * sent only when the channel flag is on.
 */
package com.galvenia.moduleuserui.register;

import android.content.pm.PackageManager;

import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommon.LibraryCommonManager;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.librarynetwork.bean.UserDomainBean;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuser.service.IGetAllDomainsCallback;
import com.galvenia.moduleuser.service.IGetPhoneInfoCallback;
import com.galvenia.moduleuser.service.IGetSmsCodeCallback;
import com.galvenia.moduleuserui.ModuleUserUIManager;
import com.galvenia.moduleuserui.R;

import java.util.List;

public class RegisterPresenter extends BasePresenter {
    private IRegisterView iRegisterView;

    public RegisterPresenter(IRegisterView iRegisterView) {
        this.iRegisterView = iRegisterView;
    }

    /**
     * fullCode stays null unless ChannelUtil.action_area_code is set, in which case
     * ModuleUserUIManager.currentArea must already be non-null.
     */
    public void getSmsCodeRegisterPre(String calluserno, String password, String currenttime) {
        iRegisterView.showLoading();
        String fullCode = null;
        if (ChannelUtil.action_area_code) {
            fullCode = ModuleUserUIManager.currentArea.getFullCode();
        }
        ModuleUserManager.userService.getSmsCodeForRegisterPre(fullCode, calluserno, password, currenttime, getPhoneInfoCallback);
    }

    /**
     * Same flow as getSmsCodeRegisterPre but carries the chosen domainId; the service takes the
     * phone number before the area code here, the reverse of the other call.
     */
    public void getSmsCodeRegisterPreDomain(String calluserno, String password, String currenttime, String domainId) {
        iRegisterView.showLoading();
        String fullCode = null;
        if (ChannelUtil.action_area_code) {
            fullCode = ModuleUserUIManager.currentArea.getFullCode();
        }
        ModuleUserManager.userService.getSmsCodeForRegisterPreDomains(calluserno, fullCode, password, currenttime, domainId, getPhoneInfoCallback);
    }


    /**
     * On success the list goes to selectCompanyDoaminList, the same view call that
     * getPhoneInfoCallback makes for onSelectDomains; on error only the loading indicator is
     * hidden.
     */
    public void showAllDomains() {
        iRegisterView.showLoading();
        ModuleUserManager.userService.getAllDomains(new IGetAllDomainsCallback() {

            @Override
            public void onSelectDomains(List<UserDomainBean> domains) {
                iRegisterView.hideLoading();
                iRegisterView.selectCompanyDoaminList(domains);
            }

            @Override
            public void onGetError() {
                iRegisterView.hideLoading();
            }
        });
    }

    public void getSmsCodeRegister() {
        iRegisterView.showLoading();
        ModuleUserManager.userService.getSmsCodeForRegister(new IGetSmsCodeCallback() {

            @Override
            public void onGetSuccess() {
                iRegisterView.hideLoading();
                iRegisterView.getCodeSuccess();
            }

            @Override
            public void onGetError() {
                iRegisterView.hideLoading();
            }
        });
    }

    public void checkUser() {
        ModuleUserManager.userService.checkUserFromServer(getPhoneInfoCallback);
    }

    /**
     * Built once per presenter and reused by every request that reports phone info; each outcome
     * hides loading before acting, except onUserNoRegister, whose body is empty.
     */
    private IGetPhoneInfoCallback getPhoneInfoCallback = new IGetPhoneInfoCallback() {


        @Override
        public void onGetSuccess() {
            iRegisterView.hideLoading();
            iRegisterView.showTipsDialog();
        }

        @Override
        public void onGetError() {
            iRegisterView.hideLoading();
        }

        @Override
        public void onDomainNull() {
            iRegisterView.hideLoading();
            iRegisterView.setCompanyDomain();
        }

        @Override
        public void onSelectDomains(List<UserDomainBean> domains) {
            iRegisterView.hideLoading();
            iRegisterView.selectCompanyDoaminList(domains);
        }

        @Override
        public void onUserNull() {
            iRegisterView.hideLoading();
        }

        @Override
        public void onUserNoRegister() {

        }

        @Override
        public void onInitSecurityEngineFail() {
            iRegisterView.hideLoading();
            // With Bluetooth LE support the bracelet tip dialog is shown; without it the user gets
            // a short toast about the init failure instead.
            if (LibraryCommonManager.appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                iRegisterView.showBraceletTipsDialog();
            } else {
                iRegisterView.hideLoading();
                ToastUtils.showShortToastSafe(R.string.toast_init_tfcard_fail);
            }

        }
    };
}
