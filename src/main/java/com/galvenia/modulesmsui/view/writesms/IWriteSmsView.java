package com.galvenia.modulesmsui.view.writesms;

/**
 * Declares no methods, so the view gets no presenter callbacks through it.
 */
public interface IWriteSmsView {

}
