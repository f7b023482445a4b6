/*
 * Callback with one no-argument method asking for the web dialog to close.
 */
package com.xl.sdklibrary.listener;

public interface CloseWebDialogListener {
    void closeWebDialog();
}
