/*
 * Fills one gift-code list row with the gift's name and code and wires a copy action that puts the
 * code on the clipboard and confirms with a toast. View ids are looked up by resource name through
 * ResourceUtils on every bind.
 */
package com.xl.sdklibrary.ui.holder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.ToastUtils;
import com.xl.sdklibrary.vo.GiftVo;

/**
 * 礼包码ViewHolder
 */
public class GiftCodeViewHolder extends RecyclerView.ViewHolder {
    /**
     * The same view as itemView, kept for lookups and context in bind.
     */
    private final View view;

    public GiftCodeViewHolder(@NonNull View itemView) {
        super(itemView);
        this.view=itemView;
    }

    /**
     * Each call sets the texts again and replaces the click listener, so a recycled row always
     * copies the code of the item bound to it last.
     */
    public void bind(GiftVo giftVo){
        Context context = view.getContext();
        int tvNameId = ResourceUtils.getInstance().getViewId("xl_sdk_tv_gift_name");
        int tvCodeId = ResourceUtils.getInstance().getViewId("xl_sdk_tv_gift_code");
        int tvCopyId = ResourceUtils.getInstance().getViewId("xl_sdk_tv_gift_copy");
        TextView tvName = view.findViewById(tvNameId);
        TextView tvCode = view.findViewById(tvCodeId);
        TextView tvCopy = view.findViewById(tvCopyId);
        tvName.setText(giftVo.getCardname());
        tvCode.setText(giftVo.getCard_no());
        tvCopy.setOnClickListener(view -> {
            // 将文本复制到剪贴板
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copied as plain text labelled "gift_code", holding only the card number.
            ClipData clip = ClipData.newPlainText("gift_code",giftVo.getCard_no());
            clipboard.setPrimaryClip(clip);
            String giftCodeCopied = ResourceUtils.getInstance().getString("xl_sdk_gift_code_copied");
            ToastUtils.showCustomToast(this.view.getContext(),giftCodeCopied);

        });
    }

}
