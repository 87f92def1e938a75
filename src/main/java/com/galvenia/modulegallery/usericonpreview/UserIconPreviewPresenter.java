/*
 * Presenter for the avatar preview; it only keeps the view that the activity passes in
 * setPresenter.
 */
package com.galvenia.modulegallery.usericonpreview;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class UserIconPreviewPresenter extends BasePresenter {

    private IUserIconPreviewView iUserIconPreviewView;

    public UserIconPreviewPresenter(IUserIconPreviewView view) {
        this.iUserIconPreviewView = view;
    }
}
