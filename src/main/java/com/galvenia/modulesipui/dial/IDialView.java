/*
 * Lets the dial presenter hand a number back to its screen to call.
 */
package com.galvenia.modulesipui.dial;

public interface IDialView {

    void call(String number);
}
