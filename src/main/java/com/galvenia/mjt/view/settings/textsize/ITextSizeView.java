/*
 * Empty view contract that the text-size screen implements and its presenter stores.
 */
package com.galvenia.mjt.view.settings.textsize;

public interface ITextSizeView
{
}
