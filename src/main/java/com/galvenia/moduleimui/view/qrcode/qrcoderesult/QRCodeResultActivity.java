/*
 * Scans a QR code with an embedded scanner and acts on the text it reads. Text that parses as JSON
 * is treated as a computer-login challenge. Text that fails to parse is treated as a
 * colon-separated user code that opens a friend-info screen. init starts the scan, and
 * onActivityResult receives the result and fills the shared pcLoginQRBean field. The challenge
 * goes to the server once to reveal the confirm panel, then again when the user taps login. Each
 * failure or cancel path shown here ends by finishing the activity.
 */
package com.galvenia.moduleimui.view.qrcode.qrcoderesult;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.galvenia.librarycommon.utils.ToastUtils;
import com.galvenia.librarycommonui.activity.BasePresenterActivity;
import com.galvenia.librarycommonui.utils.StatusBarUtil;
import com.galvenia.librarynetwork.LibraryNetworkManager;
import com.galvenia.librarynetwork.service.callback.DefaultBaseNetworkCallback;
import com.galvenia.moduledatabase.dao.FriendDao;
import com.galvenia.moduledatabase.databean.Friend;
import com.galvenia.moduleimui.ModuleIMUIManager;
import com.galvenia.moduleimui.R;
import com.galvenia.moduleimui.event.ComputerLoginStatusChangeEvent;
import com.galvenia.moduleimui.view.qrcode.PCLoginQRBean;
import com.galvenia.moduleimui.view.qrcode.QRCodeScanActivity;

@Route(path = "/im/qr/result")
public class QRCodeResultActivity extends BasePresenterActivity<QRCodeResultPresenter> implements
        IQRCodeResultView {

    private TextView tv_tips;
    /**
     * Views are looked up once in init. ll_content is the confirm panel, and it stays hidden until
     * the first server request succeeds.
     */
    private View ll_content;
    private View tv_login;
    private View tv_cancel_login;
    private View tv_cancel;
    /**
     * Holds the challenge parsed from the scan. onActivityResult sets it, and the login button
     * reuses it for the second request, so it stays null until a JSON scan parses.
     */
    private PCLoginQRBean pcLoginQRBean;

    @Override
    public int getContentViewId() {
        return R.layout.activity_qrcode_result;
    }

    @Override
    public void init() {
        StatusBarUtil.setStatusBar(this);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        ll_content = findViewById(R.id.ll_content);
        tv_login = findViewById(R.id.tv_login);
        tv_cancel_login = findViewById(R.id.tv_cancel_login);
        tv_cancel = findViewById(R.id.tv_cancel);

        // The scan starts as soon as the screen is built, so the screen itself only shows scan
        // outcomes, which come back through onActivityResult.
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        //  是否启用条形码图像
        intentIntegrator.setBarcodeImageEnabled(false);

        //  是否启用声音.默认扫描成功后有声音提示
        intentIntegrator.setBeepEnabled(false);

        //设置需要打开的扫描页面
        intentIntegrator.setCaptureActivity(QRCodeScanActivity.class);
        // Restricts decoding to QR formats so that other barcode types are not returned.
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        intentIntegrator.initiateScan();

        // Hidden at first so the confirm and cancel controls only appear after requestToServer1
        // succeeds.
        ll_content.setVisibility(View.GONE);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard covers a tap that comes before any JSON scan has parsed; in that case
                // the button does nothing.
                if (pcLoginQRBean != null) {
                    requestToServer2(pcLoginQRBean);
                }
            }
        });
        tv_cancel_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The tip text joins three string resources, with the app name placed in the middle.
        tv_tips.setText(
                getResources().getString(R.string.tips_computer_login1) + getResources().getString
                        (R.string.channel_app_name) + getResources().getString(R.string
                        .tips_computer_login2));
    }

    @Override
    protected void setPresenter() {
        // The presenter receives this activity as its view.
        presenter = new QRCodeResultPresenter(this);
    }

    @Override
    public void handleBundle(Bundle bunlde) {
    }


    @Override
    public void destroy() {

    }

    /**
     * parseActivityResult returns null for request codes that are not the scanner's, and those are
     * handed to the superclass. Null contents means the scan was cancelled, so the screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode,
                resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                finish();
            } else {
                Applog.systemOut("------扫描内容---- " + result.getContents());
                String qrcodeResult = result.getContents();
                if (!TextUtils.isEmpty(qrcodeResult)) {
                    //扫描二维码返回string 构建PCLoginQRBean对象
                    try {
                        // Text that is not valid JSON for PCLoginQRBean makes fastjson throw,
                        // which sends it to the user-code branch in the catch block.
                        pcLoginQRBean = JSON.parseObject(qrcodeResult, PCLoginQRBean.class);
                        Applog.systemOut("-------pcLoginQRBean---- " + pcLoginQRBean);
                        // A null parse result closes the screen instead of contacting the server.
                        if (pcLoginQRBean != null) {
                            requestToServer1(pcLoginQRBean);
                        } else {
                            finish();
                        }
                    } catch (Exception e) {
                        // 处理扫用户二维码的结果
                        String[] split = qrcodeResult.split(":");
                        if (split != null) {
                            if (split.length == 3) {
                                String userName = split[0];
                                String userDomain = split[1];
                                String userId = split[2];
                                // A friend already stored locally opens the regular friend-info
                                // screen with the Friend object. An unknown user opens the QR
                                // friend-info screen, with the three parts passed as strings under
                                // literal keys.
                                Friend friend = FriendDao.getInstance().getFriend(userId,userDomain);
                                if(friend != null){
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("data", friend);
                                    ModuleIMUIManager.imViewTransferService.transferToFriendInfoView
                                            (this, bundle);
                                }else{
                                    Bundle bundle = new Bundle();
                                    bundle.putString("QRFriendInfoActivity.KEY_DOMAIN",userDomain);
                                    bundle.putString("QRFriendInfoActivity.KEY_USERID",userId);
                                    bundle.putString("QRFriendInfoActivity.KEY_USERNICKNAME",userName);
                                    ModuleIMUIManager.imViewTransferService.transferToQRFriendinfoView
                                            (this, bundle);
                                }
                                // Finishing after the transfer means that leaving the opened
                                // screen does not come back to this one.
                                finish();
                            } else {
                                // Any other part count means the text matched neither format, so
                                // the parse exception is logged and the screen closes.
                                LogFinalUtils.logForException(e);
                                finish();
                            }
                        }else{
                            LogFinalUtils.logForException(e);
                            finish();
                        }
                    }
                } else {
                    finish();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The first server call passes 1 as its first argument, followed by the bean's ver, challenge,
     * app and url. Success only reveals the confirm panel, while either kind of error closes the
     * screen without a message.
     */
    private void requestToServer1(PCLoginQRBean pcLoginQRBean) {
        LibraryNetworkManager.networkService.activePcChallenge(1, pcLoginQRBean.getVer(),
                pcLoginQRBean.getChallenge(),
                pcLoginQRBean.getApp(), pcLoginQRBean.getUrl(), new
                        DefaultBaseNetworkCallback<Integer>() {
                            @Override
                            public void onResponseError(int errorCode) {
                                finish();
                            }

                            @Override
                            public void onResonseSuccess(Integer object) {
                                ll_content.setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void onNetworkError(Exception e) {
                                // Calls the base handler first so that its default network-error
                                // handling still runs before the screen closes.
                                super.onNetworkError(e);
                                finish();
                            }
                        });
    }

    /**
     * The second call comes from the login button and sends the same fields with 2 as its first
     * argument. Unlike the first call, failures show a toast before closing.
     */
    private void requestToServer2(PCLoginQRBean pcLoginQRBean) {
        LibraryNetworkManager.networkService.activePcChallenge(2, pcLoginQRBean.getVer(),
                pcLoginQRBean.getChallenge(),
                pcLoginQRBean.getApp(), pcLoginQRBean.getUrl(), new
                        DefaultBaseNetworkCallback<Integer>() {
                            @Override
                            public void onResponseError(int errorCode) {
                                ToastUtils.showShortToast(R.string.toast_login_fail);
                                finish();
                            }

                            @Override
                            public void onResonseSuccess(Integer object) {
                                ToastUtils.showShortToast(R.string.toast_login_success);
                                // Sets the shared login flag in ModuleIMUIManager and posts the
                                // status event with true before closing, so listeners see the new
                                // computer-login state.
                                ModuleIMUIManager.isPCLogin = true;
                                ComputerLoginStatusChangeEvent.post(new ComputerLoginStatusChangeEvent(true));
                                finish();

                            }

                            @Override
                            public void onNetworkError(Exception e) {
                                super.onNetworkError(e);
                                finish();
                            }
                        });
    }

}
