/*
 * Starts an external app's authorization screen for a result and, when it returns result code 100
 * with a non-empty "uid" extra, hands that uid and the stored LoginListener to EventApiManager's
 * quick login. startAuthActivity must run first: it puts the listener in a static field that
 * onActivityResult reads later, then launches this activity from the current foreground activity.
 * The activity closes after any result, whether login went ahead or not.
 */
package com.xl.sdklibrary.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.xl.sdklibrary.Manager.ActivityCoreManager;
import com.xl.sdklibrary.Manager.EventApiManager;
import com.xl.sdklibrary.listener.LoginListener;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.StringUtils;

/**
 * 授权登录
 */
public class AuthLoginActivity extends BaseActivity {


    protected static LoginListener mListener;
    private static final int appLoinResultCode = 100;
    private static final int autoLoginCode = 941;

    /**
     * The listener is stored even when no live activity is found; in that case nothing is launched
     * and the listener is never called from here.
     */
    public static void startAuthActivity(LoginListener listener){
        AuthLoginActivity.mListener = listener;
        Activity activity = ActivityCoreManager.getInstance().getCurrentActivity();
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            activity.startActivity(new Intent(activity,AuthLoginActivity.class));
        }

    }

    @Override
    protected String setLayout() {
        return "xl_sdk_activity_auth_login";
    }

    @Override
    protected void initView(View view) {
        Intent intent = new Intent();
        // The target is named by package and class, so only an app whose package is
        // ConstantUtils.boxAppName can answer. Request code 941 ties its reply to the check in
        // onActivityResult.
        intent.setClassName(ConstantUtils.boxAppName,"com.tellerel.core.activities.AuthActivity");
        startActivityForResult(intent,autoLoginCode);

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == autoLoginCode){
            if (resultCode == appLoinResultCode){
                String uid = data.getStringExtra("uid");
                if (StringUtils.stringNotEmpty(uid)){
                    EventApiManager.getInstance().QuickLogin(uid,mListener);
                }
            }
        }
        // Reached for every result, including cancel, other result codes and an empty uid, so the
        // activity never stays open once the external screen returns.
        finish();
    }
}
