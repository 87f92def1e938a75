/*
 * Empty view contract that DownloadRecordActivity implements; it declares no methods.
 */
package com.galvenia.moduleimui.view.message.downloadrecord;

public interface IDownloadRecordView {
}
