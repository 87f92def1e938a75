/*
 * Empty class that declares no fields, constructors or methods.
 */
package com.galvenia.moduleimui.view.room;

public class Test {
}
