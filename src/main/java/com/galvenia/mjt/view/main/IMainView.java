/*
 * Empty interface for the main screen's view; it declares no methods.
 */
package com.galvenia.mjt.view.main;

public interface IMainView {
}
