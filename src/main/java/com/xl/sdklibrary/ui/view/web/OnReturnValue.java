/*
 * Callback that receives a single return value of type T.
 */
package com.xl.sdklibrary.ui.view.web;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
