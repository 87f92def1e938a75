/*
 * Adds a top bar to BasePresenterActivity. After the parent's onCreate has set the layout and run
 * init, it tints the status bar, finds the back area, title and return text in the layout, and
 * wires their clicks. It then calls initTopbarData so the subclass can fill them in. The layout
 * must contain all three top bar ids.
 */
package com.galvenia.librarycommonui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvenia.librarycommonui.R;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.librarycommonui.utils.StatusBarUtil;

/**
 * 带有topbar的界面父类，已经设置状态栏着色跟参数的初始化
 */
public abstract class BaseTopbarActivity<P extends BasePresenter> extends BasePresenterActivity<P> {

    private TextView topbar_return_tv;
    private TextView topbar_title_tv;

    private View ll_topbar_return;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this);

        // The top bar views are null until this runs, so the title and return text setters must be
        // called from initTopbarData or later, not from init.
        initTopbar();
    }

    private void initTopbar() {
        ll_topbar_return = findViewById(R.id.ll_topbar_return);
        topbar_title_tv = (TextView) findViewById(R.id.topbar_title_tv);
        topbar_return_tv = (TextView) findViewById(R.id.topbar_return_tv);

        ll_topbar_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClick();
            }
        });
        topbar_return_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retTextViewClick();
            }
        });

        //初始化topbar上的数据

        initTopbarData();
    }

    protected void setBackButtonGone() {
        ll_topbar_return.setVisibility(View.GONE);
    }

    protected void backClick() {
        // Goes through onBackPressed so the exit animation from BaseActivity plays.
        onBackPressed();
    }


    protected void retTextViewClick() {
        //子类按情况setOnClick方法
    }


    protected void setTitleText(String titleText) {
        topbar_title_tv.setText(titleText);
    }


    protected void setRetText(String ret) {
        topbar_return_tv.setVisibility(View.VISIBLE);
        topbar_return_tv.setText(ret);
    }

    protected void setTitleText(int titleTextId) {
        topbar_title_tv.setText(getResources().getString(titleTextId));
    }

    protected abstract void initTopbarData();
}
