/*
 * Receives the remaining count that CountDownHelper passes after every one-second tick.
 */
package com.xl.sdklibrary.listener;

public interface CountDownListener {
    void countDown(long time);
}
