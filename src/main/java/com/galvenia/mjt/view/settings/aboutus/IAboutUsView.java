/*
 * Marker contract for the about screen view; it declares no methods.
 */
package com.galvenia.mjt.view.settings.aboutus;

public interface IAboutUsView {
}
