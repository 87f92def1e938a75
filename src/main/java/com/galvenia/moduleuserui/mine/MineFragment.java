package com.galvenia.moduleuserui.mine;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommonui.fragment.BasePresenterFragment;
import com.galvenia.librarycommonui.uirouter.UIRouterManager;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.libraryeventbus.bean.User;
import com.galvenia.moduleuser.ModuleUserManager;
import com.galvenia.moduleusericon.ModuleUserIconManager;
import com.galvenia.moduleuserui.ModuleUserUIManager;
import com.galvenia.moduleuserui.R;

/**
 * 我的
 * The Mine tab: the logged-in user's avatar, nickname and phone (the presenter refreshes them from
 * the server when the tab is made), with rows to the profile, the keep-alive settings and the app
 * settings.
 */
@Route(path = "/user/mine")
public class MineFragment extends BasePresenterFragment<MinePresenter> implements IMineView {

    private ImageView iv_head;
    private TextView tv_nickname;
    private TextView tv_phone;

    @Override
    protected void setPresenter() {
        presenter = new MinePresenter(this);
    }

    @Override
    public void handleArguments() {

    }

    @Override
    public int getContentViewID() {
        return R.layout.fragment_mine;
    }

    @Override
    public void init() {
        iv_head = (ImageView) rootView.findViewById(R.id.iv_head);
        tv_nickname = (TextView) rootView.findViewById(R.id.tv_nickname);
        tv_phone = (TextView) rootView.findViewById(R.id.tv_phone);
        rootView.findViewById(R.id.ll_info).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.ll_keep_live).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.ll_settings).setOnClickListener(onClickListener);
        updateUi();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ll_info) {
                ModuleUserUIManager.userViewTransferService.transferToInfoView(activity);
            } else if (id == R.id.ll_keep_live) {
                ModuleUserUIManager.userViewTransferService.transferToKeepLiveSettingsView(activity);
            } else if (id == R.id.ll_settings) {
                UIRouterManager.appViewTransferService.transferToSettingsView(activity);
            }
        }
    };

    /**
     * Back from the profile the edited nickname and avatar are shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateUi();
    }

    /**
     * Shows the login user as stored. The user info may arrive before the view exists; the view
     * then shows it once it is made.
     */
    @Override
    public void updateUi() {
        User user = ModuleUserManager.loginUser;
        if (rootView == null || user == null) {
            return;
        }
        tv_nickname.setText(user.getNickName());
        tv_phone.setText(user.getTelephone());
        if (ModuleUserIconManager.userIconConfig != null) {
            Drawable headPhoto = UserUtil.getUserHeadPhoto(UserUtil.getShortName(user.getNickName()));
            ModuleUserIconManager.userIconService.loadUserIcon(activity, user.getUserId(), user.getDomain(), false,
                    headPhoto, headPhoto, iv_head);
        }
    }

    @Override
    public void destroy() {

    }
}
