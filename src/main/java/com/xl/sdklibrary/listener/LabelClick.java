/*
 * Callback with one no-argument method, fired when a label is clicked.
 */
package com.xl.sdklibrary.listener;

public interface LabelClick {
    void click();
}
