/*
 * Declares the app-side hook that receives a phone number through pushToken.
 */
package com.galvenia.librarycommon.functionservice;

public interface IAppFunctionService {
    void pushToken(String phoneNumber);
}
