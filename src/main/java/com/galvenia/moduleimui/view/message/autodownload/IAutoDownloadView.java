/*
 * Empty view contract the auto-download screen implements so its presenter can hold it.
 */
package com.galvenia.moduleimui.view.message.autodownload;

public interface IAutoDownloadView {
}
