/*
 * Contract for a view that refreshes its adapter when new data arrives.
 */
package com.galvenia.moduleimui.view.contact.invitecontacts;

public interface IInviteContactsView {
    void updateAdapterAndDatas();
}
