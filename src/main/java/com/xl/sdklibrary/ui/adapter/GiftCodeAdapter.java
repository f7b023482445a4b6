/*
 * Binds a list of GiftVo items to GiftCodeViewHolder rows. Each row is inflated from
 * "xl_sdk_gift_code_item" and given full width and a fixed height. The height is read once in the
 * constructor from the "xl_sdk_dp_71" dimension, and onBindViewHolder hands each holder the gift
 * at its position.
 */
package com.xl.sdklibrary.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.xl.sdklibrary.ui.holder.GiftCodeViewHolder;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.vo.GiftVo;

import java.util.List;

public class GiftCodeAdapter extends RecyclerView.Adapter<GiftCodeViewHolder> {

    /**
     * Kept by reference with no null fallback, unlike the exit adapter, and read directly by
     * getItemCount and onBindViewHolder.
     */
    private final List<GiftVo> gifts;
    private final Context context;
    private final Resources resources;
    private final int viewHolderHeight;

    public GiftCodeAdapter(Context context, List<GiftVo> gifts) {
        this.context = context;
        this.resources = context.getResources();
        // Converted to pixels once here, and every row created later reuses this height.
        this.viewHolderHeight = resources.getDimensionPixelSize(ResourceUtils.getInstance().getDimenId("xl_sdk_dp_71"));
        this.gifts = gifts;
    }

    @Override
    public GiftCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int id = ResourceUtils.getInstance().getLayoutId("xl_sdk_gift_code_item");
        View view = LayoutInflater.from(context).inflate(id, null, false);
        // The view was inflated without a parent, so its width and height are set explicitly:
        // match parent across and the fixed pixel height down.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, viewHolderHeight);
        view.setLayoutParams(layoutParams);
        return new GiftCodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GiftCodeViewHolder holder, int position) {
        GiftVo gift = gifts.get(position);
        holder.bind(gift);
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }



}
