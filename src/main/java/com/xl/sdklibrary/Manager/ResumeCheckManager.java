/*
 * On resume, runs the jump-dialog check and then the web-loading order check, and the second of
 * these may start a seven-second payment timeout. Both go through their managers' shared
 * instances.
 */
package com.xl.sdklibrary.Manager;

/**
 * 描述:
 * 恢复时检查管理者
 */
public class ResumeCheckManager {
    private static volatile ResumeCheckManager checkManager;

    public static ResumeCheckManager getInstance() {
        if (checkManager == null) {
            synchronized (ResumeCheckManager.class) {
                if (checkManager == null) {
                    checkManager = new ResumeCheckManager();
                }
            }
        }

        return checkManager;
    }

    private ResumeCheckManager() {

    }

    public void resume() {
        JumperManager.getInstance().checkShowDialog();

        WebLoadingManager.getInstance().checkOrderId();
    }
}
