/*
 * Provides blank-string tests and builds a SpannableString from a list of labels.
 * getMySpannableString concatenates the title of each non-null label and records where each one
 * starts. A second pass then marks each range bold when asked, and attaches a clickable span that
 * draws the label's color without underline and calls its click listener.
 */
package com.xl.sdklibrary.utils;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.xl.sdklibrary.listener.LabelClick;
import com.xl.sdklibrary.vo.LabelVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StringUtils {

    //字符串不为空
    public static boolean stringNotEmpty(String value) {

        // A string counts as empty when it is null or holds only characters that trim removes, so
        // "  \t" is empty.
        if (value == null) {
            return false;
        } else if (" ".equals(value)) {
            return false;
        } else if (value.trim().equals("")) {
            return false;
        } else {
            return true;
        }
    }

    //判断字符串为空
    public static boolean stringIsEmpty(String value) {
        // The exact negation of stringNotEmpty for every input.
        if (value == null) {
            return true;
        } else if (" ".equals(value)) {
            return true;
        } else if (value.trim().equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /*创建某一段或某个单独的SpannableString*/
    public static SpannableString getMySpannableString(final ArrayList<LabelVo> list){
        try {
            StringBuffer stringBuffer = new StringBuffer();
            Map<Integer, Integer> indexMap = new HashMap<>();
            // index is the running offset: titles "Read " and "Terms" start at 0 and 5, so the
            // second spans 5 to 10.
            int index = 0;
            for (int i = 0; i < list.size(); i++) {
                LabelVo labelVo = list.get(i);
                if (labelVo != null) {
                    stringBuffer.append(labelVo.getTitle());
                    indexMap.put(i, index);
                    // A null title throws here, and the catch then returns an empty
                    // SpannableString for the whole list.
                    index += labelVo.getTitle().length();
                }
            }

            SpannableString spannableString = new SpannableString(stringBuffer);
            for (int i = 0; i < list.size(); i++) {
                final LabelVo myLabel = list.get(i);
                // indexMap is keyed by list position, and a null entry has no start recorded.
                if (myLabel != null && indexMap.containsKey(i)) {
                    int position = indexMap.get(i);
                    int end = position + myLabel.getTitle().length();

                    //是否加粗
                    if (myLabel.isTextStyleIsBold()){
                        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                        spannableString.setSpan(styleSpan,
                                position, end, Spanned.SPAN_MARK_MARK);
                    }

                    //颜色
                    //点击事件
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            LabelClick labelClick = myLabel.getMyLabelClick();
                            if (labelClick != null) {
                                labelClick.click();
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // super sets the link color and turns on underline, so both are
                            // overridden after it.
                            super.updateDrawState(ds);
                            //颜色
                            ds.setColor(myLabel.getColor());

                            //下划线
                            ds.setUnderlineText(false);
                        }
                    };
                    // Clicks only fire if the TextView showing this text uses a movement method
                    // such as LinkMovementMethod.
                    spannableString.setSpan(clickableSpan, position, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            return spannableString;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new SpannableString("");
    }
}
