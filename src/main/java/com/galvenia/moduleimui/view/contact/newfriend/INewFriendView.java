/*
 * View callbacks that let the new-friend presenter refresh the list and open the greeting or reply
 * input dialogs.
 */
package com.galvenia.moduleimui.view.contact.newfriend;

import com.galvenia.moduledatabase.databean.NewFriendMessage;

public interface INewFriendView  {

    void updateAdapter();

    void showSayHelloDialog(NewFriendMessage newFriendMessage);

    void showFeedbackDialog(NewFriendMessage newFriendMessage);
}
