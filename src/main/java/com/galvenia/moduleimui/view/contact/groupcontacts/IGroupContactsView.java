/*
 * Lets the presenter tell its view to redraw the room list.
 */
package com.galvenia.moduleimui.view.contact.groupcontacts;

public interface IGroupContactsView {
    void updateAdapter();
}
