/*
 * Plain mutable holder for a file path and an optional Base64 thumbnail, the values ImageLoader
 * reads through IPicture; the no-arg constructor leaves both null, which ImageLoader treats as no
 * thumbnail.
 */
package com.galvenia.modulegallery.glide;

/**
 * <p>
 * 图片pojo
 */
public class Picture implements IPicture {
    private String fileName;
    private String thumbnail;

    public Picture() {
    }

    public Picture(String fileName, String thumbnail) {
        this.fileName = fileName;
        this.thumbnail = thumbnail;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
