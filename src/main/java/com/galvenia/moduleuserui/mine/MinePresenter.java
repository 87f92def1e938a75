/*
 * Loads the current user's info as soon as the presenter is built and asks the view to redraw on
 * success. The constructor stores the view before starting the request, so the callback always has
 * a view to call.
 */
package com.galvenia.moduleuserui.mine;

import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.libraryeventbus.bean.User;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleuser.service.IGetMineInfoCallback;
import com.galvenia.moduleuserui.ModuleUserUIManager;

public class MinePresenter extends BasePresenter {
    private IMineView iMineView;

    public MinePresenter(IMineView view) {
        this.iMineView = view;
        ModuleUserUIManager.initUserIconModuleConfig();
        updateUserNickname();
    }

    /** 获取用户信息 并更新UI */
    private void updateUserNickname() {
        ModuleUserManager.userService.getMineUserInfo(new IGetMineInfoCallback() {
            @Override
            public void getSuccess(User user) {
                iMineView.updateUi();
            }

            @Override
            public void getFailed() {
            }
        });
    }
}
