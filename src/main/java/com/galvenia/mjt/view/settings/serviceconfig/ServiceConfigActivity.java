/*
 * Screen for editing the service endpoints: the IBC and SSO addresses, plus an optional NTLS
 * server and port. When it opens, the current values come from the shared box function service and
 * are written into the fields. The check icon's selected state does two jobs: it controls whether
 * the NTLS group is visible, and it decides whether the NTLS fields are saved. Saving builds a
 * fresh config from the trimmed field text, hands it to the same service and closes the screen.
 */
package com.galvenia.mjt.view.settings.serviceconfig;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvenia.librarycommon.functionservice.FunctionServiceManager;
import com.galvenia.librarycommon.functionservice.ISBoxFunctionService;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommonui.activity.BaseTopbarActivity;
import com.galvenia.librarycommonui.presenter.BasePresenter;
import com.galvenia.mjt.R;

public class ServiceConfigActivity
    extends BaseTopbarActivity<BasePresenter>
{

    private TextView tv_save;

    private EditText et_ibc;

    private EditText et_sso;

    private ImageView iv_check;

    private LinearLayout ll_group_ntls;

    private EditText et_ntls_server;

    private EditText et_ntls_port;

    private TextView tv_advanced;

    @Override
    protected void initTopbarData()
    {
        setTitleText(R.string.settings_service_config);
    }

    @Override
    protected void setPresenter()
    {
        // A plain BasePresenter is enough because all the logic lives in the click listeners.
        presenter = new BasePresenter();
    }

    @Override
    public int getContentViewId()
    {
        return R.layout.activity_service_config;
    }

    @Override
    public void init()
    {
        tv_save = findViewById(R.id.tv_save);
        et_ibc = findViewById(R.id.et_ibc);
        et_sso = findViewById(R.id.et_sso);
        iv_check = findViewById(R.id.iv_check);
        ll_group_ntls = findViewById(R.id.ll_group_ntls);
        et_ntls_server = findViewById(R.id.et_ntls_server);
        et_ntls_port = findViewById(R.id.et_ntls_port);
        tv_advanced = findViewById(R.id.tv_advanced);
        // The advanced entry is always hidden on this screen.
        tv_advanced.setVisibility(View.GONE);

        // Toggling the check both flips its selected state and shows or hides the NTLS input
        // group. The save handler reads that same state.
        iv_check.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (iv_check.isSelected())
                {
                    iv_check.setSelected(false);
                    ll_group_ntls.setVisibility(View.GONE);
                }
                else
                {
                    iv_check.setSelected(true);
                    ll_group_ntls.setVisibility(View.VISIBLE);
                }
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Every field of the config is set from scratch on each save, so the values
                // written always match what is on screen.
                ISBoxFunctionService.ServiceConfig serviceConfig = new ISBoxFunctionService.ServiceConfig();
                serviceConfig.setIbcAddress(et_ibc.getText().toString().trim());
                serviceConfig.setSsoAddress(et_sso.getText().toString().trim());

                if (iv_check.isSelected())
                {
                    serviceConfig.setNtlsAddress(et_ntls_server.getText().toString().trim());
                    // Blank or non-numeric port text keeps the screen open with nothing saved.
                    int port;
                    try
                    {
                        port = Integer.parseInt(et_ntls_port.getText().toString().trim());
                    }
                    catch (NumberFormatException e)
                    {
                        et_ntls_port.requestFocus();
                        return;
                    }
                    serviceConfig.setNtlsPort(port);
                }
                else
                {
                    // When NTLS is unchecked, any text left in its fields is ignored. The stored
                    // address becomes empty and the port becomes 0.
                    serviceConfig.setNtlsAddress("");
                    serviceConfig.setNtlsPort(0);
                }

                // Saving goes through the same service object that supplied the initial values
                // below.
                FunctionServiceManager.sBoxFunctionService.setNtlsServer(serviceConfig);
                finish();
            }
        });

        // Prefilling runs after the listeners are attached. A null config leaves every field at
        // its layout default and NTLS unchecked.
        ISBoxFunctionService.ServiceConfig serviceConfig = FunctionServiceManager.sBoxFunctionService.getNtlsServer();
        Applog.systemOut("------serviceConfig---- " + serviceConfig);
        if (serviceConfig != null)
        {
            String ibc = serviceConfig.getIbcAddress();
            if (!TextUtils.isEmpty(ibc))
            {
                et_ibc.setText(ibc);
                // Puts the cursor at the end of the loaded text.
                et_ibc.setSelection(ibc.length());
            }
            String sso = serviceConfig.getSsoAddress();
            if (!TextUtils.isEmpty(sso))
            {
                et_sso.setText(sso);
                et_sso.setSelection(sso.length());
            }
            String ntlsAdress = serviceConfig.getNtlsAddress();
            // A non-empty stored NTLS address is what turns the check on and reveals the group. An
            // empty address leaves NTLS off.
            if (!TextUtils.isEmpty(ntlsAdress))
            {
                et_ntls_server.setText(ntlsAdress);
                et_ntls_server.setSelection(ntlsAdress.length());
                iv_check.setSelected(true);
                ll_group_ntls.setVisibility(View.VISIBLE);
            }
            int ntlsPort = serviceConfig.getNtlsPort();
            // The port is written even when NTLS is off, so a config saved unchecked reopens
            // showing "0" in the hidden port field.
            et_ntls_port.setText(ntlsPort + "");
        }

    }

    @Override
    public void destroy()
    {

    }

    @Override
    public void handleBundle(Bundle savedInstanceState)
    {

    }
}
