/*
 * Builds the login agreement line: a text of four styled segments, where the second and fourth
 * open the user and privacy agreement pages in WebActivity, plus a checkbox image. The checkbox
 * reads and toggles the static ConstantUtils.protocolSelected flag, so every ProtocolView shares
 * one agreed state and a new instance starts from whatever the last one left.
 */
package com.xl.sdklibrary.ui.view.login;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xl.sdklibrary.ui.activity.WebActivity;
import com.xl.sdklibrary.ui.view.BaseFrameLayout;
import com.xl.sdklibrary.utils.ConstantUtils;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.StringUtils;
import com.xl.sdklibrary.vo.LabelVo;

import java.util.ArrayList;
import java.util.List;

public class ProtocolView extends BaseFrameLayout {
    public ProtocolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getLayoutId() {
        return "xl_sdk_login_protocol";
    }

    @Override
    public void initView(View view) {
        TextView tvProctor = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_tv_protocol"));
        initProctor(tvProctor);
        ImageView ivCheckProtocol = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_iv_protocol_checkbox"));
        // Starts from the shared flag rather than a fixed default, so the box shows the choice
        // made in any earlier ProtocolView.
        ivCheckProtocol.setSelected(ConstantUtils.protocolSelected);
        ivCheckProtocol.setOnClickListener(v -> {
            boolean selected = ivCheckProtocol.isSelected();
            // Flip the shared flag and the view together so they never disagree; if only the view
            // changed, a later ProtocolView would start from the old value.
            ConstantUtils.protocolSelected = !selected;
            ivCheckProtocol.setSelected(!selected);
        });
    }

    @Override
    public void initData() {

    }

    /**
     * 设置协议
     */
    private void initProctor(TextView textView) {
        LabelVo vo1 = new LabelVo();
        vo1.setTitle(ResourceUtils.getInstance().getString("xl_sdk_agreement_content_1"));
        vo1.setColor(ResourceUtils.getInstance().getColor("xl_sdk_color_FF464646"));
        LabelVo vo2 = new LabelVo();
        vo2.setTitle(ResourceUtils.getInstance().getString("xl_sdk_agreement_content_2"));
        vo2.setColor(ResourceUtils.getInstance().getColor("xl_sdk_color_FFFDC14D"));
        // Only segments 2 and 4 get click handlers; 1 and 3 are plain text. A click does nothing
        // while ConstantUtils.initVo is null, since the agreement URLs come from it.
        vo2.setMyLabelClick(() -> {
            //点击跳转用户协议
            if (ConstantUtils.initVo != null) {
                WebActivity.startWebActivity(ConstantUtils.initVo.getAgreement_user_url(), ResourceUtils.getInstance().getString("xl_sdk_user_link_tips"));
            }
        });
        LabelVo vo3 = new LabelVo();
        vo3.setTitle(ResourceUtils.getInstance().getString("xl_sdk_agreement_content_3"));
        vo3.setColor(ResourceUtils.getInstance().getColor("xl_sdk_color_FF464646"));
        LabelVo vo4 = new LabelVo();
        vo4.setTitle(ResourceUtils.getInstance().getString("xl_sdk_agreement_content_4"));
        vo4.setColor(ResourceUtils.getInstance().getColor("xl_sdk_color_FFFDC14D"));
        vo4.setMyLabelClick(() -> {
            //点击跳转隐私协议
            if (ConstantUtils.initVo != null) {
                WebActivity.startWebActivity(ConstantUtils.initVo.getAgreement_privacy_url(), ResourceUtils.getInstance().getString("xl_sdk_private_link_tips"));
            }
        });
        // The order of adding sets the order of the text: content 1, user link, content 3, privacy
        // link.
        ArrayList<LabelVo> labelVoList = new ArrayList<>();
        labelVoList.add(vo1);
        labelVoList.add(vo2);
        labelVoList.add(vo3);
        labelVoList.add(vo4);
        textView.setText(StringUtils.getMySpannableString(labelVoList));
        // A fully transparent highlight leaves no coloured background on tap; the movement method
        // below lets clickable spans in the text react to taps, without which the label handlers
        // would never run.
        textView.setHighlightColor(Color.parseColor("#00000000"));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
