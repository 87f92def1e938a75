/*
 * Shows a local HTML file in a WebView. handleBundle takes the path from the WEBSCANFILEPATH
 * extra. init sets up zoom, JavaScript, text size and layout, then loads the file content as an
 * HTML string. The bytes come from SecurityFileUtil's decryption, with a plain read of the same
 * path as a fallback, and nothing is loaded if both return null.
 */
package com.galvenia.moduleimui.view.message.chat.file;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galvenia.librarycommon.utils.FileIOUtils;
import com.galvenia.librarycommonui.activity.BasePresenterActivity;
import com.galvenia.librarysecurityengine.utils.SecurityFileUtil;
import com.galvenia.moduleimui.R;

/**
 * H5文件查看
 */
public class WebScanActivity extends BasePresenterActivity<FilePresenter> implements IFileView {

    /**
     * Bundle key under which callers pass the path of the file to show.
     */
    public static final String WEBSCANFILEPATH = "webscan_filepath";

    private WebView wv_view;
    private String filepath;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void init() {
        wv_view = (WebView) findViewById(R.id.wv_view);
        WebSettings mSettings = wv_view.getSettings();


        mSettings.setSupportZoom(true);
        // Built-in zoom stays on for pinch gestures, while the on-screen zoom buttons are hidden
        // below.
        mSettings.setBuiltInZoomControls(true);
        wv_view.setHapticFeedbackEnabled(false);
        // 在打开Web的时候这个JavaScriptEnabled默认是被关闭的,我们可以使用mSettings.setJavaScriptEnabled(true);方法设置此属性为true,
        // 载入H5页面就能正常显示执行 JavaScript脚本
        mSettings.setJavaScriptEnabled(true);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Wide viewport, together with the overview mode set after loading, lets a page wider than
        // the screen open zoomed out to fit.
        mSettings.setUseWideViewPort(true);
        mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mSettings.setAllowFileAccess(true);
        //隐藏缩放控件
        mSettings.setDisplayZoomControls(false);

        mSettings.setTextSize(WebSettings.TextSize.LARGER); // 设置显示的文字大小

        // If decryption returns null, the file is read as stored. If that also returns null, init
        // ends and the page stays blank.
        byte[] decrtptFileByte = SecurityFileUtil.getDecrtptFileByte(filepath);
        if (decrtptFileByte == null) {
            decrtptFileByte = FileIOUtils.readFile2BytesByStream(filepath);
        }
        if (decrtptFileByte == null) {
            return;
        }
        if (wv_view != null) {
            // The bytes are decoded as UTF-8 and loaded with a null base URL, which WebView treats
            // as about:blank, so relative links in the page have no base to resolve against.
            wv_view.loadDataWithBaseURL(null, new String(decrtptFileByte, java.nio.charset.StandardCharsets.UTF_8), "text/html", "UTF-8", null);
            mSettings.setLoadWithOverviewMode(true);
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public void handleBundle(Bundle bundle) {
        filepath =bundle.getString(WEBSCANFILEPATH);
    }

    @Override
    protected void setPresenter() {
        presenter = new FilePresenter(this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_web_scan;
    }
}
