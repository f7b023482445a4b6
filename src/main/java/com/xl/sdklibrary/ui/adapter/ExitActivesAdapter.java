/*
 * Binds a list of ExitVo items to rows inflated from the "xl_sdk_exit_active_item" layout, and
 * each ExitViewHolder fills its row from the item at its position.
 */
package com.xl.sdklibrary.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xl.sdklibrary.ui.adapter.holder.ExitViewHolder;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.vo.ExitVo;

import java.util.ArrayList;

public class ExitActivesAdapter extends RecyclerView.Adapter<ExitViewHolder>{
    /**
     * If the constructor gets null, this empty list stays, so getItemCount returns 0. A non-null
     * list is kept by reference, not copied.
     */
    private ArrayList<ExitVo> dataList=new ArrayList<>();
    public ExitActivesAdapter(ArrayList<ExitVo> dataList) {
        if(dataList!=null){
            this.dataList=dataList;
        }
    }

    @Override
    public ExitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout parameters on the item layout's root are not applied.
        View view= LayoutInflater.from(parent.getContext()).inflate(ResourceUtils.getInstance().getLayoutId("xl_sdk_exit_active_item"), null, false);
        return new ExitViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ExitViewHolder holder, int position) {
        holder.initView(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
