/*
 * Checked exception with a fixed message saying the report is routine.
 */
package com.xl.sdklibrary.exception;

public class NormalReportException extends Exception {
    public NormalReportException() {
        super("This is a normal report exception, please ignore it.");
    }

}
