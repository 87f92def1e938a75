package com.galvenia.modulegallery.glide;

/**
 * <p>
 * 图片接口
 */
public interface IPicture {
    /**
     * 获取图片路径
     */
    String getFileName();

    /**
     * 图片缩略图
     */
    String getThumbnail();
}
