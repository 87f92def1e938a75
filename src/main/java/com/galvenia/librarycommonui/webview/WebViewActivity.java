/*
 * Shows a web page in an AgentWeb view and adds a JavaScript bridge named "olym" that lets the
 * page close the activity or ask for a camera photo. A photo request checks camera permission and
 * stores the routed camera service's CameraResult. When onActivityResult later sees the matching
 * request code, it compresses the captured file, rejects results over 4 MB, Base64-encodes the
 * file on an io thread and passes the string to the page's named callback. Each failing step
 * reports a numeric code to the page through ysp.customHelper.getErrMsg. Links whose URL contains
 * "storage" are downloaded into an app-specific folder and opened through a preview helper found
 * by reflection.
 */
package com.galvenia.librarycommonui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.download.library.DownloadImpl;
import com.download.library.DownloadListenerAdapter;
import com.download.library.Extra;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.galvenia.librarycommon.imp.Consumer;
import com.galvenia.librarycommon.logs.Applog;
import com.galvenia.librarycommon.router.bean.CameraResult;
import com.galvenia.librarycommon.router.imp.CameraRouterService;
import com.galvenia.librarycommon.utils.Base64;
import com.galvenia.librarycommon.utils.FileUtils;
import com.galvenia.librarycommon.utils.ImageCompress;
import com.galvenia.librarycommon.utils.PermissionsUtils;
import com.galvenia.librarycommonui.R;
import com.galvenia.librarycommonui.activity.BaseActivity;
import com.galvenia.librarycommonui.utils.StatusBarUtil;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Method;

import top.zibin.luban.OnCompressListener;

/**
 * @description js回调
 * <p>
 * olym.activityFinish();activity返回上一页
 * olym.getCamera(function methodName())调用摄像头
 * <p>
 * 支持的API
 * ysp.customHelper.getErrMsg(data)状态码/错误信息回调
 */
public class WebViewActivity extends BaseActivity {
    public String TAG = getClass().getSimpleName();
    /**
    压缩忽略的最大的大小
     */
    private static final int IGNORE_BY_MAX = 1530;

    /**
     * Page function that receives errCall reports, formatted as "code:<n> msg:<text>".
     */
    private static final String FUNCTION_ERRMSG = "ysp.customHelper.getErrMsg";

    View llBack;
    TextView mjtUserInfo;
    LinearLayout rlParentWeb;

    /**
     * Intent extra key; open() writes the same literal, so the two must stay equal.
     */
    private static final String WEB_URL = "WEB_URL";
    private AgentWeb mAgentWeb;
    private Context context;
    private String webUrl;
    /**
     * Kept so onActivityResult can read the camera result and callback name stored by the bridge;
     * it stays null until initView has run.
     */
    private AndroidInterface androidInterface;


    @Override
    public void handleBundle(Bundle bundle) {
        // Stays null when the activity is started without the extra, and go() then gets null.
        webUrl = getIntent().getStringExtra(WEB_URL);
        Applog.systemOut(TAG + " webUrl: " + webUrl);
        Applog.info(TAG + " webUrl: " + webUrl);
    }

    @Override
    public void init() {
        this.context = this;
        StatusBarUtil.setStatusBar(this);
        // initView passes webUrl to go(), so handleBundle must already have set it.
        initView();
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_web_view;
    }


    private void initView() {
        llBack = findViewById(R.id.ll_back);
        mjtUserInfo = findViewById(R.id.mjt_user_info);
        rlParentWeb = findViewById(R.id.rl_parent_web);
        llBack.setOnClickListener(v -> this.onBackPressed());
        // Puts the web view inside rlParentWeb at match_parent in both directions (-1, -1) and
        // adds the default progress indicator. Page titles go to mWebChromeClient, and the client
        // below handles SSL errors and storage links.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(rlParentWeb, new LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // Any certificate error stops the load instead of letting it go on.
                        handler.cancel();
                    }

                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        String url = request.getUrl().toString();
                        Applog.systemOut(TAG + " shouldOverrideUrlLoading  url:" + url);

                        // Any URL containing "storage" anywhere is treated as a file download.
                        // Returning true keeps the WebView from navigating, so
                        // ".../storage/report.pdf" is saved as report.pdf and previewed.
                        if (url != null && url.contains("storage")) {
                            downloadFromUrl(url);
                            return true;
                        }
                        return super.shouldOverrideUrlLoading(view, request);
                    }
                })
                .createAgentWeb()
                .ready()
                .go(webUrl);
        // The bridge is added after go(), and the same instance is kept in androidInterface for
        // onActivityResult.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("olym", androidInterface = new AndroidInterface());
    }

    /**
     * A field initializer, so it is already set when initView hands it to the builder. Empty
     * titles leave the previous header text in place.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title)) {
                mjtUserInfo.setText(title);
            }
        }
    };

    /**
     * Non-static so its methods can call finish() and use the activity's context and TAG.
     */
    public class AndroidInterface {
        public final static String REGION = "olym";

        /**
         * Overwritten by each getCamera call, so only the latest request's callback gets the
         * photo.
         */
        public String jsCamerafunction; // js摄像头回调函数名称
        public CameraResult camera; // 摄像头

        @JavascriptInterface
        public void getCamera(String jsCamerafunction) {
            Applog.systemOut(TAG + " getCamera " + jsCamerafunction);
            Applog.info(TAG + " getCamera " + jsCamerafunction);
            this.jsCamerafunction = jsCamerafunction;
            CameraRouterService cameraService = (CameraRouterService) ARouter.getInstance()
                    .build("/service/cameraService").navigation();
            cameraService.init(context);
            PermissionsUtils.checkPermission(new RxPermissions((FragmentActivity) context), result -> {
                camera = cameraService.getCamera();
                Applog.systemOut("camera: path:" + camera.uri.getPath() + " requestCode:" + camera.requestCode);
                Applog.info("camera: path:" + camera.uri.getPath() + " requestCode:" + camera.requestCode);
            }, null, s -> {
                PermissionsUtils.showDialog(context, s);
            }, new String[]{"android.permission.CAMERA"});
        }

        @JavascriptInterface
        public void activityFinish() {
            // Closes the activity right away, skipping any web history that onBackPressed would
            // walk first.
            finish();
            Applog.systemOut(TAG + " activityFinish");
            Applog.info(TAG + " activityFinish");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Applog.systemOut(TAG + " onActivityResult : requestCode:" + requestCode + " resultCode:" + resultCode);
        Applog.info(TAG + " onActivityResult : requestCode:" + requestCode + " resultCode:" + resultCode);
        // Ignores every result until a getCamera call has stored a CameraResult.
        if (androidInterface == null || androidInterface.camera == null) {
            return;
        }
        // resultCode is not checked, so a cancelled capture that leaves no file at the uri path is
        // reported as 1001.
        if (requestCode == androidInterface.camera.requestCode) {
            Uri uri = androidInterface.camera.uri;
            if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                File file = new File(uri.getPath());
                if (!file.exists()) {
                    errCall(1001, "资源不存在");
                    return;
                }
                // Runs compress, then Base64, then the JS callback. Compression failure reports
                // 1002, an oversized result 1003 and an encoding failure 1004.
                compress(file, compressFile -> {
                    fileToBase64(compressFile, s -> {
                        loadJSApi(androidInterface.jsCamerafunction, s);
                    });
                });
            }
        }
    }

    @SuppressLint("CheckResult")
    private void fileToBase64(File file, Consumer<? super String> onNext) {
        // Emits one value and never completes; an exception from the encoder goes to the error
        // handler below.
        Observable<String> observable = Observable.create(emitter -> {
            String s = Base64.fileToBase64(file.getAbsolutePath());
            emitter.onNext(s);
        });
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    if (onNext != null) {
                        onNext.accept(s);
                    }
                    // The encoded file is deleted only after the callback has received the string;
                    // on error the file is left in place.
                    FileUtils.deleteFile(file);
                }, throwable -> {
                    throwable.printStackTrace();
                    errCall(1004, "转码失败:" + throwable.getMessage());
                });
    }

    private void errCall(int code, String msg) {
        // For example, errCall(1003, "资源过大") calls getErrMsg with "code:1003 msg:资源过大".
        loadJSApi(FUNCTION_ERRMSG, "code:" + code + " msg:" + msg);
    }

    /**
     * 压缩
     */
    private void compress(File originFile, Consumer<? super File> onNext) {
        ImageCompress.with(WebViewActivity.this)
                .compress(originFile.getAbsolutePath(), IGNORE_BY_MAX, new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        Applog.systemOut(TAG + " compress:" + file.getAbsolutePath());
                        Applog.info(TAG + " compress:" + file.getAbsolutePath());
                        long length = FileUtils.getFileLength(file);
                        Applog.systemOut(TAG + " compress onSuccess fileLength:" + length);
                        Applog.info(TAG + " compress onSuccess fileLength:" + length);
                        // The limit is 4 × 1024 × 1024 = 4,194,304 bytes; a larger compressed file
                        // reports 1003 and onNext is not called.
                        if (length > 1024 * 1024 * 4) {
                            errCall(1003, "资源过大");
                            return;
                        }

                        if (onNext != null) {
                            onNext.accept(file);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        errCall(1002, "压缩资源错误:" + e.getMessage());
                    }
                });
    }

    private void loadJSApi(String function, String... strs) {
        // Posts to the UI thread because callers include the Rx subscriber and compression
        // callbacks, and WebView calls belong on the main thread.
        runOnUiThread(() -> {
            loadJS(function, strs);
        });
    }

    private void loadJS(String function, String... strs) {
        // strs is null only when a caller passes an explicit null array; an empty call gives an
        // empty array and still reaches the page.
        if (strs == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // The joined text is used only for logging and ends with a trailing comma. quickCallJs
        // gets the strs values as separate arguments.
        for (String value : strs) {
            sb.append(value).append(",");
        }
        Applog.systemOut(TAG + " loadJS : function:" + function + " strs:" + sb.toString());
        Applog.info(TAG + " loadJS : function:" + function + " strs:" + sb.toString());
        mAgentWeb.getJsAccessEntrace().quickCallJs(function, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Applog.systemOut(TAG + " quickCallJs onReceiveValue:" + value);
                Applog.info(TAG + " quickCallJs onReceiveValue:" + value);
            }
        }, strs);
    }

    private void downloadFromUrl(String url) {
        String fileName = getFileName(url);
        Applog.systemOut(TAG + " downloadFromUrl file name:" + fileName);
        // Files go into a "h3bpm" folder under the app-specific external files directory; mkdir
        // creates only that one level.
        File fileDir = new File(getExternalFilesDir(null), "/h3bpm");
        if (!fileDir.exists()) {
            boolean mkdir = fileDir.mkdir();
            Applog.systemOut(TAG + " downloadFromUrl mkdir:" + mkdir);
        }
        File file = new File(fileDir, fileName);
        // A file already present under the same name is opened without downloading, so two URLs
        // with the same last path segment share one cached file.
        if (file.exists()) {
            startPreviewFile(file.getAbsolutePath());
        } else {
            DownloadImpl.getInstance()
                    .with(getApplicationContext())
                    .target(file)
                    .setUniquePath(false)
                    .setForceDownload(true)
                    .url(url)
                    .enqueue(new DownloadListenerAdapter() {

                        @Override
                        public void onStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, Extra extra) {
                            Applog.systemOut(TAG + " onStart");
                            super.onStart(url, userAgent, contentDisposition, mimetype, contentLength, extra);
                        }

                        @Override
                        public void onProgress(String url, long downloaded, long length, long speed) {
                            Applog.systemOut(TAG + " onProgress");
                            super.onProgress(url, downloaded, length, speed);
                        }

                        @Override
                        public boolean onResult(Throwable throwable, Uri path, String url, Extra extra) {
                            Applog.systemOut(TAG + " onResult");
                            // On failure the partial target is deleted and the toast is posted to
                            // the UI thread, because this callback is not assumed to run there.
                            if (throwable != null) {
                                FileUtils.deleteFile(file);
                                runOnUiThread(() -> Toast.makeText(getApplicationContext(), R.string.load_fail, Toast.LENGTH_SHORT).show());
                                return super.onResult(throwable, path, url, extra);
                            }
                            startPreviewFile(file.getAbsolutePath());
                            return super.onResult(throwable, path, url, extra);
                        }
                    });
        }
    }

    public void startPreviewFile(String filepath) {
        Applog.systemOut(TAG + " startPreviewFile filepath:" + filepath);
        try {
            // The preview class is looked up by name at runtime. If it or openFileView(String,
            // Activity) is absent, the exception is logged and nothing opens.
            Class<?> clazz = Class.forName("com.galvenia.moduleimui.utils.FilePickerPreviewUtil");
            Method method = clazz.getMethod("openFileView", String.class, Activity.class);
            method.setAccessible(true);
            // Null receiver because openFileView is called as a static method.
            method.invoke(null, filepath, this);
        } catch (Exception e) {
            e.printStackTrace();
            Applog.systemOut(TAG + " startPreviewFile error msg:" + e.getMessage());
        }

    }

    private String getFileName(String url) {
        //在这里做了简单的文件名截取
        String suffix = url.substring(url.lastIndexOf("/") + 1);
        // Names of 255 characters or more keep their last 255, so a 300-character segment loses
        // its first 45.
        if (suffix.length() >= 255) {
            return suffix.substring(suffix.length() - 255);
        } else {
            return suffix;
        }
    }

    @Override
    protected void onPause() {
        // The web view is paused before the activity's own onPause, and onResume below resumes it
        // the same way.
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    /**
     * super is skipped on purpose: back moves through the web history, and the activity finishes
     * only when back() reports there is none.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        //有无回退历史
        if (!mAgentWeb.back()) {
            finish();
        }
    }

    @Override
    public void destroy() {
        // BaseActivity's teardown hook, used here to release the AgentWeb view.
        mAgentWeb.getWebLifeCycle().onDestroy();
    }

    public static void open(Context context, String url) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("WEB_URL", url);
        context.startActivity(intent);
    }

}
