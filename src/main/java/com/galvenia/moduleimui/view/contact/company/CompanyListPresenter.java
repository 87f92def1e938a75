/*
 * Presenter for the company list screen; it stores the view it is given and adds no behaviour.
 */
package com.galvenia.moduleimui.view.contact.company;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class CompanyListPresenter extends BasePresenter {
    private ICompanyListView iCompanyListView;

    public CompanyListPresenter(ICompanyListView iCompanyListView){
        this.iCompanyListView = iCompanyListView;
    }
}
