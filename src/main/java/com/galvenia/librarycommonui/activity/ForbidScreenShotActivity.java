/*
 * At creation, marks the window secure when ChannelUtil.isForbidScreenShot is set, which blocks
 * screenshots of every activity that extends this one.
 */
package com.galvenia.librarycommonui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.galvenia.librarycommon.ChannelUtil;
import com.zhy.autolayout.AutoLayoutActivity;

public class ForbidScreenShotActivity extends AutoLayoutActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ChannelUtil.isForbidScreenShot) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
