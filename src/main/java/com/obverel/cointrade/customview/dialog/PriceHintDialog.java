/*
 * Shows a dialog with two optional HTML fee texts, a reference fee description and a self-paid fee
 * description, plus a close button. Both constructors end in showFees, which inflates the layout,
 * fills or hides each section, makes the close button dismiss the dialog, and sizes the window to
 * full width and content height.
 */
package com.obverel.cointrade.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.util.AppUtils;

/**
 * 价格提示dialog
 */
public class PriceHintDialog extends Dialog {

    public PriceHintDialog(Context context, String feeContent, String feeNoContent) {
        // Applies the shared dialog_public_style theme.
        this(context, R.style.dialog_public_style, feeContent, feeNoContent);
        showFees(feeContent, feeNoContent);
    }

    protected PriceHintDialog(Context context, int themeResId,  String feeContent, String feeNoContent) {
        super(context, themeResId);
        showFees(feeContent, feeNoContent);
    }

    /**
     * Each call inflates a new layout and installs it as the content view, replacing whatever was
     * shown before.
     */
    public void showFees(String feeContent, String feeNoContent) {
        //填充内容
        View parent = getLayoutInflater().inflate(R.layout.dialog_xianludetails_pricehint, null);

        //参考费用说明
        if (!TextUtils.isEmpty(feeContent)) {
            TextView tvFeeContent = (TextView) parent.findViewById(R.id.tv_feeContent);
            // The text goes through AppUtils.trimTrailingBreak before being parsed as HTML.
            tvFeeContent.setText(Html.fromHtml(AppUtils.trimTrailingBreak(feeContent)));
        } else {
            // A null or empty text hides both the section body and its title, so no heading is
            // left without content.
            parent.findViewById(R.id.tv_feeContentTitle).setVisibility(View.GONE);
            parent.findViewById(R.id.tv_feeContent).setVisibility(View.GONE);
        }
        //自理费用说明
        if (!TextUtils.isEmpty(feeNoContent)) {
            TextView tvFeeNoContent = (TextView) parent.findViewById(R.id.tv_feeNoContent);
            tvFeeNoContent.setText(Html.fromHtml(AppUtils.trimTrailingBreak(feeNoContent)));
        } else {
            parent.findViewById(R.id.tv_feeNoContentTitle).setVisibility(View.GONE);
            parent.findViewById(R.id.tv_feeNoContent).setVisibility(View.GONE);
        }
        //关闭
        parent.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        //设置dialog大小
        setContentView(parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWin = getWindow();
        // Clearing these two flags lets the window take focus and work with the input method.
        dialogWin.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // The soft keyboard starts hidden, and the window resizes if it opens.
        dialogWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Tapping outside the dialog dismisses it.
        setCanceledOnTouchOutside(true);
        super.setContentView(parent);
    }

    public void close() {
        dismiss();
    }
}
