/*
 * Empty view contract that the gesture activity implements and the presenter holds.
 */
package com.galvenia.moduleapplock.gesture;

public interface IGestureView {
}
