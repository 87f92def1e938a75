/*
 * Presenter for the text-size screen that only stores the view it is given.
 */
package com.galvenia.mjt.view.settings.textsize;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class TextSizePresenter
    extends BasePresenter
{
    private ITextSizeView iTextSizeView;

    public TextSizePresenter(ITextSizeView iTextSizeView)
    {
        this.iTextSizeView = iTextSizeView;
    }
}
