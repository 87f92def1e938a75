/*
 * Callbacks a contact search view implements: list refresh, a per-friend encry/decode result, and
 * a friend selection.
 */
package com.galvenia.moduleimui.view.contact.search;

import com.galvenia.moduledatabase.databean.Friend;

import java.util.ArrayList;

public interface ISearchView {
    void updateAdapter();
    void encryOrDecodeDone(Friend friend);

    void select(ArrayList<Friend> friends);
}
