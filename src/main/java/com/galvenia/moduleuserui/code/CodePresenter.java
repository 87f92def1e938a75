/*
 * Connects a code-entry screen to ModuleUserManager.userService. Each public method first shows
 * the view's loading state, then starts one service call and passes it one of three callback
 * fields. Every callback hides loading. Only the success path then tells the view to move on, and
 * a failure produces nothing beyond hiding loading. The view given to the constructor is held for
 * the presenter's whole life. The callbacks call it on whatever thread the service invokes them
 * from.
 */
package com.galvenia.moduleuserui.code;

import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuser.service.IGetSmsCodeCallback;
import com.galvenia.moduleuser.service.ILoginCallback;
import com.galvenia.moduleuser.service.IUnbindingSerialCallback;

public class CodePresenter extends BasePresenter {
    private ICodeView iCodeView;

    public CodePresenter(ICodeView iCodeView) {
        this.iCodeView = iCodeView;
    }

    public void getSmsCodeLogin(){
        iCodeView.showLoading();
        // Login, register and unbinding code requests share one callback, so the view gets the
        // same getCodeSuccess whichever request succeeded.
        ModuleUserManager.userService.getSmsCodeForLogin(getSmsCodeCallback);
    }

    public void getSmsCodeRegister(){
        iCodeView.showLoading();
        ModuleUserManager.userService.getSmsCodeForRegister(getSmsCodeCallback);
    }

    public void getSmsCodeUnbinding(){
        iCodeView.showLoading();
        ModuleUserManager.userService.getSmsCodeForUnbindingSerial(getSmsCodeCallback);
    }

    public void loginSXLast(){
        iCodeView.showLoading();
        // Unlike login and register, this call passes no code.
        ModuleUserManager.userService.loginSXLast(loginCallback);
    }

    public void login(String code){
        iCodeView.showLoading();
        ModuleUserManager.userService.login(code,loginCallback);
    }

    public void register(String code){
        iCodeView.showLoading();
        ModuleUserManager.userService.register(code,loginCallback);
    }

    public void unbinding(String password){
        iCodeView.showLoading();
        // The value named password is passed straight to the unbinding call.
        ModuleUserManager.userService.unbindingSerialNumber(password,unbindingSerialCallback);
    }
    /**
     * The callback fields are set during construction, so they are ready before any public method
     * can hand them to the service.
     */
    private IGetSmsCodeCallback getSmsCodeCallback = new IGetSmsCodeCallback() {
        @Override
        public void onGetSuccess() {
            iCodeView.hideLoading();
            iCodeView.getCodeSuccess();
        }

        @Override
        public void onGetError() {
            iCodeView.hideLoading();
        }
    };

    /**
     * Shared by login, register and loginSXLast, so each of them ends in the view's loginSuccess
     * when it succeeds.
     */
    private ILoginCallback loginCallback = new ILoginCallback() {
        @Override
        public void onLoginSuccess() {
            iCodeView.hideLoading();
            iCodeView.loginSuccess();
        }

        @Override
        public void onLoginFail() {
            iCodeView.hideLoading();
        }
    };

    private IUnbindingSerialCallback unbindingSerialCallback = new IUnbindingSerialCallback() {
        @Override
        public void onUnbindingSuccess() {
            iCodeView.hideLoading();
            iCodeView.unbindingSuccess();
        }

        @Override
        public void onUnbindingFail() {
            iCodeView.hideLoading();
        }
    };
}
