/*
 * Callback with one no-argument method, fired when the floating element is clicked.
 */
package com.xl.sdklibrary.listener;

public interface FloatClickListener {
    void clickFloat();
}
