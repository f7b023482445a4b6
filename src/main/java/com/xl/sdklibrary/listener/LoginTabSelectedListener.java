/*
 * Receives the index of the login tab that was selected.
 */
package com.xl.sdklibrary.listener;

public interface LoginTabSelectedListener {
    void selectedTab(int postion);
}
