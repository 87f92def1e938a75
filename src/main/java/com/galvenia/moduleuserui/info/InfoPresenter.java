/*
 * Validates a nickname, shows loading and asks the user service to change it; success stores the
 * nickname in NetworkUserSpUtil and notifies the view, failure hides loading and shows a toast.
 * Uploading a head image sends the file to the same service and, on success, hands the caller's
 * url back to the view. Both operations report only through the view and toasts, never by return
 * value.
 */
package com.galvenia.moduleuserui.info;

import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommon.utils.ValidateUtil;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.librarynetwork.sp.NetworkUserSpUtil;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuser.service.IUpdateUserInfoCallback;
import com.galvenia.moduleuserui.R;

import java.io.File;

public class InfoPresenter extends BasePresenter {
    private IInfoView infoView;
    private final String TAG = InfoPresenter.class.getSimpleName();

    public InfoPresenter(IInfoView infoView){
        this.infoView = infoView;
    }

    public void editNickname(final String nickname) {
        // An invalid nickname never shows loading or reaches the service; it only shows an
        // input-error toast.
        if (ValidateUtil.validateNickname(nickname)) {
            infoView.showLoading();
            ModuleUserManager.userService.updateNickname(nickname,new IUpdateUserInfoCallback() {
                @Override
                public void updateSuccess() {
                    // The nickname is cached only inside the success callback, so a failed update
                    // leaves the stored value unchanged.
                    NetworkUserSpUtil.getInstanse().setNickName(nickname);
                    infoView.hideLoading();
                    infoView.editNicknameSuccess();
                }

                @Override
                public void updateFail() {
                    infoView.hideLoading();
                    ToastUtils.showShortToast(R.string.toast_change_nickname_fail);
                }
            });
        } else {
            ToastUtils.showShortToast(R.string.toast_input_nickname_error);
        }
    }

    public void uploadUserHead(final String url, File file) {
        // The file is what gets uploaded; the url parameter is never sent and only reaches the
        // view after success.
        ModuleUserManager.userService.updayeUserIcon(file, new IUpdateUserInfoCallback() {
            @Override
            public void updateSuccess() {
                Applog.print(TAG + " uploadUserHead  updateSuccess");
                // The url is forwarded unchanged, not derived from the upload result.
                infoView.editUserHeadSuccess(url);
            }

            @Override
            public void updateFail() {
                infoView.hideLoading();
                Applog.print(TAG + " uploadUserHead updateFail");
            }
        });
    }
}
