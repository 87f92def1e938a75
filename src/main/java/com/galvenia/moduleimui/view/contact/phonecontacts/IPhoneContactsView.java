/*
 * Callbacks a phone-contacts view implements to refresh its list or report data and network
 * errors.
 */
package com.galvenia.moduleimui.view.contact.phonecontacts;

public interface IPhoneContactsView {
    void updateAdapterAndDatas();

    void updateAdapter();

    void updateDatasError();

    void networkError();

}
