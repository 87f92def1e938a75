/*
 * Writes a small HTML page into a temporary folder and opens it in WebViewActivity. findWebView
 * reaches the WebView and ShadowWebView is used to inspect it. The tests check the loaded URL and
 * the title taken from onReceivedTitle. They also check that the "olym" JavaScript interface and
 * the back button close the screen. Finally, a link whose download fails must give the load_fail
 * toast and start no further activity.
 */
package com.galvenia.librarycommonui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvenia.librarycommonui.LibraryCommonUIManager;
import com.galvenia.librarycommonui.R;
import com.galvenia.librarycommonui.otheractivity.NetWorkErrorTipActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;

/** WebViewActivity.open shows a local page, takes its title and lets the page close the screen. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String url;

    @Before
    public void setUp() throws Exception {
        LibraryCommonUIManager.initLibrary(RuntimeEnvironment.getApplication());
        File page = folder.newFile("notice.html");
        try (FileWriter writer = new FileWriter(page)) {
            // The title and the link carry the values that the tests later pass to onReceivedTitle
            // and to the interface by hand.
            writer.write("<html><head><title>Notice</title></head>"
                    + "<body><a href=\"javascript:olym.activityFinish()\">close</a></body></html>");
        }
        // The file URL built from the absolute path is the value the WebView is expected to load.
        url = "file://" + page.getAbsolutePath();
    }

    @Test
    public void opensTheLocalPageAndThePageCanCloseIt() {
        NetWorkErrorTipActivity from = Robolectric.buildActivity(NetWorkErrorTipActivity.class).setup().get();
        // open starts the screen from the given activity, so that activity's shadow records the
        // intent.
        WebViewActivity.open(from, url);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());

        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView webView = findWebView(activity.findViewById(R.id.rl_parent_web));
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(url, shadow.getLastLoadedUrl());

        // The chrome client's title callback is called directly with the page's title.
        shadow.getWebChromeClient().onReceivedTitle(webView, "Notice");
        assertEquals("Notice", ((TextView) activity.findViewById(R.id.mjt_user_info)).getText().toString());

        ((WebViewActivity.AndroidInterface) shadow.getJavascriptInterface("olym")).activityFinish();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithoutPageHistoryClosesTheScreen() {
        // The activity reads its URL from the "WEB_URL" extra, so an intent built by hand works as
        // well as open().
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("WEB_URL", url);
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();

        // Only one page has been loaded, so there is no history to go back through and ll_back
        // finishes the screen.
        controller.get().findViewById(R.id.ll_back).performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aFailedDownloadOpensNoPreview() throws Exception {
        int port;
        // Binding port 0 picks a free port, and closing the socket frees it again. A request to
        // that port is then refused, so the download fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        Uri link = Uri.parse("http://127.0.0.1:" + port + "/storage/report.txt");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("WEB_URL", url);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = findWebView(activity.findViewById(R.id.rl_parent_web));
        // The client is expected to return true for this link, taking it over instead of letting
        // the WebView load it. The request is a main-frame GET made by a gesture, with no headers.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            @Override public Uri getUrl() { return link; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }));

        // Polls up to 100 times, 100 ms apart (about 10 s). Each pass idles the main looper so the
        // download's callbacks posted there can run, and the loop stops as soon as a toast or a
        // started activity appears.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No activity was started for the failed download.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.load_fail), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Searches depth first and returns the first WebView found, or null when the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
