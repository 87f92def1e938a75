/*
 * Shows three switches for automatic downloading of pictures, videos and files. Each switch starts
 * from the value stored in IMUserSpUtil, and every toggle is written straight back to it. The base
 * activity supplies the top bar, layout and presenter hooks. init does all the real work, and the
 * presenter takes no part in it.
 */
package com.galvenia.moduleimui.view.message.autodownload;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.sp.IMUserSpUtil;
import com.suke.widget.SwitchButton;

@Route(path = "/im/message/autodownload")
public class AutoDownloadActivity extends BaseTopbarActivity<AutoDownloadPresenter> implements IAutoDownloadView {

    /**
     * Assigned in init; they are null before it runs.
     */
    private SwitchButton sb_pic, sb_video, sb_file;
    @Override
    protected void initTopbarData() {
        setTitleText(R.string.settings_autodownload);
    }

    @Override
    protected void setPresenter() {
        // The presenter only keeps a reference to this view.
        presenter = new AutoDownloadPresenter(this);
    }

    @Override
    public void init() {
        sb_pic = findViewById(R.id.sb_pic);
        sb_video = findViewById(R.id.sb_video);
        sb_file = findViewById(R.id.sb_file);

        // Stored states are applied before any listener is attached, so these setChecked calls do
        // not write the same values back to storage.
        sb_pic.setChecked(IMUserSpUtil.getInstanse().getAutoDownloadPic());
        sb_video.setChecked(IMUserSpUtil.getInstanse().getAutoDownloadVideo());
        sb_file.setChecked(IMUserSpUtil.getInstanse().getAutoDownloadFile());
        // Each change is saved at once and there is no separate save step, so leaving the screen
        // keeps whatever was toggled last.
        sb_pic.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                IMUserSpUtil.getInstanse().setAutoDownloadPic(isChecked);
            }
        });
        sb_video.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                IMUserSpUtil.getInstanse().setAudoDownloadVideo(isChecked);
            }
        });
        sb_file.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                IMUserSpUtil.getInstanse().setAutoDownloadFile(isChecked);
            }
        });
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_auto_download;
    }

    @Override
    public void handleBundle(Bundle bundle) {

    }

    @Override
    public void destroy() {

    }
}
