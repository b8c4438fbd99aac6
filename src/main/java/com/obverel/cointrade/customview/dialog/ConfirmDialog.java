/*
 * Builds a confirm dialog from one inflated layout with a title, a message and either a left/right
 * button pair or a single button. setup wires the views and the window behaviour, and callers then
 * fill in text and click listeners through the setters. The type value chooses whether Back is
 * swallowed (1) or an outside touch cancels (2). By default the left button dismisses the dialog;
 * the other buttons do nothing until a listener is set.
 */
package com.obverel.cointrade.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obverel.cointrade.R;

/*******************************************************************************
 * description         确认和取消的对话框
 ******************************************************************************/
public class ConfirmDialog extends Dialog implements DialogInterface.OnKeyListener {

    private Button rightButton;
    private Button leftButton;
    private Button singleButton;
    private TextView titleText;
    private TextView messageText;

    /**
     * Read by setup; stays 0 unless the three-argument constructor sets it, and 0 means neither
     * Back blocking nor outside-touch cancel.
     */
    private int type;

    /**
     * The delegated constructor has already run setup(false), so this runs it a second time; the
     * second inflation replaces the content and the fields.
     */
    public ConfirmDialog(Context context) {
        this(context, R.style.dialog_public_style);
        setup(false);
    }

    /**
     * setup first runs inside the delegated constructor while type is still 0. The call here runs
     * after type is assigned, so this second setup decides the key and touch behaviour and which
     * button row shows.
     */
    public ConfirmDialog(Context context, boolean isSigleBtn, int type) {
        this(context, R.style.dialog_public_style);
        this.type = type;
        setup(isSigleBtn);
    }

    protected ConfirmDialog(Context context, int theme) {
        super(context, theme);
        setup(false);
    }

    /**
     * Inflates a fresh view each call and reassigns every view field, so setters affect only the
     * view from the latest call.
     */
    public void setup(boolean isSigleBtn) {
        View view = getLayoutInflater().inflate(R.layout.dialog_public_confirmandcancel, null);
        titleText = (TextView) view.findViewById(R.id.tv_dialogtitle);
        messageText = (TextView) view.findViewById(R.id.tv_dialogmessage);
        rightButton = (Button) view.findViewById(R.id.btn_right);

        // A listener set later through setLeftClickListener replaces this dismiss, so such a
        // listener must dismiss the dialog itself if it should close.
        leftButton = (Button) view.findViewById(R.id.btn_left);
        //默认取消一个按钮
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        //单独按钮
        singleButton = (Button) view.findViewById(R.id.btn_singleBtn);
        // Single mode hides the two-button row and shows the single-button row; otherwise the
        // layout's own visibility is kept.
        if (isSigleBtn) {
            view.findViewById(R.id.layout_layout_twoBtn).setVisibility(View.GONE);
            view.findViewById(R.id.layout_layout_oneBtn).setVisibility(View.VISIBLE);
        }

        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // FLAG_ALT_FOCUSABLE_IM keeps this window from becoming the soft keyboard's target.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setCanceledOnTouchOutside(false);
        switch (type) {
            case 1:
                setOnKeyListener(this);
                break;
            case 2:
                setCanceledOnTouchOutside(true);
                break;
        }
        super.setContentView(view);
    }

    public void setTitle(String title) {
        // INVISIBLE, not GONE, so an empty title still keeps its space in the layout.
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.INVISIBLE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
    }

    public void setMessage(String message) {
        // Messages longer than 40 characters drop to 14 sp; the size is never restored, so a later
        // short message on the same dialog stays small.
        if (message != null && message.length() > 40) {
            messageText.setTextSize(14);
        }
        messageText.setText(Html.fromHtml(message));
    }

    public void setMessageLeftAligned(String message) {
        if (message != null && message.length() > 40) {
            messageText.setTextSize(14);
        }
        messageText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        messageText.setText(Html.fromHtml(message));
    }

    public void setLeftText(String text) {
        leftButton.setText(text);
    }

    public void setRightTextColor(int colorId) {
        // Takes a colour resource id, not a colour value, and resolves it through the context's
        // resources.
        rightButton.setTextColor(this.getContext().getResources().getColor(colorId));
    }

    public void setRightText(String text) {
        rightButton.setText(text);
    }

    public void setSingleTextColor(int colorId) {
        singleButton.setTextColor(this.getContext().getResources().getColor(colorId));
    }

    public void setSingleText(String text) {
        singleButton.setText(text);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setSingleClickListener(View.OnClickListener listener) {
        singleButton.setOnClickListener(listener);
    }

    private void dismissDialog() {
        this.dismiss();
    }

    @Override
    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        // Consumes Back events with repeat count 0 while the dialog is showing, so Back cannot
        // cancel it; this is only registered when type is 1.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isShowing()) {
                return true;
            }
        }
        return false;
    }

}
