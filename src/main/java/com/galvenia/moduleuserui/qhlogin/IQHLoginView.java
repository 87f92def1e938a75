/*
 * Empty view contract: QHLoginPresenter accepts one but calls nothing on it.
 */
package com.galvenia.moduleuserui.qhlogin;

public interface IQHLoginView {

}
