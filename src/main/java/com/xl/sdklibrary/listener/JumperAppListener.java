/*
 * Two-way outcome telling the caller whether a jump happens or not.
 */
package com.xl.sdklibrary.listener;

public interface JumperAppListener {
    void jumper();
    void noJumper();
}
