/*
 * Callback the presenter calls after the contact list changes.
 */
package com.galvenia.moduleimui.view.contact;

public interface IContactsView {
    void updateAdapter();
}
