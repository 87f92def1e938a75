/*
 * Receives update-check results: a list of items with the current version and URL, an error
 * message, or notice that no update exists. Items are typed as Object.
 */
package com.galvenia.librarycommon.functionservice;

import java.util.List;

public interface IUpdateAppInterface {
    void onSuccess(List<Object> updateAppItems, String currentVersion, String url);

    void onFailed(String errorMessage);

    void onNoUpdate();
}
