/*
 * Declares an empty view interface with no methods to implement.
 */
package com.galvenia.moduleimui.view.contact.company;

public interface ICompanyListView {

}
