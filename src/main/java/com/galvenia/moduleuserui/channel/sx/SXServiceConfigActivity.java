/*
 * Lets the user view and change the two server addresses and the domain held in static fields of
 * ChannelUtil. init copies the current values into three text fields, and the save button writes
 * the trimmed text back and closes the screen. Because the fields are static, any later reader of
 * ChannelUtil in the same process sees the new values. The class is reachable through the ARouter
 * path on its annotation.
 */
package com.galvenia.moduleuserui.channel.sx;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galvenia.librarycommon.ChannelUtil;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.moduleuserui.R;

@Route(path = "/sx/config/service")
public class SXServiceConfigActivity extends BaseTopbarActivity <BasePresenter> {
    private EditText et_ibc;
    private EditText et_mjt;
    private EditText et_domain;
    private TextView tv_save;

    @Override
    protected void initTopbarData() {
        setTitleText(R.string.settings_service_config);
    }

    @Override
    protected void setPresenter() {
        presenter = new BasePresenter();
    }

    @Override
    public void init() {
        et_ibc = (EditText) findViewById(R.id.et_ibc);
        et_mjt = (EditText) findViewById(R.id.et_mjt);
        et_domain = (EditText) findViewById(R.id.et_domain);
        tv_save = (TextView) findViewById(R.id.tv_save);

        et_ibc.setText(ChannelUtil.defaultIbcUrl);
        et_mjt.setText(ChannelUtil.defaultMjtUrl);
        et_domain.setText(ChannelUtil.domain);
        // Only the first field gets its cursor moved to the end of its prefilled text.
        et_ibc.setSelection(ChannelUtil.defaultIbcUrl.length());

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Addresses without an explicit port default to 443
                String ibc = et_ibc.getText().toString().trim();
                // Any colon counts as a port being present, so "host:8443" is kept as is, while
                // "host" becomes "host:443". Empty input becomes ":443".
                if(ibc.contains(":")){
                    ChannelUtil.defaultIbcUrl = ibc;
                }else {
                    ChannelUtil.defaultIbcUrl = ibc+":443";
                }

                String mjt = et_mjt.getText().toString().trim();
                if(mjt.contains(":")){
                    ChannelUtil.defaultMjtUrl = mjt;
                }else {
                    ChannelUtil.defaultMjtUrl = mjt+":443";
                }

                // The domain is stored without any port handling and may be left empty.
                ChannelUtil.domain = et_domain.getText().toString().trim();
                // Saving performs no validation before closing the screen.
                finish();
            }
        });
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_sxservice_config;
    }

    @Override
    public void handleBundle(Bundle bundle) {

    }

    @Override
    public void destroy() {

    }
}
