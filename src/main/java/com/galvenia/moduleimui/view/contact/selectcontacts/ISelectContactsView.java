/*
 * Callback the presenter uses to ask the contact list to refresh.
 */
package com.galvenia.moduleimui.view.contact.selectcontacts;

public interface ISelectContactsView {
    void updateAdapter();
}
