/*
 * Real-name check result, with each outcome carrying a code and a message.
 */
package com.xl.sdklibrary.listener;

public interface RealNameListener {
    void realNameSuccess(int code,String msg);
    void realFail(int code,String msg);
}
