package com.galvenia.libraryeventbus.bean;

/**
 * Holds a sound's title, URI and selection flag for a chooser list. Two entries count as the same
 * sound when their URIs match, whatever their titles or selection.
 */
public class SoundBean {
    private String title;
    private String uri;
    /**
     * Both the no-argument and the two-argument constructors leave this false.
     */
    private boolean isSelected = false;

    public SoundBean() {
    }

    public SoundBean(String title, String uri) {
        this.title = title;
        this.uri = uri;
    }

    public SoundBean(String title, String uri, boolean isSelected) {
        this.title = title;
        this.uri = uri;
        this.isSelected = isSelected;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Compares only the URIs, so "Bell" and "Chime" with one URI match. The argument and its URI
     * must be non-null, or a NullPointerException follows.
     */
    public boolean isSame(SoundBean soundBean) {
        if (soundBean.getUri().equals(uri)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "SoundBean{" +
                "title='" + title + '\'' +
                ", uri='" + uri + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
