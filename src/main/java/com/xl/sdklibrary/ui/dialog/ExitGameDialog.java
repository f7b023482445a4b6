/*
 * Shows an exit confirmation with a list of ExitVo entries displayed through ExitActivesAdapter in
 * a RecyclerView. Confirming dismisses and then calls exitInvoke; the cancel text and the close
 * icon both dismiss and then call cancelInvoke. The dialog's height depends on how many entries
 * there are.
 */
package com.xl.sdklibrary.ui.dialog;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xl.sdklibrary.listener.ExitGameListener;
import com.xl.sdklibrary.ui.adapter.ExitActivesAdapter;
import com.xl.sdklibrary.utils.DensityUtil;
import com.xl.sdklibrary.utils.ResourceUtils;
import com.xl.sdklibrary.vo.ExitVo;

import java.util.ArrayList;

/** 退出游戏dialog */
public class ExitGameDialog extends BaseDialog {

  /**
   * Starts as an empty list so the adapter and the height check never see null.
   */
  private ArrayList<ExitVo> exitDataLists = new ArrayList<>();
  private ExitGameListener mListener = null;

  public ExitGameDialog(Context context, ArrayList<ExitVo> exit, ExitGameListener listener) {
    super(context);
    // A null or empty argument keeps the empty default, so both behave the same.
    if (exit != null && !exit.isEmpty()) {
      this.exitDataLists = exit;
    }
    this.mListener = listener;
  }

  @Override
  protected int getDialogHeight() {
    int height = DensityUtil.dp2pxInt(172);
    // Taller when there is more than one entry, capped at the screen height minus 20dp.
    if (exitDataLists != null && exitDataLists.size() > 1) height = DensityUtil.dp2pxInt(254);
    // For example, three entries at density 2 ask for 508px; on a 480px-tall screen the result is
    // 480 - 40 = 440. If reading the screen size throws, the dp value is kept.
    try {
      float screenHeight = DensityUtil.getScreenHeight();
      if (screenHeight < height) {
        height = (int) (screenHeight - DensityUtil.dp2pxInt(20));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return height;
  }

  @Override
  protected int getDialogWidth() {
    // Width uses the same rule with a 280dp default.
    int width = DensityUtil.dp2pxInt(280);
    try {
      float screenWidth = DensityUtil.getScreenWidth();
      if (screenWidth < width) {
        width = (int) (screenWidth - DensityUtil.dp2pxInt(20));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return width;
  }

  @Override
  protected void initView(View view) {
    ImageView mCloseView =
            view.findViewById(
                ResourceUtils.getInstance().getViewId("xl_sdk_iv_close_exit"));

    TextView mCancelView =
            view.findViewById(
                ResourceUtils.getInstance().getViewId("xl_sdk_tv_cancel_exit"));

    TextView mCommitView =
            view.findViewById(
                ResourceUtils.getInstance().getViewId("xl_sdk_tv_commit_exit"));

    RecyclerView recyclerView =
            view.findViewById(ResourceUtils.getInstance().getViewId("xl_sdk_rv_exit_active"));

    // The adapter receives the same list object that was passed to the constructor, not a copy
    // made here.
    ExitActivesAdapter adapter = new ExitActivesAdapter(exitDataLists);
    LinearLayoutManager manager = new LinearLayoutManager(getContext());
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(manager);

    // Every button dismisses before calling the listener, and the listener may be null.
    mCommitView.setOnClickListener(
        v -> {
          dismiss();
          if (mListener != null) mListener.exitInvoke();
        });
    mCancelView.setOnClickListener(
        v -> {
          dismiss();
          if (mListener != null) mListener.cancelInvoke();
        });
    mCloseView.setOnClickListener(
        v -> {
          dismiss();
          if (mListener != null) mListener.cancelInvoke();
        });

    adapter.notifyDataSetChanged();
  }

  @Override
  protected Boolean isFullScreen() {
    return true;
  }

  @Override
  protected String setLayout() {
    return "xl_sdk_dialog_exit_game";
  }

  @Override
  protected boolean clickCancelOutSize() {
    return false;
  }
}
