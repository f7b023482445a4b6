/*
 * Hosts three home pages (mine, welfare and money card) in a full-screen dialog with one shared
 * instance, switched by a HomeTabView. Selecting a tab shows and attaches that page and hides and
 * detaches the other two; the selected index is kept for back handling. show re-checks each page's
 * URL first. Every close path goes through dismiss, which notifies the DismissListener.
 * destroyView tears down the web content and clears the shared instance, so the next getInstance
 * builds a new dialog.
 */
package com.xl.sdklibrary.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.xl.sdklibrary.listener.DismissListener;
import com.xl.sdklibrary.ui.view.home.HomeTabView;
import com.xl.sdklibrary.ui.view.home.MineView;
import com.xl.sdklibrary.ui.view.home.MoneyCardView;
import com.xl.sdklibrary.ui.view.home.WelfareView;
import com.xl.sdklibrary.utils.DensityUtil;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.ToolsUtils;

public class FloatDialog extends LazyBaseDialog {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built dialog to
     * other threads.
     */
    private static volatile FloatDialog floatDialog;

    private MineView mineView = null;
    private WelfareView welfareView = null;
    private MoneyCardView moneyCardView = null;
    private View mSpaceView = null;
    /**
     * Updated only by the tab listener and read by onBackPressed; it starts on the welfare tab,
     * matching the tab selected in initView.
     */
    private int currentSelectedTabIndex = HomeTabView.homeTabWelfareIndex;
    private DismissListener mListener = null;

    private FloatDialog(Context context,DismissListener listener) {
        super(context);
        this.mListener = listener;
    }

    /**
     * The context and listener from the first call are kept. Later calls return the same dialog
     * and ignore their arguments until destroyView clears the field.
     */
    public static FloatDialog getInstance(Context context,DismissListener listener) {
        if (floatDialog == null) {
            synchronized (FloatDialog.class) {
                if (floatDialog == null) {
                    floatDialog = new FloatDialog(context,listener);
                }
            }
        }
        return floatDialog;
    }

    @Override
    protected boolean clickCancelOutSize() {
        return false;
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
    protected String setLayout() {
        return "xl_sdk_dialog_float";
    }

    @Override
    protected void initView(View view) {
        HomeTabView tabView = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_home_tab"));
        mSpaceView = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_view_space"));
        mineView = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_home_mine"));
        welfareView = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_home_welfare"));
        moneyCardView = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_home_money_card"));
        // Each page is checked separately, so a page missing from the layout is skipped while the
        // others still switch.
        tabView.setListener(index -> {
            currentSelectedTabIndex = index;
            if(mineView != null){
                mineView.setVisibility(index == HomeTabView.homeTabMineIndex ? View.VISIBLE : View.GONE);
                if(index == HomeTabView.homeTabMineIndex){
                    mineView.attachClient();
                }else{
                    mineView.detachClient();
                }
            }
            if(welfareView != null){
                welfareView.setVisibility(index == HomeTabView.homeTabWelfareIndex ? View.VISIBLE : View.GONE);
                if(index == HomeTabView.homeTabWelfareIndex){
                    welfareView.attachClient();
                }else{
                    welfareView.detachClient();
                }
            }
            if(moneyCardView != null){
                moneyCardView.setVisibility(index == HomeTabView.homeTabMoneyCardIndex ? View.VISIBLE : View.GONE);
                if(index == HomeTabView.homeTabMoneyCardIndex){
                    moneyCardView.attachClient();
                }else{
                    moneyCardView.detachClient();
                }
            }
        });
        // Opens on the welfare tab to match the initial value of currentSelectedTabIndex.
        tabView.selectedTab(HomeTabView.homeTabWelfareIndex);
        initListener(view);
    }

    @Override
    public void show() {
        // Pages not yet bound by initView are null and skipped; only pages that exist re-check
        // their URL before the window appears.
        checkUrl();
        super.show();
    }

    private void checkUrl(){
        if(mineView != null){
            mineView.checkLoadUrl();
        }
        if(welfareView != null){
            welfareView.checkLoadUrl();
        }
        if(moneyCardView != null){
            moneyCardView.checkLoadUrl();
        }
    }

    @Override
    protected void onStart() {
        // In landscape with the status bar on the left, the spacer is widened to the status bar
        // height so content sits beside the bar; for example, an 80px bar gives an 80px spacer. In
        // any other case it collapses to 0 and GONE. If the bar height is not positive, the spacer
        // is left as it is.
        super.onStart();
        if(mSpaceView != null){
            int statusBarHeight = DensityUtil.getStatusBarHeight();
            float screenWidth = DensityUtil.getScreenWidth();
            float screenHeight = DensityUtil.getScreenHeight();
            if(statusBarHeight > 0){
                if(screenWidth > screenHeight && ToolsUtils.isStatusBarOnLeft()){
                    mSpaceView.getLayoutParams().width = statusBarHeight;
                    mSpaceView.setVisibility(View.VISIBLE);
                }else{
                    mSpaceView.getLayoutParams().width = 0;
                    mSpaceView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The close button and each page's close callback all go through dismiss, so the
     * DismissListener is always notified.
     */
    private void initListener(View view){
        view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_close_home_web_dialog")).setOnClickListener(v -> dismiss());
        if(mineView != null){
            mineView.setCloseWebListener(() -> {
                dismiss();
            });
        }
        if(welfareView != null){
            welfareView.setCloseWebListener(() -> {
                dismiss();
            });
        }
        if(moneyCardView != null){
            moneyCardView.setCloseWebListener(() -> {
                dismiss();
            });
        }
    }

    @Override
    protected Boolean isFullScreen() {
        return true;
    }

    @Override
    public void onBackPressed() {
        //dialog显示，会拦截物理键返回
        if(mineView != null && welfareView != null && moneyCardView != null){
            if(currentSelectedTabIndex == HomeTabView.homeTabMineIndex){
                if(!mineView.canGoBack()){
                    dismiss();
                }
            }else if(currentSelectedTabIndex == HomeTabView.homeTabWelfareIndex){
                if(!welfareView.canGoBack()){
                    dismiss();
                }
            }else if(currentSelectedTabIndex == HomeTabView.homeTabMoneyCardIndex){
                if(!moneyCardView.canGoBack()){
                    dismiss();
                }
            }else{
                dismiss();
            }
        }else{
            dismiss();
        }
    }

    @Override
    public int getAnimation() {
        // Portrait uses the bottom slide style and landscape the left slide style; a square screen
        // returns -1.
        float screenHeight = DensityUtil.getScreenHeight();
        float screenWidth = DensityUtil.getScreenWidth();
        if(screenHeight > screenWidth){
            return ResourceUtils.getInstance().getStyleId("Xl.Style.Translation.BottomDialog.Animation");
        }else if(screenHeight < screenWidth){
            return ResourceUtils.getInstance().getStyleId("Xl.Style.Translation.LeftDialog.Animation");
        }
        return -1;
    }

    @Override
    public void dismiss() {
        // Notifies the listener before the base dismiss, for buttons, page callbacks and back
        // presses alike.
        if(mListener != null){
            mListener.dismissDialog();
        }
        super.dismiss();
    }

    /**
     * Does not dismiss the dialog itself; it only destroys the pages' web content and drops the
     * shared instance.
     */
    public void destroyView(){
        if(mineView != null){
            mineView.destroyWeb();
        }
        if(welfareView != null){
            welfareView.destroyWeb();
        }
        if(moneyCardView != null){
            moneyCardView.destroyWeb();
        }
        floatDialog = null;
    }
}
