/*
 * Drives the SDK login flow from one shared instance. startLogin checks for a current activity and
 * an app id, then refreshes the web links on the UI thread. After that it clears the previous
 * session and chooses between three dialogs: a history-account dialog, a quick-login dialog (when
 * a given package is installed) or the normal login dialog. Every dialog reports through one
 * cached LoginListener, which saves the user, runs post-login setup and either reports success or
 * sends the user to a real-name dialog first. logoutDestroy drops that listener and tears down pay
 * and float state, so the next login binds a fresh listener to the new activity and caller.
 */
package com.xl.sdklibrary.business;

import android.app.Activity;

import com.tencent.bugly.crashreport.CrashReport;
import com.xl.sdklibrary.Manager.ActivityCoreManager;
import com.xl.sdklibrary.Manager.AppCoreManger;
import com.xl.sdklibrary.Manager.BusinessManager;
import com.xl.sdklibrary.Manager.DialogManager;
import com.xl.sdklibrary.Manager.EventApiManager;
import com.xl.sdklibrary.Manager.FloatViewManager;
import com.xl.sdklibrary.Manager.HeartBeatManager;
import com.xl.sdklibrary.Manager.MetaInfoManager;
import com.xl.sdklibrary.enums.SdkEventCode;
import com.xl.sdklibrary.listener.LoginListener;
import com.xl.sdklibrary.listener.RealNameListener;
import com.xl.sdklibrary.listener.SdkEventListener;
import com.xl.sdklibrary.listener.UserInfoListener;
import com.xl.sdklibrary.report.EventTrackRequest;
import com.xl.sdklibrary.ui.dialog.AntiDialog;
import com.xl.sdklibrary.ui.dialog.FullScreenWebDialog;
import com.xl.sdklibrary.ui.dialog.HistoryLoginDialog;
import com.xl.sdklibrary.ui.dialog.ImageDialog;
import com.xl.sdklibrary.ui.dialog.LoginDialog;
import com.xl.sdklibrary.ui.dialog.QuickLogin;
import com.xl.sdklibrary.ui.dialog.TextDialog;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.LogUtils;
import com.xl.sdklibrary.utils.PackageCheckUtils;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.SpUtils;
import com.xl.sdklibrary.utils.StringUtils;
import com.xl.sdklibrary.utils.ToastUtils;
import com.xl.sdklibrary.utils.UserInfoJsonUtils;
import com.xl.sdklibrary.vo.AutoLinkVo;
import com.xl.sdklibrary.vo.AutoVo;
import com.xl.sdklibrary.vo.UserDetailVo;
import com.xl.sdklibrary.vo.UserVo;
import com.xl.sdklibrary.vo.VoucherLinkVo;
import com.xl.sdklibrary.vo.WebLinkVo;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoginBusiness {

    /**
     * Created lazily by getInstance, with double-checked locking on the class object.
     */
    private static LoginBusiness loginBusiness;
    /**
     * Each dialog field keeps the last dialog of its kind. The isShowing checks use it to avoid
     * stacking a second copy, and dismissLoginDialog closes all four.
     */
    private volatile LoginDialog loginDialog = null;
    private volatile HistoryLoginDialog historyLoginDialog = null;
    private volatile QuickLogin quickLogin = null;
    private volatile AntiDialog antiDialog = null;
    /**
     * Callback shared by every login dialog. getLoginListener builds it once per session and
     * logoutDestroy clears it, so it holds the activity and SdkEventListener from the first call
     * after a logout.
     */
    private volatile LoginListener loginListener = null;

    /**
     * Assigned on the UI thread by lazyInitFullWebDialog after login. showAutoDialog queues it for
     * the coupon pop-up only when it is non-null.
     */
    private volatile FullScreenWebDialog fullScreenWebDialog = null;

    private LoginBusiness() {
    }

    /**
     * The second null test inside the lock stops two threads that both saw null from each building
     * an instance.
     */
    public static LoginBusiness getInstance() {
        if (loginBusiness == null) {
            synchronized (LoginBusiness.class) {
                if (loginBusiness == null) {
                    loginBusiness = new LoginBusiness();
                }
            }
        }
        return loginBusiness;
    }

    /**
     * A missing activity reports activityIsNull, and a missing app id shows a toast and reports
     * loginFail. Otherwise getWebUrl is started on the UI thread and its callback runs checkLogin,
     * so the links are requested before any dialog appears.
     */
    public void startLogin(SdkEventListener listener) {
        Activity currentActivity = ActivityCoreManager.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            // checkListener returns false for a null listener and shows a tip toast instead.
            if (checkListener(listener)) {
                listener.loginFail(SdkEventCode.activityIsNull.getCode(), "");
            }
            return;
        }
        if (StringUtils.stringIsEmpty(MetaInfoManager.getInstance().getAppId())) {
            ToastUtils.showCustomToast(currentActivity, ResourceUtils.getInstance().getString("xl_sdk_please_init_sdk"));
            if (listener != null) {
                listener.loginFail(SdkEventCode.loginFail.getCode(), "");
            }
            return;
        }
        currentActivity.runOnUiThread(() -> {
            EventApiManager.getInstance().getWebUrl(() -> {
                checkLogin(currentActivity, listener);
            });
        });

    }

    /**
     * logoutDestroy runs first so a repeated login drops the previous cached listener and pay and
     * float state. A stored user with a non-empty token goes to historyLogin. No user, an empty
     * token or an exception falls back to checkAppLogin.
     */
    private void checkLogin(Activity activity, SdkEventListener listener) {
        logoutDestroy();
        //是否有历史登录记录 有登录记录是否要展示历史登录弹窗，没有展示登录弹窗
        UserVo userVo = UserInfoJsonUtils.getInstance().getHistoryUserVo();
        if (userVo == null) {
            checkAppLogin(activity, listener);
        } else {
            try {
                String token = userVo.getToken();
                if (StringUtils.stringNotEmpty(token)) {
                    //如果失败，再走登录弹窗
                    historyLogin(activity, userVo, listener);
                } else {
                    checkAppLogin(activity, listener);
                }
            } catch (Exception e) {
                LogUtils.e("error = " + e.getMessage());
                checkAppLogin(activity, listener);
            }
        }
    }

    /**
     * Quick login is chosen when the package named by ConstantUtils.boxAppName is installed, and
     * it gets the same cached listener as the other dialogs.
     */
    private void checkAppLogin(Activity activity, SdkEventListener listener) {
        //判断是否安装包，安装包走快捷登录,
        if (PackageCheckUtils.getInstance().checkApkInstanceNoPermission(ConstantUtils.boxAppName)) {
            jumperQuickLogin(getLoginListener(activity, listener));
        } else {
            normalLogin(activity, listener);
        }
    }

    /**
     * Does nothing while a history dialog is showing. Otherwise it fetches the user's details with
     * the stored token. On success the history dialog shows them; on failure the normal login
     * dialog is opened.
     */
    private void historyLogin(final Activity activity, final UserVo userVo, SdkEventListener listener) {
        if (historyLoginDialog != null && historyLoginDialog.isShowing()) {
            return;
        }
        EventApiManager.getInstance().getUserInfo(userVo, new UserInfoListener() {
            @Override
            public void successInvoke(UserDetailVo userDetailVo) {
                historyLoginDialog = new HistoryLoginDialog(activity, userDetailVo, userVo.getToken(), getLoginListener(activity, listener));
                if (historyLoginDialog != null) {
                    historyLoginDialog.show();
                }
            }

            @Override
            public void failInvoke() {
                normalLogin(activity, listener);
            }
        });
    }

    /**
     * Every login-related dialog is dismissed first, so only the new LoginDialog stays on screen.
     */
    private void normalLogin(Activity activity, SdkEventListener listener) {
        if (loginDialog != null && loginDialog.isShowing()) {
            return;
        }
        dismissLoginDialog();
        loginDialog = new LoginDialog(activity, getLoginListener(activity, listener));
        if (loginDialog != null) {
            loginDialog.show();
        }
    }

    /**
     * Returns the cached listener when one exists. Its activity and listener are therefore those
     * of the first call since the last logoutDestroy, and later arguments are ignored until then.
     */
    private LoginListener getLoginListener(Activity activity, SdkEventListener listener) {
        if (loginListener != null) {
            return loginListener;
        }
        loginListener = new LoginListener() {
            @Override
            public void loginSuccess(UserVo userVo, String extra) {
                // A non-null user is marked logged in, saved and set up by loginSuccessInit before
                // the verification check.
                if (userVo != null) {
                    ConstantUtils.isLogin = true;
                    UserInfoJsonUtils.getInstance().saveLoginInfo(userVo);
                    loginSuccessInit(listener);
                    // Only idcard_verify equal to 1 counts as verified. For example, 0 or 2 opens
                    // the real-name dialog, and the caller hears of success only after
                    // realNameSuccess.
                    boolean realFlag = userVo.getIdcard_verify() == 1 ? true : false;
                    if (realFlag) {
                        //成功回调
                        if (checkListener(listener)) {
                            // The dialogs close before the caller gets loginSuccess. The float
                            // view and the red-point and pop-up requests follow.
                            dismissLoginDialog();
                            listener.loginSuccess(userVo.getToken(), userVo.getLogin_uid());
                            //显示悬浮窗
                            BusinessManager.getInstance().showFloatView(activity);
                            getRedPointTips(userVo.getToken());
                        }
                    } else {
                        //去实名弹窗
                        userAnti(activity, userVo.getToken(), userVo.getLogin_uid(), listener);
                    }
                } else {
                    //登录失败
                    if (checkListener(listener)) {
                        listener.loginFail(SdkEventCode.loginFail.getCode(), "userVo为null");
                    }
                }
                // This click event is reported whether the user was null or not.
                EventTrackRequest.reportLoginPageClickEvent("其他登录方式弹窗", "进入游戏");
            }

            @Override
            public void loginFail(int code, String message) {
                // Clears the saved login and forwards the code. Any code other than loginCancel
                // reopens the normal login dialog and toasts the message, so a cancel ends the
                // flow without reopening anything.
                ConstantUtils.isLogin = false;
                UserInfoJsonUtils.getInstance().clearLoginInfo();
                if (checkListener(listener)) {
                    listener.loginFail(code, message);
                }
                if (code != SdkEventCode.loginCancel.getCode()) {
                    normalLogin(activity, listener);
                    ToastUtils.showCustomToast(activity, message);
                }
                LogUtils.e(message);
            }

            @Override
            public void sdkNormalLogin() {
                normalLogin(activity, listener);
            }
        };
        return loginListener;
    }

    /**
     * Only dismisses; the fields keep their references, and a later isShowing check on them is
     * false, which allows a new dialog.
     */
    private void dismissLoginDialog() {
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
        if (quickLogin != null) {
            quickLogin.dismiss();
        }
        if (historyLoginDialog != null) {
            historyLoginDialog.dismiss();
        }
        if (antiDialog != null) {
            antiDialog.dismiss();
        }
    }

    /**
     * Does nothing while a real-name dialog is showing. Success reports the token and uid captured
     * here, while failure only shows a toast and leaves the dialog open.
     */
    private void userAnti(Activity activity, final String token, final String loginUid, SdkEventListener listener) {
        if (antiDialog != null && antiDialog.isShowing()) {
            return;
        }
        antiDialog = new AntiDialog(activity, token, new RealNameListener() {
            @Override
            public void realNameSuccess(int code, String message) {
                if (checkListener(listener)) {
                    listener.loginSuccess(token, loginUid);
                    //显示悬浮窗
                    BusinessManager.getInstance().showFloatView(activity);
                    dismissLoginDialog();
                    getRedPointTips(token);
                }
                // The verify click is reported even when the listener is null.
                EventTrackRequest.reportVerifyPageClickEvent();
            }

            @Override
            public void realFail(int code, String message) {
                ToastUtils.showCustomToast(activity, message);
            }
        });
        if (antiDialog != null) {
            antiDialog.show();
        }
    }

    /**
     * Returns false for a null listener and then shows a tip toast when a current activity exists.
     * Callers skip their callback on false.
     */
    private boolean checkListener(SdkEventListener listener) {
        Activity currentActivity = ActivityCoreManager.getInstance().getCurrentActivity();
        if (listener == null) {
            if (currentActivity != null) {
                ToastUtils.showCustomToast(currentActivity, ResourceUtils.getInstance().getString("xl_sdk_listener_empty_tips"));
            }
            return false;
        }
        return true;
    }

    /**
     * Asks for float-view red points and then for the automatic pop-ups, both with the login
     * token.
     */
    private void getRedPointTips(String token) {
        EventApiManager.getInstance().getFloatRedPoint(token);
        showAutoDialog(token);
    }

    /**
     * Public entry as well, so it checks the activity again and rejects a destroyed or finishing
     * one with a toast on the application context. Exceptions from the lookup or the posting are
     * only logged.
     */
    public void jumperQuickLogin(LoginListener loginListener) {
        try {
            Activity currentActivity = ActivityCoreManager.getInstance().getCurrentActivity();
            if (currentActivity == null || currentActivity.isDestroyed() || currentActivity.isFinishing()) {
                ToastUtils.showCustomToast(AppCoreManger.getInstance().getGlobalContext(), ResourceUtils.getInstance().getString("xl_sdk_activity_is_null"));
                return;
            }
            currentActivity.runOnUiThread(() -> {
                // Skips while a quick-login dialog is already on screen.
                if (quickLogin != null && quickLogin.isShowing()) {
                    return;
                }
                // Made anew for each login, so it shows on this activity and calls this listener.
                quickLogin = new QuickLogin(currentActivity, loginListener);
                quickLogin.show();
            });
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * The lock covers only issuing the request; the callback runs later on the UI thread and
     * builds the dialog queue from the response.
     */
    private synchronized void showAutoDialog(String token) {
        EventApiManager.getInstance().getAutoDialog(token, (autoVo) -> {
            Activity currentActivity = ActivityCoreManager.getInstance().getCurrentActivity();
            if (currentActivity != null) {
                currentActivity.runOnUiThread(() -> {
                    //优惠券浮窗在前，其后按顺序加入文字和图片弹窗
                    boolean autoFlag = false;
                    if (autoVo != null) {
                        VoucherLinkVo voucherLinkVo = autoVo.getCoupon_popups();
                        WebLinkVo webLinkVo = ConstantUtils.webLinkVo;
                        // Needs coupon status 1 and the global web links to be loaded before the
                        // coupon dialog is considered.
                        if (voucherLinkVo != null && voucherLinkVo.getStatus() == 1 && webLinkVo != null) {
                            autoFlag = true;
                            if (fullScreenWebDialog != null) {
                                String couponUrl = webLinkVo.getCoupon_url();
                                // An empty coupon_url keeps the dialog's current URL.
                                if (StringUtils.stringNotEmpty(couponUrl)) {
                                    fullScreenWebDialog.setUrl(couponUrl);
                                }
                                DialogManager.getInstance().addDialog(fullScreenWebDialog);
                            }
                        }
                        AutoVo autoLinkVo = autoVo.getInit_popups();
                        // Init pop-ups are read only when their status is 1.
                        if (autoLinkVo != null && autoLinkVo.getStatus() == 1) {
                            ArrayList<AutoLinkVo> popups = autoLinkVo.getPopups();
                            if (popups != null && !popups.isEmpty()) {
                                for (int i = 0; i < popups.size(); i++) {
                                    AutoLinkVo linkVo = popups.get(i);
                                    int type = linkVo.getType();
                                    // Type 0 adds a text dialog and type 1 an image dialog; other
                                    // types add nothing. For example, types [1, 5, 0] queue an
                                    // image dialog, then a text dialog.
                                    switch (type) {
                                        case 0:
                                            autoFlag = true;
                                            DialogManager.getInstance().addDialog(new TextDialog(currentActivity, linkVo));
                                            break;
                                        case 1:
                                            autoFlag = true;
                                            DialogManager.getInstance().addDialog(new ImageDialog(currentActivity, linkVo));
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    // The queue is shown only when some branch set autoFlag.
                    if (autoFlag) {
                        DialogManager.getInstance().showDialog();
                    }
                });
            }
        });
    }

    /**
     * Does nothing without a live activity. The field is assigned later on the UI thread, not
     * before this method returns.
     */
    public void lazyInitFullWebDialog() {
        Activity currentActivity = ActivityCoreManager.getInstance().getCurrentActivity();
        if (currentActivity != null && !currentActivity.isFinishing() && !currentActivity.isDestroyed()) {
            currentActivity.runOnUiThread(() -> {
                fullScreenWebDialog = FullScreenWebDialog.getInstance(currentActivity);
            });
        }
    }

    //还原悬浮窗位置
    private void restartLocal() {
        // Saves {"floatX":0,"floatY":0} under the key floatLocal; on a JSON error the stack trace
        // is printed and nothing is saved.
        try {
            JSONObject localJson = new JSONObject();
            localJson.put("floatX", 0);
            localJson.put("floatY", 0);
            SpUtils.saveString("floatLocal", localJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录成功初始化数据
     */
    private void loginSuccessInit(SdkEventListener listener) {
        //发送心跳
        HeartBeatManager.getInstance().startHead(0);
        // Resets the pay cooldown and rebuilds the pay web dialog for this listener.
        PayBusiness.getInstance().initPayWebDialog(listener);
        lazyInitFullWebDialog();
        // Reads back the user that loginSuccess just saved and tags crash reports with its login
        // uid.
        UserVo userVo = UserInfoJsonUtils.getInstance().getUserVo();
        if (userVo != null) {
            CrashReport.setUserId(userVo.getLogin_uid());
            CrashReport.putUserData(AppCoreManger.getInstance().getGlobalContext(), "uid", userVo.getLogin_uid());
        }
    }

    /**
     * Public, and also run at the start of every checkLogin. Clearing loginListener makes
     * getLoginListener build a fresh one for the next activity and caller.
     */
    public void logoutDestroy() {
        //用户登出
        ConstantUtils.isLogin = false;
        //清除监听
        loginListener = null;
        ConstantUtils.payOrderId = "";
        //销毁充值界面
        PayBusiness.getInstance().destroyPayWeb();
        //销毁悬浮窗
        FloatViewManager.getInstance().destroyFloat();
        // Runs after the float view is destroyed, putting the saved float position back at the
        // origin.
        restartLocal();
    }

}
