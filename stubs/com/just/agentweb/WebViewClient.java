// Stand-in for the AgentWeb library (com.just.agentweb), not served from Maven Central:
// the app's WebViewClient base, a plain android.webkit.WebViewClient.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
