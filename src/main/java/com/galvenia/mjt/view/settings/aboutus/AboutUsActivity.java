/*
 * Shows the about screen: a logo, the channel app name with the installed version name, and two
 * text lines that appear only on Chinese locales. Tapping the update row runs a version check
 * through the network service while a loading dialog is shown. If the check says to update, a tips
 * dialog opens whose confirm button downloads the package; on API 26 and later it first goes
 * through the system screen that grants install-from-unknown-sources. The check result is kept in
 * a field, so onActivityResult can start the same download when that screen returns.
 */
package com.galvenia.mjt.view.settings.aboutus;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.util.Consumer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.utils.DeviceInfoUtil;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.dialog.LoadingDialog;
import com.galvenia.librarycommonui.dialog.SimpleDialogClickListener;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.bean.CheckVersionBean;
import com.galvenia.librarynetwork.service.callback.ICheckUpdateCallback;
import com.galvenia.mjt.R;
import com.galvenia.moduleuser.sp.ModuleUserAppSpUtils;
import com.galvenia.moduleuserui.versioncheck.DownLoadApkDialog;
import com.galvenia.moduleuserui.versioncheck.VersionCheckTipsDialog;

/**
 * Registers the screen under this router path, so other modules open it by path rather than by
 * class.
 */
@Route(path = "/app/about/")
public class AboutUsActivity extends BaseTopbarActivity<AboutUsPresenter> implements IAboutUsView {

    private static final String AUTO_UPDATE_LIST = "AUTO_UPDATE_LIST";
    private static final String TAG = AboutUsActivity.class.getSimpleName();
    /**
     * Request code for the unknown-sources settings screen; onActivityResult matches on it to
     * resume the download.
     */
    private int REQUEST_UNKNOWN_APP_SOURCES = 1;

    /**
     * Uptime stamps of the last five eggClick calls, oldest at index 0; the array length sets how
     * many calls the detector needs.
     */
    long[] mHits = new long[5];
    private TextView tv_content;
    private TextView tv_1;
    private TextView tv_2;
    private ImageView iv_icon;
    private View ll_update;
    /**
     * Result of the latest version check; null until one returns, and read again by
     * onActivityResult.
     */
    private CheckVersionBean checkVersionBean;
    private LoadingDialog loadingDialog;

    @Override
    protected void setPresenter() {
        presenter  = new AboutUsPresenter(this);
    }

    @Override
    protected void initTopbarData() {
        setTitleText(getResources().getString(R.string.about));
    }



    @Override
    public int getContentViewId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void init() {
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);

        // Created once and reused: checkUpdate shows it, and both callback paths hide it.
        loadingDialog = new LoadingDialog(this);

        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        ll_update = findViewById(R.id.ll_update);
        ll_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });
        Glide.with(this).load(R.drawable.icon_about_logo).into(iv_icon);

        // Heading text is the channel app name, a space, then the installed version name.
        tv_content.setText(getResources().getString(R.string.channel_app_name) + " " + DeviceInfoUtil.getVersionName(this));

        // The two extra lines show only when the device language is Chinese; otherwise they are
        // removed from the layout.
        if(DeviceInfoUtil.isZh(this)) {
            tv_2.setVisibility(View.VISIBLE);
            tv_1.setVisibility(View.VISIBLE);
        } else {
            tv_2.setVisibility(View.GONE);
            tv_1.setVisibility(View.GONE);
        }
    }

    /**
     * Calls consumer with true when this call and the four before it all fall within 1500 ms of
     * uptime. Example: calls at 10000, 10300, 10600, 10900 and 11200 leave mHits[0] at 10000,
     * which is above 11200 - 1500 = 9700, so it fires. Had the last call come at 11600, 10000 is
     * not above 10100, so nothing happens. Each further quick call inside the window fires again.
     * A null consumer still records the call.
     */
    public void eggClick(Consumer consumer) {
        // 将mHits数组向前移动一位
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();


        if (mHits[0] > SystemClock.uptimeMillis() - 1500) {
            if(consumer != null)
            consumer.accept(true);
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public void handleBundle(Bundle bundle) {

    }

    /**
     * Shows the loading dialog, then asks the network service whether a newer version exists; both
     * callbacks hide the dialog before reporting the outcome.
     */
    private void checkUpdate(){
        loadingDialog.show();
        LibraryNetworkManager.networkService.checkUpdate(new ICheckUpdateCallback() {
            @Override
            public void onNetworkError(Exception error) {
                Applog.systemOut(TAG + " onNetworkError");
                loadingDialog.hide();
                ToastUtils.showShortToastSafe(R.string.network_error);
            }

            @Override
            public void onShouldUpdate(boolean shouldUpdate, CheckVersionBean checkVersionBean) {
                Applog.systemOut(TAG + " onShouldUpdate");
                // Stored on the activity rather than only captured by the dialog, so
                // onActivityResult can still reach it.
                AboutUsActivity.this.checkVersionBean = checkVersionBean;
                loadingDialog.hide();
                if (shouldUpdate) {
                    new VersionCheckTipsDialog.Build(AboutUsActivity.this)
                            .setVersionName(checkVersionBean.getName())
                            .setCancelable(!checkVersionBean.getMustupdate().equals("1")) //1才是必须升级，其他都可以取消
                            .setContent(checkVersionBean.getResultDesc())
                            .setDialogClickListener(new SimpleDialogClickListener(){
                                @Override
                                public void onLeftButtonClick(Dialog dialog) {
                                    super.onLeftButtonClick(dialog);
                                    // Declining records the current time as the version-check
                                    // date; downLoadApk records it too, so either choice stamps
                                    // it.
                                    ModuleUserAppSpUtils.getInstanse().setVersionCheckDate(System.currentTimeMillis());
                                }

                                @Override
                                public void onRightButtonClick(Dialog dialog) {
                                    super.onRightButtonClick(dialog);
                                    // canRequestPackageInstalls exists only from API 26, and older
                                    // releases need no separate grant, so they download straight
                                    // away.
                                    if (Build.VERSION.SDK_INT >= 26) {
                                        //先判断是否有安装未知来源应用的权限
                                        boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
                                        Applog.systemOut(TAG + " onShouldUpdate hasInstallPermission:" + hasInstallPermission);
                                        Applog.info(TAG + " onShouldUpdate hasInstallPermission:" + hasInstallPermission);
                                        if (!hasInstallPermission) {
                                            //跳转到设置页让用户开启权限
                                            Uri packageURI = Uri.parse("package:" + getPackageName());
                                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                            // The outcome arrives in onActivityResult, which
                                            // resumes the download once the grant is there.
                                            startActivityForResult(intent, REQUEST_UNKNOWN_APP_SOURCES);
                                        } else {
                                            //有权限，开始安装应用程序
                                            downLoadApk(checkVersionBean);
                                        }
                                    } else {
                                        //有权限，开始安装应用程序
                                        downLoadApk(checkVersionBean);
                                    }
                                }
                            }).build().show();
                } else {
                    ToastUtils.showShortToast(R.string.toast_version_lastest);
                }
            }
        });
    }

    /**
     * Stamps the version-check date and opens the download dialog for the bean's URL. It is
     * reached either from the confirm button or from onActivityResult after the grant.
     */
    private void downLoadApk(CheckVersionBean checkVersionBean) {
        Applog.systemOut(TAG + " downLoadApk");
        ModuleUserAppSpUtils.getInstanse().setVersionCheckDate(System.currentTimeMillis());
        new DownLoadApkDialog.Build(AboutUsActivity.this)
                .setUrl(checkVersionBean.getUrl())
                .build().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored. The SDK test comes first, so canRequestPackageInstalls
        // is never called below API 26.
        if (requestCode == REQUEST_UNKNOWN_APP_SOURCES) {
            Applog.systemOut(TAG + " onActivityResult resultCode:" + resultCode);
            Applog.info(TAG + " onActivityResult resultCode:" + resultCode);
            // The settings screen reports a cancelled result even after the grant, so the
            // permission itself is checked; without it the reminder toast shows and nothing downloads.
            if (Build.VERSION.SDK_INT < 26 || getPackageManager().canRequestPackageInstalls()) {
                //有权限，开始安装应用程序
                if(checkVersionBean != null) {
                    // With no stored check result there is no URL, so nothing downloads and no
                    // toast shows.
                    downLoadApk(checkVersionBean);
                }
            } else {
                ToastUtils.showLongToast("请设置允许安装未知源应用");
            }
        }
    }
}
