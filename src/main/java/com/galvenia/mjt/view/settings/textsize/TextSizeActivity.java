/*
 * Screen that previews and applies the app-wide text size level. The slider reports a position,
 * and changeTextSize records it as the pending level and resizes three sample labels. Confirming
 * compares the pending level with the saved one. If they differ, it stores the new level in
 * preferences and in LibraryCommonUIManager, then transfers to the main screen for recreation;
 * otherwise it just finishes. Both levels are read in init after every view is found.
 */
package com.galvenia.mjt.view.settings.textsize;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.sp.AppCommonSPUtil;
import com.galvenia.librarycommonui.LibraryCommonUIManager;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.utils.UserUtil;
import com.galvenia.mjt.R;
import com.galvenia.mjt.appmanager.AppManager;
import com.galvenia.mjt.widget.SetTextSizeView;
import com.zhy.autolayout.utils.AutoUtils;

@Route(path = "/app/settings/textsize/")
public class TextSizeActivity
    extends BaseTopbarActivity<TextSizePresenter>
    implements ITextSizeView
{
    private View v_ok;

    private TextView tv_1;

    private TextView tv_2;

    private TextView tv_3;

    private ImageView iv_head1;

    private ImageView iv_head2;

    private ImageView iv_head3;

    private SetTextSizeView sv;

    /**
     * Level loaded from preferences when the screen opens.
     */
    private int oldLevel;

    /**
     * Level last previewed, from either the slider or the initial load. It is what gets saved on
     * confirm.
     */
    private int newLevel;

    @Override
    protected void initTopbarData()
    {
        setTitleText(R.string.settings_textsize);
    }

    @Override
    protected void setPresenter()
    {
        presenter = new TextSizePresenter(this);
    }

    @Override
    public int getContentViewId()
    {
        return R.layout.actiivty_textsize;
    }

    @Override
    public void init()
    {
        // One avatar drawable, generated from this fixed sample name, is shared by all three
        // preview rows.
        String name = "Aa";
        Drawable headDrawable = UserUtil.getUserHeadPhoto(name);

        v_ok = findViewById(R.id.v_ok);
        tv_1 = findViewById(R.id.tv_1);
        tv_2 = findViewById(R.id.tv_2);
        tv_3 = findViewById(R.id.tv_3);
        iv_head1 = findViewById(R.id.iv_head1);
        iv_head1.setImageDrawable(headDrawable);
        iv_head2 = findViewById(R.id.iv_head2);
        iv_head2.setImageDrawable(headDrawable);
        iv_head3 = findViewById(R.id.iv_head3);
        iv_head3.setImageDrawable(headDrawable);

        sv = findViewById(R.id.sv);

        sv.setOnPointResultListener(new SetTextSizeView.OnPointResultListener()
        {
            @Override
            public void onPointResult(int position)
            {
                Applog.systemOut("------position----- " + position);
                changeTextSize(position);
            }
        });

        v_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (newLevel != oldLevel)
                {
                    // The level is written both to preferences and to the UI manager, so the new
                    // size is in effect when the main screen is recreated.
                    AppCommonSPUtil.getInstanse().setTextSizeLevel(newLevel);
                    LibraryCommonUIManager.setTextSizeLevel(newLevel);
                    AppManager.appViewTransferService.transferToMainForRecreate(TextSizeActivity.this);
                }
                else
                {
                    finish();
                }
            }
        });

        // This must run after the labels are found, because changeTextSize resizes them. Calling
        // it also sets newLevel equal to oldLevel, so confirming without moving the slider just
        // finishes.
        oldLevel = AppCommonSPUtil.getInstanse().getTextSizeLevel();
        changeTextSize(oldLevel);
        // Positions the slider on the saved level so it matches the preview.
        sv.setCurrentProgress(oldLevel);
    }

    @Override
    public void destroy()
    {

    }

    @Override
    public void handleBundle(Bundle savedInstanceState)
    {

    }

    private void changeTextSize(int level)
    {
        newLevel = level;
        float factor = LibraryCommonUIManager.getTextSizeFactor(level);
        // The base height 32 is converted to pixels by AutoUtils and then multiplied by the
        // level's factor. For example, a base of 40 px with a factor of 1.25 gives 50 px. The
        // result is applied in pixel units so that no further scaling happens.
        float size = AutoUtils.getPercentHeightSizeBigger(32) * factor;
        Applog.systemOut("-------factor--1--- " + factor + " " + size);
        tv_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        tv_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        tv_3.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
