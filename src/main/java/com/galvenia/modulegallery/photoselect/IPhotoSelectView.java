/*
 * Declares the two callbacks the photo selection screen offers its presenter.
 */
package com.galvenia.modulegallery.photoselect;

public interface IPhotoSelectView {
    public void updateCurrentSelected(int size);

    public void encryDecryDone();
}
