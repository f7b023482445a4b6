/*
 * Shows three SDK dialogs, for logout, for exiting the game and for an expired login token, and
 * carries out the exit or relaunch they can lead to. Each show method returns early when its
 * dialog is already showing or the current activity is missing or closing, and it builds its
 * dialog on the UI thread. The listener given to setListener decides how confirmations end. With a
 * listener, the result goes to logoutSuccess. Without one, the SDK finishes the activities and
 * kills the process, or it relaunches the app. Flags from MetaInfoManager can also force the exit
 * or choose the restart type.
 */
package com.xl.sdklibrary.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Process;

import com.xl.sdklibrary.Manager.ActivityCoreManager;
import com.xl.sdklibrary.Manager.EventApiManager;
import com.xl.sdklibrary.Manager.MetaInfoManager;
import com.xl.sdklibrary.enums.RestartGameType;
import com.xl.sdklibrary.enums.SdkEventCode;
import com.xl.sdklibrary.listener.ExitGameListener;
import com.xl.sdklibrary.listener.LogOutListener;
import com.xl.sdklibrary.listener.SdkEventListener;
import com.xl.sdklibrary.ui.dialog.ExitGameDialog;
import com.xl.sdklibrary.ui.dialog.LogoutGameDialog;
import com.xl.sdklibrary.ui.dialog.RestartGameDialog;
import com.xl.sdklibrary.utils.ConstantUtils;

public class LogOutBusiness {
    /**
     * volatile lets the unlocked null check in getInstance see a fully built instance.
     */
    private volatile static LogOutBusiness logOutBusiness ;
    private LogoutGameDialog logoutGameDialog ;
    private ExitGameDialog exitGameDialog ;
    private RestartGameDialog restartGameDialog ;
    private SdkEventListener mListener ;


    private LogOutBusiness() {
        logoutGameDialog = null;
        exitGameDialog = null;
        restartGameDialog = null;
        mListener = null ;
    }

    public static LogOutBusiness getInstance() {
        if (logOutBusiness == null) {
            synchronized (LogOutBusiness.class) {
                if (logOutBusiness == null) {
                    logOutBusiness = new LogOutBusiness();
                }
            }
        }
        return logOutBusiness;
    }

    /**
     *显示退出
     */
    public void showLogOutDialog(){
        // Uses the listener from setListener, which may still be null; in that case confirming
        // logout exits the game.
        showLogOutDialog(mListener);
    }
    /**
     * 显示退出弹窗
     */
    public void showLogOutDialog(SdkEventListener listener){
        if(logoutGameDialog != null && logoutGameDialog.isShowing())return;
        Activity activity = ActivityCoreManager.getInstance().getCurrentActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(() -> {
            logoutGameDialog = new LogoutGameDialog(activity, new LogOutListener() {
                @Override
                public void logoutInvoke() {
                    //删除账号缓存记录
                    LoginBusiness.getInstance().logoutDestroy();
                    //执行回调至客户端
                    if(listener == null || MetaInfoManager.getInstance().isExitGame()){
                        // The exit path is taken when no listener exists or when the meta info
                        // asks for exit, even if a listener is set.
                        exitGame();
                    }else{
                        listener.logoutSuccess(SdkEventCode.success.getCode(),"");
                    }
                }

                @Override
                public void cancelInvoke() {

                }
            });
            logoutGameDialog.show();
        });
    }

    /**
     * 退出游戏
     */
    public void showExitDialog(){
        if(exitGameDialog != null && exitGameDialog.isShowing())return;
        Activity activity = ActivityCoreManager.getInstance().getCurrentActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        // The dialog is built on the UI thread because the callback may arrive on another thread;
        // it uses the activity captured before the request, unless that activity has finished or
        // an earlier request's dialog is showing by then.
        EventApiManager.getInstance().getExitActive(dataList -> {
            activity.runOnUiThread(() -> {
                if((exitGameDialog != null && exitGameDialog.isShowing()) || activity.isDestroyed() || activity.isFinishing())return;
                exitGameDialog = new ExitGameDialog(activity,dataList, new ExitGameListener() {
                    @Override
                    public void exitInvoke() {
                        exitGame();
                    }

                    @Override
                    public void cancelInvoke() {

                    }
                });
                exitGameDialog.show();
            });
        });
    }

    /**
     * The stored listener is read when a token dialog's button is pressed, not when the dialog is
     * built, so setting it later still changes that outcome.
     */
    public void setListener(SdkEventListener listener){
        this.mListener = listener ;
    }

    /**
     * 退出游戏
     */
    private void exitGame() {
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity before the process is killed.
        Activity activity = ActivityCoreManager.getInstance().getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finishAffinity();
        }
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    /**
     * 游戏token失效重新启动游戏弹窗
     */
    public void tokenLoseLogic(){
        // No token dialog appears unless ConstantUtils.isLogin is true.
        if(!ConstantUtils.isLogin){
            return;
        }
        if(restartGameDialog != null && restartGameDialog.isShowing()){
            return;
        }

        //未设置监听时，重新登录类型转为退出游戏类型
        int type = MetaInfoManager.getInstance().getRestartGameType();
        // The change is written back to MetaInfoManager before the activity check, so it persists
        // even when no dialog is shown. Example: restartLoginType with no listener becomes
        // exitGameType, and the button then exits the game.
        if(mListener == null && type == RestartGameType.restartLoginType.getType()){
            MetaInfoManager.getInstance().setRestartGameType(RestartGameType.exitGameType.getType());
        }

        Activity activity = ActivityCoreManager.getInstance().getCurrentActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            restartGameDialog = new RestartGameDialog(activity, new LogOutListener() {
                @Override
                public void logoutInvoke() {
                    //token失效
                    if(mListener == null){
                        // Without a listener, only restartGameType relaunches the app; any other
                        // stored type exits the process.
                        if(MetaInfoManager.getInstance().getRestartGameType() == RestartGameType.restartGameType.getType()){
                            restartApp();
                        }else{
                            exitGame();
                        }
                    }else{
                        mListener.logoutSuccess(SdkEventCode.success.getCode(),"");
                    }
                }

                @Override
                public void cancelInvoke() {

                }
            });
            restartGameDialog.show();
        });
    }

    /**
     * 重新启动游戏
     */
    private void restartApp(){
        Activity activity = ActivityCoreManager.getInstance().getCurrentActivity();
        if (activity == null){
            return;
        }
        // The no-argument Handler binds to the looper of the calling thread. After 1000 ms it
        // starts the package's launch activity with FLAG_ACTIVITY_CLEAR_TOP, and it does nothing
        // if the package has no launch intent. The process is not killed here.
        new Handler().postDelayed(() -> {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        }, 1000);
    }
}
