/*
 * Lets the user pick a travel date range on a MaterialCalendarView inside a dialog. A single-day
 * tap (onDateSelected) and a range selection (onRangeSelected) both write into the shared
 * selectedDays list, rejecting days before today, and updateSelectedText shows the current choice.
 * OK requires at least two entries, removes duplicates, sorts by date, dismisses, and then passes
 * the list to the OnDaysSelectedListener. configureCalendar limits the calendar to roughly one
 * year starting at the first of the current month.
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
import com.obverel.cointrade.customview.decorators.DisabledDayDecorator;
import com.obverel.cointrade.customview.decorators.WeekendDecorator;
import com.obverel.cointrade.util.TimeUtils;
import com.obverel.cointrade.util.ToastUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*******************************************************************************
 * description         日期范围选择器
 ******************************************************************************/
public class DateRangeDialog extends Dialog implements OnDateSelectedListener {

    private MaterialCalendarView calendarView;
    private TextView selectedTimeText;
    /**
     * Shared by both calendar listeners and the OK button; updateSelectedText sorts it in place,
     * and the same list object is passed to the listener.
     */
    private List<CalendarDay> selectedDays = new ArrayList<>();

    //选择后的监听，联动处理数据
    public interface OnDaysSelectedListener {
        /**
         * Receives the live selectedDays list, so later edits on this dialog are visible to the
         * receiver.
         */
        void onDaysSelected(List<CalendarDay> daySet);
    }

    private OnDaysSelectedListener listener;

    /**
     * Runs initView; the public constructor then runs it again, re-inflating the content and
     * replacing the view fields while selectedDays is kept.
     */
    protected DateRangeDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    public DateRangeDialog(Context context) {
        this(context, R.style.dialog_public_style);
        initView();
    }

    public void setOnDaysSelectedListener(OnDaysSelectedListener listener) {
        this.listener = listener;
    }

    public void initView() {
        View newView = getLayoutInflater().inflate(R.layout.dialog_selectdatacalendarview, null);

        calendarView = (MaterialCalendarView) newView.findViewById(R.id.calendarView);
        selectedTimeText = (TextView) newView.findViewById(R.id.tv_selectTime);
        configureCalendar();

        newView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });

        newView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least two entries are needed; one entry means only the departure has been
                // chosen.
                if (selectedDays.isEmpty()) {
                    ToastUtils.showToast("请选择出发和返程日期");
                } else if (selectedDays.size() == 1) {
                    ToastUtils.showToast("请选择返程日期");
                } else {
                    //去重并根据日期排序
                    Set<CalendarDay> hashSet = new HashSet<>(selectedDays);
                    selectedDays.clear();
                    selectedDays.addAll(hashSet);
                    // The comparator returns only -1 or 1, depending on data1.isBefore(data2), and never
                    // 0.
                    Collections.sort(selectedDays, new Comparator<CalendarDay>() {
                        @Override
                        public int compare(CalendarDay lhs, CalendarDay rhs) {
                            return compareDates(lhs, rhs);
                        }

                        public int compareDates(CalendarDay data1, CalendarDay data2) {
                            if (data1.isBefore(data2)) {
                                return -1;
                            } else {
                                return 1;
                            }
                        }
                    });
                    // The dialog is dismissed before the listener is called.
                    dismissDialog();
                    if (listener != null) {
                        listener.onDaysSelected(selectedDays);
                    }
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

    private void configureCalendar() {
        //设置日期显示
        calendarView.setTitleFormatter(new TitleFormatter() {
            @Override
            public CharSequence format(CalendarDay calendarDay) {
                StringBuffer stringBuffer = new StringBuffer();
                int year = calendarDay.getYear();
                // CalendarDay months here count from 0, hence the +1 for display.
                int month = 1 + calendarDay.getMonth();
                // The title is built from getYear() and getMonth()+1. For example, getYear()=Y and getMonth()=0 give "Y年1月".
                return stringBuffer.append(year).append("年").append(month).append("月");
            }
        });
        //设置可以选择的模式（区间选择）
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        //设置能够选择的日期范围
        int year = TimeUtils.getDateField(System.currentTimeMillis(), 0);
        // The minimum is day 1 of the month reported by TimeUtils.getDateField for now; the
        // maximum is one year later on the same month and day.
        int month = TimeUtils.getDateField(System.currentTimeMillis(), 1);
        int day = TimeUtils.getDateField(System.currentTimeMillis(), 2);
        calendarView.state()
                .edit()
                .setMinimumDate(CalendarDay.from(year, month, 1))
                .setMaximumDate(CalendarDay.from(year + 1, month, day))
                .commit();
        //设置周末和不可用的日期颜色
        calendarView.addDecorators(new WeekendDecorator(), new DisabledDayDecorator());
        //设置点击单个日期的监听
        calendarView.setOnDateChangedListener(this);
        //设置日期区域选择的监听
        calendarView.setOnRangeSelectedListener(new OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(MaterialCalendarView widget, List<CalendarDay> dates) {
                // Holds the current time of day, while nowDay keeps only year, month and day, so
                // today is excluded from rejection by the field comparison.
                Calendar calendar = Calendar.getInstance();
                CalendarDay nowDay = CalendarDay.from(calendar);
                // The first day before now (other than the one matching today's year, month and day) clears
                // the widget selection and stops the loop. Days already added by this loop stay in
                // selectedDays.
                for (CalendarDay date : dates) {
                    if (date.getCalendar().before(calendar) && (date.getYear() != nowDay.getYear() || date.getMonth() != nowDay.getMonth() || date.getDay() != nowDay.getDay())) {
                        // Resets the widget selection and then clears it, so the calendar shows
                        // nothing selected after a past day is hit.
                        widget.setSelectedDate(new CalendarDay());
                        widget.clearSelection();
                        break;
                    } else {
                        selectedDays.add(date);
                    }
                }
                // Called whether or not the loop stopped early, so the text reflects whatever was
                // appended.
                updateSelectedText();
            }
        });
    }

    public void dismissDialog() {
        this.dismiss();
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        Calendar calendar = Calendar.getInstance();
        // Like the range listener, today is allowed. A rejected tap clears the widget selection and
        // empties selectedDays.
        if (date.isBefore(CalendarDay.from(calendar))) {
            widget.setSelectedDate(new CalendarDay());
            widget.clearSelection();
            selectedDays.clear();
        } else {
            // A valid tap replaces everything with just this day, starting a new range.
            selectedDays.clear();
            selectedDays.add(date);
        }
        updateSelectedText();
    }

    //更新选择后的日期
    private void updateSelectedText() {
        if (selectedDays.isEmpty()) {
            selectedTimeText.setText("");
        } else if (selectedDays.size() == 1) {
            // A single day shows as "M月D日—" while waiting for the return date. M is getMonth()+1.
            selectedTimeText.setText((selectedDays.get(0).getMonth() + 1) + "月" + selectedDays.get(0).getDay() + "日—");
        } else {
            Collections.sort(selectedDays, new Comparator<CalendarDay>() {
                @Override
                public int compare(CalendarDay lhs, CalendarDay rhs) {
                    return compareDates(lhs, rhs);
                }

                public int compareDates(CalendarDay data1, CalendarDay data2) {
                    if (data1.isBefore(data2)) {
                        return -1;
                    } else if (data1.equals(data2)) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            selectedTimeText.setText((selectedDays.get(0).getMonth() + 1) + "月" + selectedDays.get(0).getDay() + "日"
                    + "—" + (selectedDays.get(selectedDays.size() - 1).getMonth() + 1) + "月"
                    + selectedDays.get(selectedDays.size() - 1).getDay() + "日");
        }
    }

}
