/*
 * Shows a dialog that cannot be dismissed, in which the user types a name and an ID card number.
 * Commit sends both, together with the token, through EventApiManager.realName, and
 * RealNameListener receives the outcome. Each field has a delete icon that is visible only while
 * the field holds text. BaseDialog.onCreate inflates the layout and then calls initView, which
 * wires all the views and reports a verify-show event.
 */
package com.xl.sdklibrary.ui.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xl.sdklibrary.Manager.EventApiManager;
import com.xl.sdklibrary.listener.RealNameListener;
import com.xl.sdklibrary.report.EventTrackRequest;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.utils.StringUtils;
import com.xl.sdklibrary.utils.ToastUtils;

/**
 * 防沉迷弹窗
 */
public class AntiDialog extends BaseLimitDialog{

    /**
     * 用户的唯一标识
     */
    private String mToken = "";

    /**
     * Passed on unchanged to realName, so the caller gets the real-name result, not this dialog.
     */
    private RealNameListener mListener ;
    public AntiDialog(Context context, String token, RealNameListener listener) {
        super(context);
        mListener = listener;
        mToken = token;
    }

    /**
     * Back cannot close the dialog; together with clickCancelOutSize, the user must submit.
     */
    @Override
    protected boolean canCancelable() {
        return false;
    }

    @Override
    protected String setLayout() {
        // BaseDialog resolves this name to a layout id through ResourceUtils.
        return "xl_sdk_view_anti";
    }

    @Override
    protected void initView(View view) {
        // View ids are looked up by name at runtime, so they must match the ids in the
        // xl_sdk_view_anti layout.
        EditText etName = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_anti_input_username"));
        EditText etIdCard = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_anti_input_id_card"));
        TextView btnCommit = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_commit_anti"));
        ImageView ivDelName = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_iv_del_name"));
        ImageView ivDelIdCard = view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_iv_del_id_card"));

        // Reads both fields at the moment of the tap, without trimming; if either is empty, a
        // toast is shown and nothing is sent.
        btnCommit.setOnClickListener(v -> {
            String name = etName.getText().toString();
            String idCard = etIdCard.getText().toString();
            if (StringUtils.stringIsEmpty(name) || StringUtils.stringIsEmpty(idCard)){
                ToastUtils.showCustomToast(getContext(),ResourceUtils.getInstance().getString("xl_sdk_input_username_and_idcard_tips"));
                return;
            }
            // The dialog is not closed here; it stays open until the listener's side closes it.
            EventApiManager.getInstance().realName(name,idCard,mToken,mListener);
        });

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon only while the name field has text.
                if (s != null && !StringUtils.stringIsEmpty(s.toString())){
                    ivDelName.setVisibility(View.VISIBLE);
                }else {
                    ivDelName.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        etIdCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule for the ID card field's clear icon.
                if (s != null && !StringUtils.stringIsEmpty(s.toString())){
                    ivDelIdCard.setVisibility(View.VISIBLE);
                }else {
                    ivDelIdCard.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Clearing the text fires the watcher above, which hides this icon again.
        ivDelName.setOnClickListener(v -> {
            etName.setText("");
        });

        ivDelIdCard.setOnClickListener(v -> {
            etIdCard.setText("");
        });
        // Runs once per onCreate, so the event is reported each time a new dialog is created and
        // shown.
        EventTrackRequest.reportVerifyShowEvent();
    }

    @Override
    protected boolean clickCancelOutSize() {
        return false;
    }
}
