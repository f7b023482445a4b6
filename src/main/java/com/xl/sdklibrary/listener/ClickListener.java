/*
 * Callback with one no-argument method, invoked on a click.
 */
package com.xl.sdklibrary.listener;

public interface ClickListener {
    void onClick();
}
