/*
 * Greys out calendar days that lie before today by adding a pale foreground colour span.
 * MaterialCalendarView asks shouldDecorate for each day and applies decorate to every day that
 * matches.
 */
package com.obverel.cointrade.customview.decorators;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

/*******************************************************************************
 * description         一天之前的颜色
 ******************************************************************************/
public class DisabledDayDecorator implements DayViewDecorator {

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        Calendar now = Calendar.getInstance();
        CalendarDay nowDay = CalendarDay.from(now);
        // Matches days before the current moment, except one whose year, month and day all equal
        // those of today's CalendarDay.
        return day.getCalendar().before(now) && (day.getYear() != nowDay.getYear() || day.getMonth() != nowDay.getMonth() || day.getDay() != nowDay.getDay());
    }

    @Override
    public void decorate(DayViewFacade facade) {
        // A new span is created for each call, so decorated days never share one span object.
        facade.addSpan(new ForegroundColorSpan(Color.parseColor("#d4d4e5")));
    }
}
