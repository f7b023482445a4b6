/*
 * Shows a gift-code panel for the logged-in user on top of the current activity. show() requests
 * the user's gifts from the server. A non-empty result is handed to the UI thread, where
 * initView() adds the layout to the activity's decor view. It then wires a drag handle, three
 * corner resize handles and a close button that calls dismiss(). The move and resize listeners
 * share the cached root view, the rootViewParams size and the screen bounds captured once in the
 * constructor.
 */
package com.xl.sdklibrary.ui.window;

import android.app.Activity;
import android.content.res.Resources;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xl.sdklibrary.Manager.ActivityCoreManager;
import com.xl.sdklibrary.Manager.AppCoreManger;
import com.xl.sdklibrary.Manager.EventApiManager;
import com.xl.sdklibrary.listener.GiftListListener;
import com.xl.sdklibrary.ui.adapter.GiftCodeAdapter;
import com.xl.sdklibrary.ui.decoration.CommonVerticalDecoration;
import com.xl.sdklibrary.utils.DensityUtil;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.ToastUtils;
import com.xl.sdklibrary.utils.UserInfoJsonUtils;
import com.xl.sdklibrary.vo.GiftVo;
import com.xl.sdklibrary.vo.UserVo;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * @description 礼包码窗口（悬浮窗）
 */
public class GiftCodeWindow {

    /**
     * Lazily created single instance. The screen sizes and status-bar height are fixed when it is
     * built and kept for as long as it lives.
     */
    private static GiftCodeWindow instance;

    //缓存根布局
    private WeakReference<RelativeLayout> cacheRootView;
    /**
     * Weak references to the inflated panel and its inner RelativeLayout. A live cacheRootView
     * means a panel is showing; dismiss() clears it so that a later show() builds a new panel.
     */
    private WeakReference<LinearLayout> cacheRootLayout;

    /**
     * Current panel size in pixels, created in initView(). It is the size source for resize(), the
     * edge checks and drag clamping, so those must not run before initView().
     */
    private LinearLayout.LayoutParams rootViewParams;

    /**
     * Bounds for panel width and height in pixels, read from named dimension resources. The resize
     * code clamps width to [MIN_WIDTH, MAX_WIDTH] and height to [MIN_HEIGHT, MAX_HEIGHT].
     */
    private final int MIN_WIDTH;
    private final int MAX_WIDTH;
    private final int MIN_HEIGHT;
    private final int MAX_HEIGHT;

    /**
     * Screen bounds used for clamping: width from the display metrics, height from DensityUtil.
     * statusBarHeight is the lowest allowed top edge.
     */
    private final int screenWidth;
    private final int screenHeight;
    private final int statusBarHeight;

    /**
     * Needs a current activity, because the screen and status-bar values come from its window; a
     * null activity here would throw.
     */
    private GiftCodeWindow() {
        Resources resources = AppCoreManger.getInstance().getGlobalContext().getResources();
        int minWidthResId = ResourceUtils.getInstance().getDimenId("xl_sdk_dp_222");
        int maxWidthResId = ResourceUtils.getInstance().getDimenId("xl_sdk_dp_272");
        int minHeightResId = ResourceUtils.getInstance().getDimenId("xl_sdk_dp_147");
        int maxHeightResId = ResourceUtils.getInstance().getDimenId("xl_sdk_dp_228");

        MIN_WIDTH = resources.getDimensionPixelSize(minWidthResId);
        MAX_WIDTH = resources.getDimensionPixelSize(maxWidthResId);
        MIN_HEIGHT = resources.getDimensionPixelSize(minHeightResId);
        MAX_HEIGHT = resources.getDimensionPixelSize(maxHeightResId);

        //初始化屏幕宽度
        Activity activity = ActivityCoreManager.getInstance().getCurrentActivity();
        // Only widthPixels is taken from these metrics; screenHeight comes from DensityUtil
        // instead.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        //初始化屏幕高度
        screenHeight = (int) DensityUtil.getScreenHeight();
        //初始化状态栏高度
        int systemUiVisibility = ViewCompat.getWindowSystemUiVisibility(activity.getWindow().getDecorView());
        // When the decor view has the fullscreen flag set, the top limit becomes 0, so the panel
        // may be dragged or resized up to the very top.
        boolean isFullScreen = (systemUiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
        if(isFullScreen) {//全屏模式，高度为0
            statusBarHeight = 0;
        } else {//非全屏模式，高度正常获取
            statusBarHeight = DensityUtil.getStatusBarHeight();
        }
    }

    /**
     * Double-checked locking. The outer null test skips the lock once the instance exists, and the
     * inner test stops two racing callers from each building one.
     */
    public static GiftCodeWindow getInstance() {
        if (instance == null) {
            synchronized (GiftCodeWindow.class) {
                if (instance == null) {
                    instance = new GiftCodeWindow();
                }
            }
        }
        return instance;
    }

    /**
     * 显示
     */
    public void show() {
        // While the cached root view is still alive, show() does nothing; initView checks the same,
        // so the window is never stacked twice.
        if(cacheRootView != null && cacheRootView.get() != null) {
            return;
        }
        // Only fetches data; no view is built until the gift list comes back.
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // With no stored user there is no token to send, so the user gets a please-login toast and
        // no request is made.
        UserVo userVo = UserInfoJsonUtils.getInstance().getUserVo();
        if (userVo == null) {
            //请先登录
            toast("xl_sdk_please_login");
            return;
        }
        // The listener may be called off the UI thread. That is why the success path posts
        // initView() through runOnUiThread before touching any views.
        EventApiManager.getInstance().getAllGift(userVo.getToken(), new GiftListListener() {
            @Override
            public void onSuccess(List<GiftVo> giftVoList) {
                Activity activity = ActivityCoreManager.getInstance().getCurrentActivity();
                // The activity is looked up again here, not captured earlier, because the current
                // activity may have changed while the request ran. A null or empty list shows a
                // no-gift toast and builds no panel.
                if (giftVoList != null && !giftVoList.isEmpty()) {//有礼包数据
                    activity.runOnUiThread(() -> initView(activity, giftVoList));
                } else {//无礼包数据
                    //您还没有任何礼包！
                    toast("xl_sdk_do_not_have_gift");
                }
            }

            @Override
            public void onFailure(String message, int code) {
                //获取礼包失败！
                toast("xl_sdk_get_gift_fail");
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initView(Activity activity, List<GiftVo> giftVoList) {
        // A second show() made before the first list arrived finds the window already built.
        if(cacheRootView != null && cacheRootView.get() != null) {
            return;
        }
        // The panel is added straight into the activity's decor view, so it floats above the
        // activity content without a separate window.
        ViewGroup rootViewGroup = (ViewGroup) activity.getWindow().getDecorView();
        int layoutId = ResourceUtils.getInstance().getLayoutId("xl_sdk_gift_code");
        // Inflated with no parent, so its layout params come from addView(). The weak reference is
        // stored before adding so dismiss() can find it later.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(activity).inflate(layoutId, null, false);
        cacheRootLayout = new WeakReference<>(layout);
        rootViewGroup.addView(layout);

        int rootViewId = ResourceUtils.getInstance().getViewId("xl_sdk_rl_gift_code_root");
        RelativeLayout rootView = layout.findViewById(rootViewId);
        // From here on, show() and initView() treat the panel as open for as long as this
        // reference is live.
        cacheRootView = new WeakReference<>(rootView);
        //初始化大小
        rootViewParams = new LinearLayout.LayoutParams(MIN_WIDTH, MIN_HEIGHT);
        // Example: screenWidth 1080 and MIN_WIDTH 600 give x = (1080 - 600) / 2 = 240, leaving 240
        // px on each side. For y, with MIN_HEIGHT 400, screenHeight 1920 and statusBarHeight 60,
        // (400 - 1920) / 2 + 60 gives -700.
        float targetX = (screenWidth - MIN_WIDTH) / 2f;
        float targetY = (MIN_HEIGHT - screenHeight) / 2f + statusBarHeight;
        rootView.setX(targetX); //设置窗口X坐标
        rootView.setY(targetY); //设置窗口Y坐标
        rootView.setLayoutParams(rootViewParams);
        //消耗点击事件，防止事件传递
        rootView.setOnClickListener(v -> {});
        // The panel always starts at the minimum size, whatever size it had when it was last
        // shown.
        layout.requestLayout();

        int tvTittleId = ResourceUtils.getInstance().getViewId("xl_sdk_tv_tittle");
        TextView tvTittle = layout.findViewById(tvTittleId);
        // The title comes only from the first gift; the list has at least one item, as checked in
        // initData(). An empty meth hides the title. A null first item leaves the title as the
        // layout defines it.
        GiftVo giftVo = giftVoList.get(0);
        if(giftVo != null) {
            if (giftVo.getMeth().isEmpty()) {
                tvTittle.setVisibility(View.GONE);
            } else {
                tvTittle.setVisibility(View.VISIBLE);
                tvTittle.setText(giftVo.getMeth());
            }
        }

        //初始化定位
        int llLocateId = ResourceUtils.getInstance().getViewId("xl_sdk_ll_locate");
        LinearLayout llLocate = layout.findViewById(llLocateId);
        // Each handle gets its own touch listener and its own pair of last-touch fields, so a
        // gesture on one handle does not disturb another's state.
        initLocationController(llLocate);
        //初始化左下角缩放
        int bottomLeftResizeId = ResourceUtils.getInstance().getViewId("xl_sdk_view_bottom_left_resize");
        View viewBottomLeftResize = layout.findViewById(bottomLeftResizeId);
        initBottomLeftResizer(viewBottomLeftResize);
        //初始化右下角缩放
        int bottomRightResizeId = ResourceUtils.getInstance().getViewId("xl_sdk_view_bottom_right_resize");
        View viewBottomRightResize = layout.findViewById(bottomRightResizeId);
        initBottomRightResizer(viewBottomRightResize);
        //初始化左上角缩放
        int topLeftResizerId = ResourceUtils.getInstance().getViewId("xl_sdk_view_top_left_resizer");
        View viewTopLeftResize = layout.findViewById(topLeftResizerId);
        initTopLeftResizer(viewTopLeftResize);
        //关闭按钮设置监听器
        int ivCloseId = ResourceUtils.getInstance().getViewId("xl_sdk_iv_close");
        ImageView ivClose = layout.findViewById(ivCloseId);
        // Closing goes through dismiss(), which also clears cacheRootView so the panel can be
        // shown again.
        ivClose.setOnClickListener(v -> dismiss());

        //初始化RecyclerView列表
        int giftCodeListId = ResourceUtils.getInstance().getViewId("xl_sdk_rv_gift_code");
        RecyclerView rvGiftCode = layout.findViewById(giftCodeListId);
        // The adapter holds the same list passed in. The item count given to the decoration is
        // fixed at build time.
        rvGiftCode.setLayoutManager(new LinearLayoutManager(activity));
        GiftCodeAdapter giftCodeAdapter = new GiftCodeAdapter(activity, giftVoList);
        rvGiftCode.setAdapter(giftCodeAdapter);
        //设置分割线
        int verticalDecorationPxId = ResourceUtils.getInstance().getDimenId("xl_sdk_dp_8");
        int verticalDecorationPx = activity.getResources().getDimensionPixelSize(verticalDecorationPxId);
        rvGiftCode.addItemDecoration(new CommonVerticalDecoration(giftVoList.size(), verticalDecorationPx, false, true));
    }

    /**
     * 取消显示
     */
    public void dismiss() {
        // Does nothing if no panel was built or the layout has already been collected. The layout
        // is removed only if it is still a child of the current activity's decor view.
        if (cacheRootLayout != null &&  cacheRootLayout.get() != null) {
            LinearLayout layout = cacheRootLayout.get();
            Activity activity = ActivityCoreManager.getInstance().getCurrentActivity();
            ViewGroup rootViewGroup = (ViewGroup) activity.getWindow().getDecorView();
            if (rootViewGroup.indexOfChild(layout) != -1) {
                rootViewGroup.removeView(layout);
            }
            // Clearing this reference is what lets show() and initView() build the panel again.
            cacheRootView.clear();
            rootViewGroup.requestLayout();
        }
    }

    /**
     * 定位控制器（拖动窗口）
     */
    private volatile float locateDownX;
    /**
     * Last raw touch position of the drag handle. It is reset on every MOVE, so each move applies
     * only the distance since the previous event.
     */
    private volatile float locateDownY;

    /**
     * Does nothing unless the root view is alive. The listener captures that view and moves it by
     * changing its translation, not its layout params.
     */
    private void initLocationController(LinearLayout llLocate) {
        RelativeLayout rootView;
        if(cacheRootView != null && (rootView = cacheRootView.get()) != null) {
            llLocate.setOnTouchListener((v, motionEvent) -> {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw coordinates are screen-based, so the distance does not depend on the
                        // panel moving under the finger.
                        locateDownX = motionEvent.getRawX();
                        locateDownY = motionEvent.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //获取窗口内坐标
                        int[] location = new int[2];
                        // The panel's current top-left corner in window coordinates. It is
                        // compared with the edges 0, statusBarHeight, screenWidth and
                        // screenHeight.
                        rootView.getLocationInWindow(location);
                        int mX = location[0], mY = location[1];
                        // A move toward an edge the panel already touches is cancelled. Otherwise
                        // a move that would cross an edge is shortened to end exactly on it.
                        int diffY = (int) (motionEvent.getRawY() - locateDownY);
                        int diffX = (int) (motionEvent.getRawX() - locateDownX);
                        //边界检测，防止拖出界外
                        if(isViewAtTopEdge(mY) && diffY < 0) {
                            diffY = 0;
                        }
                        if(isViewAtBottomEdge(mY) && diffY > 0) {
                            diffY = 0;
                        }
                        if(isViewAtLeftEdge(mX) && diffX < 0) {
                            diffX = 0;
                        }
                        if(isViewAtRightEdge(mX) && diffX > 0) {
                            diffX = 0;
                        }
                        // Example: mX 700, width 300, screenWidth 1080 and diffX 100. Then 800 +
                        // 300 >= 1080, so diffX becomes 1080 - (700 + 300) = 80 and the right edge
                        // lands at 1080.
                        if(diffY > 0) {
                            if (isViewAtBottomEdge(mY + diffY)) {
                                diffY = screenHeight - (mY + rootViewParams.height);
                            }
                        } else if(diffY < 0) {
                            if(isViewAtTopEdge(mY + diffY)) {
                                diffY = statusBarHeight - mY;
                            }
                        }
                        if(diffX > 0) {
                            if(isViewAtRightEdge(mX + diffX)) {
                                diffX = screenWidth - (mX + rootViewParams.width);
                            }
                        } else if(diffX < 0) {
                            if(isViewAtLeftEdge(mX + diffX)) {
                                diffX = -mX;
                            }
                        }
                        // Adds to the existing translation, so moves build up across events.
                        rootView.setTranslationX(rootView.getTranslationX() + diffX);
                        rootView.setTranslationY(rootView.getTranslationY() + diffY);
                        // Resetting the anchor after each move keeps the next diff incremental;
                        // without it the offset would be added again on every event.
                        locateDownX = motionEvent.getRawX();
                        locateDownY = motionEvent.getRawY();
                        break;
                    default:
                        break;
                }
                return true;
            });
        }
    }

    //左下角缩放器
    private volatile float bottomLeftDownX;
    /**
     * Last raw touch position for the bottom-left handle, reset after each MOVE so resize() gets
     * only the step since the previous event.
     */
    private volatile float bottomLeftDownY;

    /**
     * Returning true consumes the whole gesture, so this handle keeps getting MOVE events after
     * DOWN.
     */
    private void initBottomLeftResizer(View bottomLeftResizer) {
        bottomLeftResizer.setOnTouchListener((v, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    bottomLeftDownX = motionEvent.getRawX();
                    bottomLeftDownY = motionEvent.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int diffY = (int) (motionEvent.getRawY() - bottomLeftDownY);
                    int diffX = (int) (motionEvent.getRawX() - bottomLeftDownX);
                    bottomLeftDownX = motionEvent.getRawX();
                    bottomLeftDownY = motionEvent.getRawY();
                    resize(diffY, diffX, ResizeType.LEFT_BOTTOM);
                    break;
                default:
                    break;
            }
            return true;
        });
    }

    // 右下角缩放器
    private volatile float bottomRightDownX;
    private volatile float bottomRightDownY;

    /**
     * Bottom-right handle. Dragging right or down makes the panel larger.
     */
    private void initBottomRightResizer(View bottomRightResizer) {
        bottomRightResizer.setOnTouchListener((v, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    bottomRightDownX = motionEvent.getRawX();
                    bottomRightDownY = motionEvent.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int diffY = (int) (motionEvent.getRawY() - bottomRightDownY);
                    int diffX = (int) (motionEvent.getRawX() - bottomRightDownX);
                    bottomRightDownX = motionEvent.getRawX();
                    bottomRightDownY = motionEvent.getRawY();
                    resize(diffY, diffX, ResizeType.RIGHT_BOTTOM);
                    break;
                default:
                    break;
            }
            return true;
        });
    }

    // 左上角缩放器
    private volatile float topLeftDownX;
    private volatile float topLeftDownY;

    /**
     * Top-left handle. Dragging right or down shrinks the panel, because the top-left corner moves
     * inward.
     */
    private void initTopLeftResizer(View topLeftResizer) {
        topLeftResizer.setOnTouchListener((v, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    topLeftDownX = motionEvent.getRawX();
                    topLeftDownY = motionEvent.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int diffY = (int) (motionEvent.getRawY() - topLeftDownY);
                    int diffX = (int) (motionEvent.getRawX() - topLeftDownX);
                    topLeftDownX = motionEvent.getRawX();
                    topLeftDownY = motionEvent.getRawY();
                    resize(diffY, diffX, ResizeType.LEFT_TOP);
                    break;
                default:
                    break;
            }
            return true;
        });
    }

    /**
     * Selects which corner's sign rules resize() uses for width and height.
     */
    private enum ResizeType{
        RIGHT_BOTTOM,
        LEFT_BOTTOM,
        LEFT_TOP
    }

    /**
     * 缩放
     * @param diffY Y轴差值
     * @param diffX X轴差值
     * @param resizeType 缩放类型
     */
    private void resize(int diffY, int diffX, ResizeType resizeType) {
        // Does nothing once the root view is gone. diffY and diffX are kept as the raw deltas,
        // used in the at-limit checks, while fDiffY and fDiffX are clamped.
        RelativeLayout rootView;
        if(cacheRootView != null && (rootView = cacheRootView.get()) != null) {
            float fDiffY = diffY;
            float fDiffX = diffX;
            float windowX = rootView.getX();
            float windowY = rootView.getY();
            // maxW and maxH are the panel's current right and bottom edges, taken from
            // getX()/getY() plus the stored size.
            float maxW = windowX + rootViewParams.width;
            float maxH = windowY + rootViewParams.height;
            int width = rootViewParams.width;
            int height = rootViewParams.height;
            switch (resizeType) {
                // The size grows by +fDiffX and +fDiffY. Each axis is clamped first to the min/max
                // size, then so the right and bottom edges stay within the screen.
                case RIGHT_BOTTOM://右下角缩放
                    //边界检测
                    if(width + diffX < MIN_WIDTH) {//小于最小宽度
                        fDiffX = MIN_WIDTH - width;
                    } else if(width + diffX > MAX_WIDTH) {//大于最大宽度
                        fDiffX = MAX_WIDTH - width;
                    } else {
                        // Inside the range, a step that pushes against a limit the width already
                        // sits on is cancelled. Example: width == MIN_WIDTH and diffX -5 leaves
                        // fDiffX at 0.
                        if(width == MIN_WIDTH && diffX < 0) {//原本为最小宽度，触发X轴最小值无效
                            fDiffX = 0;
                        } else if(width == MAX_WIDTH && diffX > 0) {//原本为最大宽度，触发X轴最大值无效
                            fDiffX = 0;
                        }
                    }
                    if(height + diffY < MIN_HEIGHT) {//小于最小高度
                        fDiffY = MIN_HEIGHT - height;
                    } else if(height + diffY > MAX_HEIGHT) {//大于最大高度
                        fDiffY = MAX_HEIGHT - height;
                    } else {
                        if(height == MIN_HEIGHT && diffY < 0) {//原本为最小高度，触发Y轴最小值无效
                            fDiffY = 0;
                        } else if(height == MAX_HEIGHT && diffY > 0) {//原本为最大高度，触发Y轴最大值无效
                            fDiffY = 0;
                        }
                    }
                    // Example: maxW 1060, screenWidth 1080 and fDiffX 40. 1100 > 1080, so fDiffX
                    // becomes 20 and the right edge lands at 1080.
                    if(maxW + fDiffX > screenWidth) {//超出屏幕右侧
                        fDiffX = screenWidth - maxW;
                    }
                    if(maxH + fDiffY > screenHeight) {//超出屏幕底部
                        fDiffY = screenHeight - maxH;
                    }
                    //更新大小
                    rootViewParams.width = rootViewParams.width + (int) fDiffX;
                    // The float deltas are truncated to int, so steps below one pixel change
                    // nothing.
                    rootViewParams.height = rootViewParams.height + (int) fDiffY;
                    //更新布局
                    rootView.setLayoutParams(rootViewParams);
                    //更新坐标
                    rootView.setX(windowX + fDiffX / 2);
                    // The view is shifted by half the size change on each axis. Example: width
                    // grows by 40, so x moves by 20.
                    rootView.setY(windowY + fDiffY / 2);
                    //更新布局
                    rootView.requestLayout();
                    break;
                // The width changes by -fDiffX, so dragging left (negative diffX) widens the
                // panel. The height changes by +fDiffY, as in the bottom-right case.
                case LEFT_BOTTOM://左下角缩放
                    // Example: MIN_WIDTH 400, width 420 and diffX 50. 420 - 50 = 370 < 400, so
                    // fDiffX becomes 20 and the width lands at exactly 400.
                    if(width - fDiffX < MIN_WIDTH) {//小于最小宽度
                        fDiffX = width - MIN_WIDTH;
                    } else if(width - fDiffX > MAX_WIDTH) {//大于最大宽度
                        fDiffX = width - MAX_WIDTH;
                    }
                    if(height + fDiffY < MIN_HEIGHT) {//小于最小高度
                        fDiffY = MIN_HEIGHT - height;
                    } else if(height + fDiffY > MAX_HEIGHT) {//大于最大高度
                        fDiffY = MAX_HEIGHT - height;
                    }
                    // Keeps the left edge from going below x = 0, judged from the current x plus
                    // the clamped step.
                    if(windowX + fDiffX < 0) {//触及左侧屏幕边界
                        fDiffX = -windowX;
                    }
                    if(maxH + fDiffY > screenHeight) {//超出屏幕底部
                        fDiffY = screenHeight - maxH;
                    }
                    //更新大小
                    rootViewParams.width = rootViewParams.width - (int) fDiffX;
                    // Width subtracts the step and height adds it, matching the signs used in the
                    // checks above.
                    rootViewParams.height = rootViewParams.height + (int) fDiffY;
                    //更新布局
                    rootView.setLayoutParams(rootViewParams);
                    //更新坐标
                    rootView.setX(windowX + fDiffX / 2);
                    rootView.setY(windowY + fDiffY / 2);
                    //更新布局
                    rootView.requestLayout();
                    break;
                // Both dimensions change by minus the step, so dragging right or down shrinks the
                // panel and dragging left or up enlarges it.
                case LEFT_TOP://左上角缩放
                    // The same at-limit rule as the bottom-right case, with the signs flipped
                    // because a positive diffX here shrinks the width.
                    if(width - fDiffX < MIN_WIDTH) {//小于最小宽度
                        fDiffX = width - MIN_WIDTH;
                    } else if(width - fDiffX > MAX_WIDTH) {//大于最大宽度
                        fDiffX = width - MAX_WIDTH;
                    } else {
                        if(width == MIN_WIDTH && diffX > 0) {//原本为最小宽度，触发X轴最小值无效
                            fDiffX = 0;
                        } else if(width == MAX_WIDTH && diffX < 0) {//原本为最大宽度，触发X轴最大值无效
                            fDiffX = 0;
                        }
                    }
                    if(height - fDiffY < MIN_HEIGHT) {//小于最小高度
                        fDiffY = height - MIN_HEIGHT;
                    } else if(height - fDiffY > MAX_HEIGHT) {//大于最大高度
                        fDiffY = height - MAX_HEIGHT;
                    } else {
                        if(height == MIN_HEIGHT && diffY > 0) {//原本为最小高度，触发Y轴最小值无效
                            fDiffY = 0;
                        } else if(height == MAX_HEIGHT && diffY < 0) {//原本为最大高度，触发Y轴最大值无效
                            fDiffY = 0;
                        }
                    }
                    if(windowX + fDiffX < 0) {//触及左侧屏幕边界
                        fDiffX = -windowX;
                    }
                    // The top edge may not go above statusBarHeight, which is 0 in fullscreen.
                    // Example: windowY 80, statusBarHeight 60 and fDiffY -50 give 30 < 60, so
                    // fDiffY becomes -20.
                    if(windowY + fDiffY < statusBarHeight) {//触及状态栏，顶部不能超出
                        fDiffY = (-windowY) + statusBarHeight;
                    }
                    //更新大小
                    rootViewParams.width = rootViewParams.width - (int) fDiffX;
                    // Subtracting the clamped steps turns a negative (up/left) drag into growth.
                    rootViewParams.height = rootViewParams.height - (int) fDiffY;
                    //更新布局
                    rootView.setLayoutParams(rootViewParams);
                    //更新坐标
                    rootView.setX(windowX + fDiffX / 2);
                    rootView.setY(windowY + fDiffY / 2);
                    //更新布局
                    rootView.requestLayout();
                    break;
            }
        }
    }

    /**
     * toast
     * @param resName 字符串资源名
     */
    private void toast(String resName) {
        // Looks up the string by resource name through ResourceUtils and shows it on the current
        // activity, which must be non-null.
        Activity activity = ActivityCoreManager.getInstance().getCurrentActivity();
        int strId = ResourceUtils.getInstance().getStringId(resName);
        ToastUtils.showCustomToast(activity, activity.getResources().getString(strId));
    }

    /**
     * 判定View是否触顶
     */
    private boolean isViewAtTopEdge(int mY) {
        // Touching the top means being at or above statusBarHeight, not at y = 0.
        return mY <= statusBarHeight;
    }

    /**
     * 判定View是否触底
     */
    private boolean isViewAtBottomEdge(int mY) {
        // Uses the current height from rootViewParams, so the result follows any resize.
        return mY + rootViewParams.height >= screenHeight;
    }

    /**
     * 判定View是否触左
     */
    private boolean isViewAtLeftEdge(int mX) {
        // The left edge is x = 0. A negative mX also counts as touching it.
        return mX <= 0;
    }

    /**
     * 判定View是否触右
     */
    private boolean isViewAtRightEdge(int mX) {
        return mX + rootViewParams.width >= screenWidth;
    }
}
