/*
 * Thin wrapper that posts a folder list update event through EventBusUtil.
 */
package com.galvenia.modulegallery.event;

import com.galvenia.libraryeventbus.EventBusUtil;

/**
 * <p>
 * 文件夹信息列表更新
 */
public class UpdatePhotoFolderInfoEvent {

    public static void post(UpdatePhotoFolderInfoEvent event) {
        EventBusUtil.post(event);
    }
}
