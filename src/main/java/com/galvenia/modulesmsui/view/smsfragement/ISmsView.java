/*
 * Callback the presenter uses to tell its view that list data changed.
 */
package com.galvenia.modulesmsui.view.smsfragement;

public interface ISmsView {

    void updateApdater();

}
