/*
 * Receives the index of the home tab that was selected.
 */
package com.xl.sdklibrary.listener;

public interface HomeTabSelectedListener {
    void selected(int position);
}
