/*
 * Fills one exit-list row. The item's image is loaded into the row's ImageView through ImageUtils,
 * using the current activity as context. On tap, a JSON object with "jumperType" and "url", both
 * taken from the item, is built and passed with the jump type to JumperManager. Exceptions thrown
 * while building or dispatching the jump are caught and logged.
 */
package com.xl.sdklibrary.ui.adapter.holder;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.xl.sdklibrary.Manager.ActivityCoreManager;
import com.xl.sdklibrary.Manager.JumperManager;
import com.xl.sdklibrary.utils.ImageUtils;
import com.xl.sdklibrary.utils.LogUtils;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.vo.ExitVo;

import org.json.JSONObject;

public class ExitViewHolder extends RecyclerView.ViewHolder {

    private View itemView;
    public ExitViewHolder(View itemView) {
        super(itemView);
       this.itemView=itemView;
    }

    public void initView(ExitVo exitVo){
        ImageView exitImage=itemView.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_exit_image"));
        Activity activity = ActivityCoreManager.getInstance().getCurrentActivity();
        // With no current activity the image is not loaded, but the click listener below is still
        // set.
        if (activity != null) {
            ImageUtils.loadImage(activity, exitVo.getImg(), exitImage);
        }
        // Each bind sets a new listener, replacing the one left by the item this recycled row
        // showed before.
        exitImage.setOnClickListener(view -> {
            try {
                int jumperType=exitVo.getJump_type();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("jumperType", jumperType);
                jsonObject.put("url", exitVo.getContent());
                JumperManager.getInstance().jumper(jumperType,jsonObject);
            } catch (Exception e) {
                LogUtils.e("error = " + e.getMessage());
            }
        });

    }
}
