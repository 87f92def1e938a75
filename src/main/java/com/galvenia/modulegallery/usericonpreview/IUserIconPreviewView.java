/*
 * Empty view contract that the activity implements, so the presenter can hold it.
 */
package com.galvenia.modulegallery.usericonpreview;

public interface IUserIconPreviewView {

}
