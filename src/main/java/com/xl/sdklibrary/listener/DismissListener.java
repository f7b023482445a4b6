/*
 * Callback with one no-argument method for dismissing a dialog.
 */
package com.xl.sdklibrary.listener;

public interface DismissListener {
    void dismissDialog();
}
