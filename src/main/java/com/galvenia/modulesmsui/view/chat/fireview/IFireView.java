/*
 * Empty view contract that the burn preview screen implements.
 */
package com.galvenia.modulesmsui.view.chat.fireview;

public interface IFireView {

}
