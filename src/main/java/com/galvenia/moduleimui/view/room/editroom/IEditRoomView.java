/*
 * View contract for the edit screen; it declares no methods.
 */
package com.galvenia.moduleimui.view.room.editroom;

public interface IEditRoomView {
}
