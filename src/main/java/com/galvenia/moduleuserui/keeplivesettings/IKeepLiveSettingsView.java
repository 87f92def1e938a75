/*
 * Declares no methods, so implementers take on no obligations through it.
 */
package com.galvenia.moduleuserui.keeplivesettings;

public interface IKeepLiveSettingsView {

}
