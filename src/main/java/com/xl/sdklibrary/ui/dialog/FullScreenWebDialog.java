/*
 * Shows the URL given to setUrl full screen in a WelfareWebView, through a single shared instance,
 * and closes itself through DialogManager after a fixed delay. setUrl must come before the dialog
 * starts, because onStart attaches whatever mUrl holds at that moment and then schedules the
 * auto-close. The web view's cancel-close callback removes that scheduled close so the page stays
 * open. The close callback and the back key both close through DialogManager rather than calling
 * dismiss directly.
 */
package com.xl.sdklibrary.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.xl.sdklibrary.Manager.DialogManager;
import com.xl.sdklibrary.business.LoginBusiness;
import com.xl.sdklibrary.ui.view.WelfareWebView;
import com.xl.sdklibrary.utils.ResourceUtils;

/**
 * 全屏自定义传过来的链接
 */
public class FullScreenWebDialog extends LazyBaseDialog {

  /**
   * Auto-close delay in milliseconds: 7 seconds after onStart.
   */
  private final static long dismissTime = 7000L;
  /**
   * Static and bound to the main looper, so the runnable posted here runs on the UI thread and can
   * be removed from any instance method.
   */
  private final static Handler mHandler = new Handler(Looper.getMainLooper());

  private static volatile FullScreenWebDialog fullScreenWebDialog = null;
  private WelfareWebView welfareWebView;
  private String mUrl = "";

  /**
   * Closes through DialogManager instead of calling dismiss on this instance.
   */
  private final Runnable dismissRunnable = () -> DialogManager.getInstance().dismissDialog();

  private FullScreenWebDialog(Context context) {
    super(context, ResourceUtils.getInstance().getStyleId("Xl.Theme.NoMaskFullDialogTheme"));
  }

  public static FullScreenWebDialog getInstance(Context context) {
    if (fullScreenWebDialog == null) {
      synchronized (FullScreenWebDialog.class) {
        if (fullScreenWebDialog == null) {
          fullScreenWebDialog = new FullScreenWebDialog(context);
        }
      }
    }
    return fullScreenWebDialog;
  }

  @Override
  protected int getDialogHeight() {
    return ViewGroup.LayoutParams.MATCH_PARENT;
  }

  @Override
  protected int getDialogWidth() {
    return ViewGroup.LayoutParams.MATCH_PARENT;
  }

  @Override
  protected void initView(View view) {
    welfareWebView =
            view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_custom_web"));
    welfareWebView.setCloseWebListener(
        () -> DialogManager.getInstance().dismissDialog());
    welfareWebView.setCancelClose(
        () -> mHandler.removeCallbacks(dismissRunnable));
  }

  public void setUrl(String url) {
    mUrl = url;
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Each onStart schedules another auto-close; dismiss removes any that are still pending.
    if (welfareWebView != null) welfareWebView.attachClient(mUrl);
    mHandler.postDelayed(dismissRunnable, dismissTime);
  }

  @Override
  protected Boolean isFullScreen() {
    return true;
  }

  @Override
  protected boolean clickCancelOutSize() {
    return false;
  }

  @Override
  protected String setLayout() {
    return "xl_sdk_dialog_full_screen";
  }

  @Override
  public void dismiss() {
    // The instance is single use: dismissing drops its pending auto-close, destroys the web view,
    // clears the singleton and asks LoginBusiness to prepare a new one.
    mHandler.removeCallbacks(dismissRunnable);
    if (welfareWebView != null) welfareWebView.destroyWeb();
    fullScreenWebDialog = null;
    LoginBusiness.getInstance().lazyInitFullWebDialog();
    super.dismiss();
  }

  @Override
  public void onBackPressed() {
    // Back navigation inside the web view, when goBack reports it happened, uses up the key press;
    // otherwise the dialog closes.
    if (welfareWebView != null ? welfareWebView.goBack() : false) return;
    DialogManager.getInstance().dismissDialog();
  }
}
