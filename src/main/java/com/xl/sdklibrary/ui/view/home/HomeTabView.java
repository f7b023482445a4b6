/*
 * Drives a three-tab bar whose click areas, icons and labels are looked up by resource name when
 * the layout is inflated, and keeps their highlight in step with one selected index. A tap on a
 * tab area, or an outside call to selectedTab, marks the matching icon selected and paints the
 * matching label in the selected color resource. The other two labels get the unselected one, and
 * the index is then passed to the registered listener. setWelfareCount separately drives a badge
 * label that is visible only for positive counts.
 */
package com.xl.sdklibrary.ui.view.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xl.sdklibrary.listener.HomeTabSelectedListener;
import com.xl.sdklibrary.ui.view.BaseFrameLayout;
import com.xl.sdklibrary.utils.ResourceUtils;

public class HomeTabView extends BaseFrameLayout {

    // 我的 0
    public static final int homeTabMineIndex = 0;
    /**
     * Values passed by the click handlers to selectedTab and on to the listener; an int other than
     * these three leaves every tab deselected.
     */
    public static final int homeTabWelfareIndex = 1;
    public static final int homeTabMoneyCardIndex = 2;


    /**
     * Assigned in initView; selectedTab checks each one for null, so a call before inflation, or a
     * layout missing one of these ids, just skips that view.
     */
    private ImageView ivTabMine, ivTabWelfare, ivTabMoneyCard;
    private TextView tvTabMine, tvTabWelfare, tvTabMoneyCard;
    /**
     * Badge text shown beside the welfare tab; only setWelfareCount touches it.
     */
    private TextView tvWelfareCount;

    /**
     * Optional; while null, selections only change the bar's own visuals.
     */
    private HomeTabSelectedListener mListener = null;

    public HomeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getLayoutId() {
        return "xl_sdk_tab_view";
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(View view) {
        // Ids are resolved from resource names at run time, and click listeners are set on these
        // three containers without a null check, so the layout must contain all three.
        LinearLayout llTabMine  = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tab_mine"));
        RelativeLayout rlTabWelfare  = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tab_welfare"));
        LinearLayout llTabMoneyCard  = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tab_money_card"));

        ivTabMine  = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_iv_home_mine"));

        ivTabWelfare  = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_iv_welfare"));

        ivTabMoneyCard  = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_iv_home_money_card"));

        tvTabMine  = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_home_mine"));
        tvTabWelfare  = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_home_welfare"));

        tvWelfareCount  = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_home_welfare_count"));

        tvTabMoneyCard  = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_home_money_card"));

        // Each whole container is the tap target, and clicks go through selectedTab rather than
        // straight to the listener, so the visuals and the callback always change together.
        llTabMine.setOnClickListener(v-> selectedTab(homeTabMineIndex));
        rlTabWelfare.setOnClickListener(v-> selectedTab(homeTabWelfareIndex));
        llTabMoneyCard.setOnClickListener(v-> selectedTab(homeTabMoneyCardIndex));

    }

    /**
     *  选中tab
     */
    public void selectedTab(int index) {
            // Selection is plain index equality: with index 1 only the welfare icon is selected
            // and the other two are cleared.
            if (ivTabMine != null) {
                ivTabMine.setSelected(index == homeTabMineIndex);
            }
            if (tvTabMine != null) {
                ResourceUtils instance = ResourceUtils.getInstance();
                // The color resource is looked up again on every call, choosing the selected or
                // unselected one by the same index test as the icon.
                tvTabMine.setTextColor(index == homeTabMineIndex ? instance.getColor("xl_sdk_color_FFFDC14D") : instance.getColor("xl_sdk_color_FF939393"));
            }
            if (ivTabWelfare != null) {
                ivTabWelfare.setSelected(index == homeTabWelfareIndex);
            }
            if (tvTabWelfare != null) {
                ResourceUtils instance = ResourceUtils.getInstance();
                tvTabWelfare.setTextColor(index == homeTabWelfareIndex ? instance.getColor("xl_sdk_color_FFFDC14D") : instance.getColor("xl_sdk_color_FF939393"));
            }
            if (ivTabMoneyCard != null) {
                ivTabMoneyCard.setSelected(index == homeTabMoneyCardIndex);
            }
            if (tvTabMoneyCard != null) {
                ResourceUtils instance = ResourceUtils.getInstance();
                tvTabMoneyCard.setTextColor(index == homeTabMoneyCardIndex ? instance.getColor("xl_sdk_color_FFFDC14D") : instance.getColor("xl_sdk_color_FF939393"));
            }
            // Fires after the visuals change and on every call, including re-selecting the current
            // tab or a call made from code.
            if (mListener != null) {
                mListener.selected(index);
            }

    }

    /**
     * A count of 3 shows the badge with text "3"; 0 or a negative count hides it, but the text is
     * still written, e.g. "-2" goes into the hidden view.
     */
    public void setWelfareCount(int count) {
        if (tvWelfareCount != null) {
            if (count > 0) {
                tvWelfareCount.setVisibility(VISIBLE);
            } else {
                tvWelfareCount.setVisibility(GONE);
            }
            tvWelfareCount.setText(count+"");
        }
    }

    /**
     * Replaces any earlier listener; passing null stops further callbacks.
     */
    public void setListener(HomeTabSelectedListener listener) {
        mListener = listener;
    }
}
