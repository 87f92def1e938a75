/*
 * Declares an empty class with no fields or methods.
 */
package com.galvenia.mjt.push;

public class MyFirebaseMessaging {
}
