/*
 * Callback returning a value, signalling completion or reporting progress.
 */
package com.xl.sdklibrary.ui.view.web;

public interface CompletionHandler<T> {
    /**
     * @param retValue 返回值
     */
    void complete(T retValue);

    void complete();

    void setProgressData(T progress);

}
