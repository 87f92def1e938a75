/*
 * Empty view contract that the reset-password screen implements and its presenter stores.
 */
package com.galvenia.mjt.view.settings.security;

interface IResetPasswdView {

}
