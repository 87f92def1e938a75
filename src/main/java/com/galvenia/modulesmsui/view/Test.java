/*
 * Declares an empty public class with no fields or methods.
 */
package com.galvenia.modulesmsui.view;

public class Test {
}
