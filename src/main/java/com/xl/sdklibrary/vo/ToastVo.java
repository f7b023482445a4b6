/*
 * Describes a toast: its message, the name of an icon drawable (empty by default), and a flag
 * marking it as a payment toast.
 */
package com.xl.sdklibrary.vo;

public class ToastVo {
    private String message = "";
    private String iconDrawableName = "";
    private boolean isPayToast = false;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getIconDrawableName() {
        return iconDrawableName;
    }

    public void setIconDrawableName(String iconDrawableName) {
        this.iconDrawableName = iconDrawableName;
    }

    public boolean isPayToast() {
        return isPayToast;
    }

    /**
     * The boolean field is named isPayToast, and its accessor pair is isPayToast() and
     * setPayToast().
     */
    public void setPayToast(boolean payToast) {
        isPayToast = payToast;
    }
}
