/*
 * Shows a centred waiting dialog with a message, defaulting to "正在加载中". setup inflates the layout,
 * sets the text and applies whether an outside touch cancels; the public constructors run setup
 * twice through the protected constructor, and the last run decides the touch setting.
 */
package com.obverel.cointrade.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obverel.cointrade.R;

/*******************************************************************************
 * description         加载数据的进度条
 ******************************************************************************/
public class LoadingDialog extends Dialog {

    private TextView messageView;
    @SuppressWarnings("unused")
    private Context context;

    public LoadingDialog(Context context) {
        // The protected constructor has already run setup(true); this repeats it.
        this(context, R.style.customProgressDialog);
        this.context = context;
        setup(true);
    }

    public LoadingDialog(Context context, boolean touchable) {
        // The first setup(true) comes from the delegated constructor; this second call applies the
        // touchable choice, which is the one that sticks.
        this(context, R.style.customProgressDialog);
        this.context = context;
        setup(touchable);
    }

    protected LoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setup(true);
    }

    private void setup(boolean touchable) {
        View loadView = getLayoutInflater().inflate(R.layout.dialog_actionwait_progress, null);
        setContentView(loadView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Edits the window attributes in place to centre the dialog.
        getWindow().getAttributes().gravity = Gravity.CENTER;
        messageView = (TextView) findViewById(R.id.id_tv_loadingmsg);
        messageView.setText("正在加载中");
        setCanceledOnTouchOutside(touchable);
        super.setContentView(loadView);
    }

    public void setMessage(String message) {
        // Null or empty messages are ignored, so the previous text stays.
        if (message != null && message.length() > 0) {
            messageView.setText(message);
        }
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

}
