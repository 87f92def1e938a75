/*
 * Stops voice playback by calling stopBase64Amr in the chat WebView. It is posted to the UI thread
 * by stopPlayAudio.
 */
package com.galvenia.moduleimui.view.message.chat;

class StopAmrRunnable implements Runnable {
  final MessageEventHandler handler;
  
  StopAmrRunnable(MessageEventHandler paramMessageEventHandler) {
    this.handler = paramMessageEventHandler;
  }
  
  public void run() {
    this.handler.chatActivity.webView.loadUrl("javascript:stopBase64Amr()");
  }
}
