/*
 * Plays a base64 voice clip by calling playAmrToWav inside the chat activity's WebView. The
 * argument is escaped first.
 */
package com.galvenia.moduleimui.view.message.chat;

class PlayAmrRunnable implements Runnable {
  final MessageEventHandler handler;
  final String base64;
  
  PlayAmrRunnable(MessageEventHandler paramMessageEventHandler, String paramString) {
    this.handler = paramMessageEventHandler;
    this.base64 = paramString;
  }
  
  public void run() {
    this.handler.chatActivity.webView.loadUrl("javascript:playAmrToWav('" + escapeJsString(base64) + "')");
  }

  private static String escapeJsString(String value) {
    if (value == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
          || c == '+' || c == '/' || c == '=') {
        sb.append(c);
      } else {
        sb.append(String.format("\\u%04x", (int) c));
      }
    }
    return sb.toString();
  }
}
