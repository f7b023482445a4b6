/*
 * Draws the tab header above the login forms and tracks which login mode is chosen. initView looks
 * up the three tabs and uses the shared init data to decide whether the quick-register tab is
 * offered. Each tab click goes through selectedTab, which restyles every tab, tells the registered
 * listener which index was picked, and then reports a show event for that mode. initView selects
 * no tab itself, so a caller can use selectedTab to set the starting tab.
 */
package com.xl.sdklibrary.ui.view.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xl.sdklibrary.listener.LoginTabSelectedListener;
import com.xl.sdklibrary.report.EventTrackRequest;
import com.xl.sdklibrary.ui.view.BaseFrameLayout;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.ResourceUtils;

/**
 * 登录页面头部 登录类型选择器
 */
public class LoginTabView extends BaseFrameLayout {
    /**
     * These fields are assigned in initView. selectedTab checks each one for null, so it can run
     * before the views exist.
     */
    private TextView tvPhoneLogin,tvAccountLogin,tvAccountRegisterLogin;
    private View viewPhoneIndicator,viewAccountIndicator,viewAccountRegisterIndicator;
    /**
     * These tab indices are shared with the listener and with reportSelectTab. Any index outside
     * these three leaves every tab unselected.
     */
    public static final int phoneLoginIndex = 0;
    public static final int accountLoginIndex = 1;
    public static final int accountRegisterIndex = 2;
    /**
     * Notified on every selection, including a repeat click on the current tab. It may stay null.
     */
    private LoginTabSelectedListener mListener;

    public LoginTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getLayoutId() {
        return "xl_sdk_custom_login_tab";
    }

    @Override
    public void  initView(View layoutView) {
        LinearLayout llPhoneLogin = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_ll_phone_login"));
        tvPhoneLogin = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_phone_login"));
        viewPhoneIndicator = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_view_phone_login_indicator"));
        LinearLayout llAccountLogin = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_ll_account_login"));
        tvAccountLogin = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_account_login"));
        viewAccountIndicator = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_view_account_login_indicator"));
        //账号注册view
        LinearLayout llAccountRegisterLogin = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_ll_account_register_login"));
        View accountRegisterView = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tab_view_space"));
        tvAccountRegisterLogin = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_account_register"));
        viewAccountRegisterIndicator = layoutView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_view_account_register_indicator"));
        //是否是快速注册
        if(ConstantUtils.initVo == null || ConstantUtils.initVo.getQuick_reg() != 1){
            // The register tab is shown only when init data exists and its quick_reg value is
            // exactly 1. Otherwise the tab is hidden and the spacer view is shown in its place.
            llAccountRegisterLogin.setVisibility(GONE);
            accountRegisterView.setVisibility(VISIBLE);
        }else{
            llAccountRegisterLogin.setVisibility(VISIBLE);
            accountRegisterView.setVisibility(GONE);
        }


        // All tab clicks go through selectedTab, so styling, the listener call and reporting stay
        // in one place.
        llPhoneLogin.setOnClickListener(v -> selectedTab(phoneLoginIndex));

        llAccountLogin.setOnClickListener(v -> selectedTab(accountLoginIndex));

        llAccountRegisterLogin.setOnClickListener(v -> selectedTab(accountRegisterIndex));


    }


    /**
     * The selected tab's text becomes 16 sp and the others 14 sp. Its indicator is VISIBLE and the
     * others are INVISIBLE, which keeps their space. For example, selectedTab(1) enlarges the
     * account tab, shows only its indicator, notifies the listener with 1 and reports the
     * account-login event. An index such as 5 shrinks every tab and hides every indicator, still
     * notifies the listener, and reports nothing.
     */
    public void selectedTab(int index){
        if(tvPhoneLogin != null){
            tvPhoneLogin.setTextSize(index == phoneLoginIndex ? 16 : 14);
        }

        if(viewPhoneIndicator != null){
            viewPhoneIndicator.setVisibility(index == phoneLoginIndex ? VISIBLE : View.INVISIBLE);
        }


        if(tvAccountLogin != null){
           tvAccountLogin.setTextSize(index == accountLoginIndex ? 16 : 14);
        }

        if(viewAccountIndicator != null){
           viewAccountIndicator.setVisibility(index == accountLoginIndex ? VISIBLE : View.INVISIBLE);
        }

        if(tvAccountRegisterLogin != null){
            tvAccountRegisterLogin.setTextSize(index == accountRegisterIndex ? 16 : 14);
        }

        if(viewAccountRegisterIndicator != null){
            viewAccountRegisterIndicator.setVisibility(index == accountRegisterIndex ? VISIBLE : View.INVISIBLE);
        }

        // The listener runs before the report, and the report is sent even when no listener is
        // set.
        if(mListener != null){
            mListener.selectedTab(index);
        }

        reportSelectTab(index);
    }

    @Override
    public void initData() {

    }

    // 上报所选登录方式的展示事件
    private void reportSelectTab(int index){
        // Each known index sends one show event labelled for its mode. Any other value falls to
        // default and sends nothing.
        switch (index){
            case phoneLoginIndex:
                EventTrackRequest.reportLoginShowEvent("手机登录");
                break;
            case accountLoginIndex:
                EventTrackRequest.reportLoginShowEvent("账号登录");
                break;
            case accountRegisterIndex:
                EventTrackRequest.reportLoginShowEvent("快速注册");
                break;
            default:
                break;
        }
    }

    /**
     * Replaces any earlier listener.
     */
    public void setListener(LoginTabSelectedListener listener){
        this.mListener = listener;
    }
}
