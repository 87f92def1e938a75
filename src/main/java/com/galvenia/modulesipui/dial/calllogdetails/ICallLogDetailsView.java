/*
 * Empty type that the call log details activity implements for its presenter.
 */
package com.galvenia.modulesipui.dial.calllogdetails;

public interface ICallLogDetailsView {

}
