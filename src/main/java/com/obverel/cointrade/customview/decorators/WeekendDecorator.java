package com.obverel.cointrade.customview.decorators;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;

/*******************************************************************************
 * description         周末颜色设置
 ******************************************************************************/
public class WeekendDecorator implements DayViewDecorator {

    /**
     * One Calendar instance is reused by every call to shouldDecorate, so each check overwrites the previous
     * day's values.
     */
    private final Calendar calendar = Calendar.getInstance();

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        day.copyTo(calendar);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        // Saturday and Sunday both match. The weekday is read from calendar after day.copyTo(calendar).
        return weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY;
    }

    @Override
    public void decorate(DayViewFacade facade) {
        // Matching days get this fixed foreground color.
        facade.addSpan(new ForegroundColorSpan(Color.parseColor("#fd755c")));
    }
}
