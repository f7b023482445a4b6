/*
 * Writes debug-only logcat messages tagged "[com.xl.sdklibrary]" and prefixed with the caller's
 * method, file and line. Each public level method captures the current stack, picks the frame of
 * its direct caller, and formats the result through buildLogInfo and createLog. Nothing is logged
 * until setIsDebug(true) is called.
 */
package com.xl.sdklibrary.utils;

import android.util.Log;

public class LogUtils {
    /**
     * Off by default. When false, the stack capture is skipped too, so disabled logging costs only
     * this flag check.
     */
    private static boolean mIsDebug = false;

    private LogUtils() {
    }

    public static void setIsDebug(boolean isDebug) {
        mIsDebug = isDebug;
    }

    public static void e(String message) {
        if (mIsDebug) {
            // The Throwable is created here, inside the level method, so frame 0 is this method
            // and frame 1 is whoever called it.
            LogInfo info = buildLogInfo(message, new Throwable().getStackTrace());
            Log.e(info.getTag(), info.getLog());
        }
    }

    public static void d(String message) {
        if (mIsDebug) {
            LogInfo info = buildLogInfo(message, new Throwable().getStackTrace());
            Log.d(info.getTag(), info.getLog());
        }
    }

    public static void i(String message) {
        if (mIsDebug) {
            LogInfo info = buildLogInfo(message, new Throwable().getStackTrace());
            Log.i(info.getTag(), info.getLog());
        }
    }

    public static void w(String message) {
        if (mIsDebug) {
            LogInfo info = buildLogInfo(message, new Throwable().getStackTrace());
            Log.w(info.getTag(), info.getLog());
        }
    }

    private static LogInfo buildLogInfo(String message, StackTraceElement[] traceElements) {
        StackInfo stackInfo = getStackInfo(traceElements);
        String log = createLog(message, stackInfo);
        return new LogInfo(stackInfo.buildTag("com.xl.sdklibrary"), log);
    }

    private static String createLog(String log, StackInfo info) {
        // Produces text such as "onCreate(MainActivity.java:42) message".
        return info.methodName + "(" + info.fileName + ":" + info.lineNumber + ")" + " " + log;
    }

    /**
     * Index 1 holds only because each level method builds the Throwable itself. If e/d/i/w were
     * wrapped in another helper, the logged location would point at that helper instead of the
     * real caller.
     */
    private static StackInfo getStackInfo(StackTraceElement[] elements) {
        // 当前类最初始调用的堆栈行数
        final int baseHierarchy = 1;

        String className = elements[baseHierarchy].getClassName();
        String fileName = elements[baseHierarchy].getFileName();
        String methodName = elements[baseHierarchy].getMethodName();
        int lineNumber = elements[baseHierarchy].getLineNumber();
        return new StackInfo(className, fileName, methodName, lineNumber);
    }

    private static class LogInfo {
        private final String tag;
        private final String log;

        public LogInfo(String tag, String log) {
            this.tag = tag;
            this.log = log;
        }

        public String getTag() {
            return tag;
        }

        public String getLog() {
            return log;
        }
    }

    private static class StackInfo {
        final String className;
        final String fileName;
        final String methodName;
        final int lineNumber;

        public StackInfo(String className, String fileName, String methodName, int lineNumber) {
            this.className = className;
            this.fileName = fileName;
            this.methodName = methodName;
            this.lineNumber = lineNumber;
        }

        protected String buildTag(String businessName) {
            return "[" + businessName + "]";
        }
    }


}
