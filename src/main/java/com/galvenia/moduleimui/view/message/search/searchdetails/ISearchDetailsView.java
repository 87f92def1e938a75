/*
 * Empty view contract that SearchDetailsActivity implements and SearchDetailsPresenter holds.
 */
package com.galvenia.moduleimui.view.message.search.searchdetails;

public interface ISearchDetailsView {
}
