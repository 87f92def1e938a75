/*
 * Empty interface that AddLocalContactPresenter takes as its view callback.
 */
package com.galvenia.moduleimui.view.contact.addlocalcontacts;

public interface IAddLocalContact {

}
