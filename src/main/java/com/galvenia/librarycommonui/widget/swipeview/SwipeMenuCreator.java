/*
 * Callback contract that fills a given SwipeMenu with its items.
 */
package com.galvenia.librarycommonui.widget.swipeview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
