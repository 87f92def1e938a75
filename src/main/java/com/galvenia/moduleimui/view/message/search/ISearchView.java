/*
 * Empty view contract that SearchActivity implements; it declares no methods.
 */
package com.galvenia.moduleimui.view.message.search;

public interface ISearchView {

}
