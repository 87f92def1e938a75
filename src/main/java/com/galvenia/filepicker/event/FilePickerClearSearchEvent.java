/*
 * Field-less event object; only its type carries meaning to subscribers.
 */
package com.galvenia.filepicker.event;

public class FilePickerClearSearchEvent {
    public FilePickerClearSearchEvent() {

    }
}
