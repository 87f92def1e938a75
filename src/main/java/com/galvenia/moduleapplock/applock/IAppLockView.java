/*
 * View contract for the app lock, declaring no methods.
 */
package com.galvenia.moduleapplock.applock;

public interface IAppLockView {
}
