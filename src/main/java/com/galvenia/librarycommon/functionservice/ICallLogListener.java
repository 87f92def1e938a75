/*
 * Receives a list of call items each time a call log change is reported.
 */
package com.galvenia.librarycommon.functionservice;

import com.galvenia.libraryeventbus.bean.CallItem;

import java.util.ArrayList;

public interface ICallLogListener {
    void onCallLogChange(ArrayList<CallItem> arrayList);
}
