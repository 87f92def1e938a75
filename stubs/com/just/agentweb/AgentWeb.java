// Stand-in for the AgentWeb library (com.just.agentweb), not served from Maven Central: a real
// android.webkit.WebView (JavaScript enabled) added to the given parent, with an optional thin
// progress bar, JS interface / JS call helpers, back navigation and lifecycle forwarding.
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps one WebView that AgentBuilder.createAgentWeb() creates, configures, attaches and gives its
 * clients, all in that one call. The holder, JS-call and lifecycle helpers each keep that same
 * view, so they act on the page that go() loads.
 */
public class AgentWeb {
    private final WebView webView;
    private final JsInterfaceHolder jsInterfaceHolder;
    private final JsAccessEntrace jsAccessEntrace;
    private final WebLifeCycle webLifeCycle;

    private AgentWeb(WebView webView) {
        this.webView = webView;
        this.jsInterfaceHolder = new JsInterfaceHolder(webView);
        this.jsAccessEntrace = new JsAccessEntrace(webView);
        this.webLifeCycle = new WebLifeCycle(webView);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public WebView getWebView() {
        return webView;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return jsInterfaceHolder;
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return jsAccessEntrace;
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    /** Goes back in the page history; false when there is nothing to go back to. */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private boolean indicator;
        private android.webkit.WebChromeClient webChromeClient;
        private android.webkit.WebViewClient webViewClient;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public AgentBuilder useDefaultIndicator() {
            this.indicator = true;
            return this;
        }

        public AgentBuilder setWebChromeClient(android.webkit.WebChromeClient client) {
            this.webChromeClient = client;
            return this;
        }

        public AgentBuilder setWebViewClient(android.webkit.WebViewClient client) {
            this.webViewClient = client;
            return this;
        }

        @SuppressLint("SetJavaScriptEnabled")
        public PreAgentWeb createAgentWeb() {
            if (parent == null) {
                throw new NullPointerException("ViewGroup is null, please check your parameters");
            }
            WebView webView = new WebView(activity);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setAllowFileAccess(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            FrameLayout container = new FrameLayout(activity);
            container.addView(webView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ProgressBar bar = null;
            if (indicator) {
                bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                bar.setMax(100);
                bar.setVisibility(View.GONE);
                int height = Math.max(1, (int) (3 * activity.getResources().getDisplayMetrics().density));
                container.addView(bar, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
            }
            if (layoutParams != null) {
                parent.addView(container, layoutParams);
            } else {
                parent.addView(container);
            }

            android.webkit.WebChromeClient chrome = webChromeClient != null ? webChromeClient : new WebChromeClient();
            if (chrome instanceof WebChromeClient) {
                ((WebChromeClient) chrome).indicator = bar;
            }
            webView.setWebChromeClient(chrome);
            webView.setWebViewClient(webViewClient != null ? webViewClient : new WebViewClient());
            return new PreAgentWeb(new AgentWeb(webView));
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /**
         * Does nothing in this stub, because createAgentWeb() has already applied every setting.
         * In AgentWeb this step runs the setup, and go() calls it if it has not run yet.
         */
        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            if (url != null && !url.isEmpty()) {
                agentWeb.webView.loadUrl(url);
            }
            return agentWeb;
        }

        public AgentWeb get() {
            return agentWeb;
        }
    }

    public static class JsInterfaceHolder {
        private final WebView webView;

        JsInterfaceHolder(WebView webView) {
            this.webView = webView;
        }

        /** Exposes obj to page JavaScript as window[name] (from the next page load on). */
        @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
        public JsInterfaceHolder addJavaObject(String name, Object obj) {
            webView.addJavascriptInterface(obj, name);
            return this;
        }
    }

    public static class JsAccessEntrace {
        private final WebView webView;

        JsAccessEntrace(WebView webView) {
            this.webView = webView;
        }

        public void quickCallJs(String method) {
            quickCallJs(method, (ValueCallback<String>) null);
        }

        public void quickCallJs(String method, String... params) {
            quickCallJs(method, null, params);
        }

        /** Calls the page function method('p1','p2',...) with the params as JS strings. */
        public void quickCallJs(String method, ValueCallback<String> callback, String... params) {
            StringBuilder js = new StringBuilder(method).append('(');
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    if (i > 0) {
                        js.append(',');
                    }
                    js.append('\'').append(escape(params[i])).append('\'');
                }
            }
            js.append(')');
            callJs(js.toString(), callback);
        }

        public void callJs(String js, ValueCallback<String> callback) {
            Runnable run = () -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(js, callback);
                } else {
                    webView.loadUrl("javascript:" + js);
                }
            };
            if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
                run.run();
            } else {
                webView.post(run);
            }
        }

        private static String escape(String s) {
            if (s == null) {
                return "";
            }
            return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
        }
    }

    public static class WebLifeCycle {
        private final WebView webView;

        WebLifeCycle(WebView webView) {
            this.webView = webView;
        }

        public void onResume() {
            webView.onResume();
            webView.resumeTimers();
        }

        /**
         * Unlike AgentWeb's lifecycle, which also calls pauseTimers() here, this stub only pauses
         * the view. onResume() still calls resumeTimers().
         */
        public void onPause() {
            webView.onPause();
        }

        public void onDestroy() {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
