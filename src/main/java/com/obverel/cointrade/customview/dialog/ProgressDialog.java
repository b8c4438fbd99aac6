/*
 * Shows a progress bar with a title, a percentage label and a cancel button that a touch outside
 * cannot close. initView wires the views; callers then set the title and button text, feed
 * progress values and supply the cancel button's listener, which has no default action.
 */
package com.obverel.cointrade.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obverel.cointrade.R;

/*******************************************************************************
 * description         自定义进度条
 ******************************************************************************/
public class ProgressDialog extends Dialog {

    private ProgressBar progressBar;
    private Button cancelButton;
    private TextView titleText;
    private TextView progressText;

    /**
     * The protected constructor already ran initView; this runs it again, so the fields point at
     * the second inflated view.
     */
    public ProgressDialog(Context context) {
        this(context, R.style.dialog_public_style);
        initView();
    }

    protected ProgressDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    /**
     * 设置显示的文字
     *
     * @param title     提示语
     * @param alertText 取消按钮的文字
     * @param canCancel 是否可以取消
     */
    public void setTitleAndButton(String title, String alertText, boolean canCancel) {
        titleText.setText(title);
        cancelButton.setText(alertText);
        // Only disables the button; passing true later does not re-enable a button that was
        // already disabled.
        if (!canCancel) {
            cancelButton.setEnabled(false);
        }
    }

    private void initView() {
        View view = getLayoutInflater().inflate(R.layout.dialog_actionwaitprogress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_actionWait);
        cancelButton = (Button) view.findViewById(R.id.btn_cancelAction);
        titleText = (TextView) view.findViewById(R.id.iv_actionWaitTitle);
        progressText = (TextView) view.findViewById(R.id.tv_progress);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // FLAG_ALT_FOCUSABLE_IM keeps this window from becoming the soft keyboard's target.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setCanceledOnTouchOutside(false);
        super.setContentView(view);
    }

    public void setProgress(int progress) {
        // Negative values are ignored; no upper limit is checked here. Example: 57 sets the bar to
        // 57 and the label to "57%".
        if (progress >= 0) {
            progressBar.setProgress(progress);
            progressText.setText(progress + "%");
        }
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

}
