/*
 * Generic no-argument callback for moving on to the next step.
 */
package com.xl.sdklibrary.listener;

public interface NextInvokeListener {
    void invokeNext();
}
