/*
 * Presenter for the search-details screen that only stores the view passed to its constructor and
 * adds no behavior.
 */
package com.galvenia.moduleimui.view.message.search.searchdetails;

import com.galvenia.librarycommonui.presenter.BasePresenter;

public class SearchDetailsPresenter extends BasePresenter {

    private ISearchDetailsView iSearchDetailsView;

    public SearchDetailsPresenter(ISearchDetailsView iSearchDetailsView){
        this.iSearchDetailsView = iSearchDetailsView;
    }
}
