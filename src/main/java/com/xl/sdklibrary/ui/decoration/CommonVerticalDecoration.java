/*
 * Gives every item in a vertical RecyclerView the same bottom gap, and optionally a top gap on the
 * first item, by filling outRect in getItemOffsets. The last-item test compares against the
 * itemCount passed to the constructor, not the adapter's count. Example: itemCount 3, spacing 10,
 * top true, bottom false gives item 0 top 10 and bottom 10, item 1 bottom 10, and item 2 bottom 0.
 */
package com.xl.sdklibrary.ui.decoration;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class CommonVerticalDecoration extends RecyclerView.ItemDecoration {

    /**
     * 几个item布局
     */
    private final int itemCount;
    private final int spacing;
    //是否要添加顶上部距离
    private final boolean isNeedTopMargin;
    //是否需要添加底部距离
    private final boolean isNeedBottomMargin;

    public CommonVerticalDecoration(int itemCount, int spacing, boolean isNeedTopMargin, boolean isNeedBottomMargin) {
        this.itemCount = itemCount;
        this.spacing = spacing;
        this.isNeedTopMargin = isNeedTopMargin;
        this.isNeedBottomMargin = isNeedBottomMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no adapter position yields -1, RecyclerView.NO_POSITION, and then gets no
        // offsets.
        int position = parent.getChildPosition(view);
        if (position == -1) {
            return;
        }
        if (position == 0) {
            // 第一行顶部添加间距
            if (isNeedTopMargin) {
                outRect.top = spacing;
            } else {
                outRect.top = 0;
            }
        }
        // Only the item at itemCount - 1 may drop the bottom gap, so a wrong itemCount puts the
        // gap on the wrong row.
        if (position != itemCount - 1) {
            //这里主要是当非最后一行的时候添加底部间距
            outRect.bottom = spacing;
        } else {
            //最后一行
            if (isNeedBottomMargin) {
                outRect.bottom = spacing;
            } else {
                outRect.bottom = 0;
            }
        }
        //对称原则
        outRect.left = 0;
        outRect.right = 0;
    }
}
