/*
 * Lets the user pick how many adults, children and babies travel, with plus and minus buttons for
 * each. Counts start at 1 adult, 0 children and 0 babies and live in fields that the click
 * handlers change and echo into the matching text views. OK refuses a total of zero; otherwise it
 * calls the OnPeopleSelectedListener with the three counts and then dismisses.
 */
package com.obverel.cointrade.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obverel.cointrade.R;
import com.obverel.cointrade.util.ToastUtils;

/*******************************************************************************
 * description         选择人数的界面
 ******************************************************************************/
public class PeopleCountDialog extends Dialog {

    private TextView bigPeopleText;//成人数
    private TextView childPeopleText;//儿童数
    private TextView babyPeopleText;//婴儿数
    /**
     * Only the click handlers write these values to the text views, so the numbers shown at first
     * come from the layout, not from these fields.
     */
    private int adultCount = 1;//成人数
    private int childCount = 0;// 儿童数
    private int babyCount = 0;// 婴儿数

    //选择后的监听，联动处理数据
    public interface OnPeopleSelectedListener {
        void onPeopleSelected(int adultNum, int childNum, int babyNum);
    }

    private OnPeopleSelectedListener listener;

    /**
     * Runs initView; the public constructor runs it again, re-inflating the views and replacing
     * the text view fields while the counts are kept.
     */
    protected PeopleCountDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    public PeopleCountDialog(Context context) {
        this(context, R.style.dialog_public_style);
        initView();
    }

    public void setOnPeopleSelectedListener(OnPeopleSelectedListener listener) {
        this.listener = listener;
    }

    public void initView() {
        View newView = getLayoutInflater().inflate(R.layout.dialog_dingzhiselectpoplenum, null);

        bigPeopleText = (TextView) newView.findViewById(R.id.tv_bigPopleNum);
        childPeopleText = (TextView) newView.findViewById(R.id.tv_childPopleNum);
        babyPeopleText = (TextView) newView.findViewById(R.id.tv_babyPopleNum);
        //成人
        newView.findViewById(R.id.iv_bigPople_subtract).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decrementing stops at 0; for example, 1 adult goes to 0 and a further tap is
                // ignored. Incrementing has no upper limit.
                if (adultCount > 0) {
                    adultCount--;
                    bigPeopleText.setText(adultCount + "");
                }
            }
        });
        newView.findViewById(R.id.iv_bigPople_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adultCount++;
                bigPeopleText.setText(adultCount + "");
            }
        });
        //儿童
        newView.findViewById(R.id.iv_childPople_subtract).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (childCount > 0) {
                    childCount--;
                    childPeopleText.setText(childCount + "");
                }
            }
        });
        newView.findViewById(R.id.iv_childPople_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                childCount++;
                childPeopleText.setText(childCount + "");
            }
        });
        //婴儿
        newView.findViewById(R.id.iv_babyPople_subtract).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (babyCount > 0) {
                    babyCount--;
                    babyPeopleText.setText(babyCount + "");
                }
            }
        });
        newView.findViewById(R.id.iv_babyPople_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                babyCount++;
                babyPeopleText.setText(babyCount + "");
            }
        });
        newView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an all-zero total is rejected, so 0 adults with 1 child is accepted.
                if (adultCount == 0 && childCount == 0 && babyCount == 0) {
                    ToastUtils.showToast("人数不能为0！");
                } else {
                    // The listener is called before the dialog is dismissed.
                    if (listener != null) {
                        listener.onPeopleSelected(adultCount, childCount, babyCount);
                    }
                    dismissDialog();
                }
            }
        });

        setContentView(newView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = getWindow();
        // Clearing both flags lets the window take focus and work with the input method.
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setCanceledOnTouchOutside(true);//设置点击Dialog外部任意区域关闭Dialog

        super.setContentView(newView);
    }

    public void dismissDialog() {
        this.dismiss();
    }

}
