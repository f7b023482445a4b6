/*
 * Gift list request outcome: the list on success, or a message and an error code.
 */
package com.xl.sdklibrary.listener;

import com.xl.sdklibrary.vo.GiftVo;

import java.util.List;

public interface GiftListListener {
    void onSuccess(List<GiftVo> giftList);
    void onFailure(String msg,int errorCode);
}
