package com.obverel.cointrade.customview.decorators;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.h;
import com.prolificinteractive.materialcalendarview.i;

import java.util.Calendar;

/*******************************************************************************
 * description         一天之前的颜色
 ******************************************************************************/
public class DisabledDayDecorator implements h {

    private final Calendar color = Calendar.getInstance();

    @Override
    public boolean a(CalendarDay day) {
        day.b(color);
        // A fresh Calendar is taken on each call, so the cutoff moves with the clock while the
        // calendar stays open.
        Calendar now = Calendar.getInstance();
        CalendarDay nowDay = CalendarDay.a(now);
        // Matches days before the current moment, except one whose b, c and d values all equal
        // those of today's CalendarDay.
        return day.f().before(now) && (day.b() != nowDay.b() || day.c() != nowDay.c() || day.d() != nowDay.d());
    }

    @Override
    public void a(i facade) {
        facade.a(new ForegroundColorSpan(Color.parseColor("#d4d4e5")));
    }
}
