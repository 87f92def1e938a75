/*
 * Callbacks the presenter uses to refresh the contact list and report progress.
 */
package com.galvenia.moduleimui.view.contact.encryptcontacts;

public interface IEncryptContactsView {

    void updateAdapter();

    void updateAdapterAndDatas();

    void encryOrDecodeDone();

    void showLoading();
}
