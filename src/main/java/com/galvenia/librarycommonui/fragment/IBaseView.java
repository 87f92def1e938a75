/*
 * Declares argument handling, a layout id and setup and teardown hooks.
 */
package com.galvenia.librarycommonui.fragment;

public interface IBaseView {
    void handleArguments();

    int getContentViewID();

    void init();

    void destroy();
}
