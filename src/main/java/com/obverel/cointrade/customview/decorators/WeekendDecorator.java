package com.obverel.cointrade.customview.decorators;

import android.graphics.Color;
import android.text.style.ForegroundColorSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.h;
import com.prolificinteractive.materialcalendarview.i;

import java.util.Calendar;

/*******************************************************************************
 * description         周末颜色设置
 ******************************************************************************/
public class WeekendDecorator implements h {

    /**
     * One Calendar instance is reused by every call to a, so each check overwrites the previous
     * day's values.
     */
    private final Calendar color = Calendar.getInstance();

    @Override
    public boolean a(CalendarDay day) {
        day.b(color);
        int weekday = color.get(Calendar.DAY_OF_WEEK);
        // Saturday and Sunday both match. The weekday is read from color after day.b(color).
        return weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY;
    }

    @Override
    public void a(i facade) {
        // Matching days get this fixed foreground color.
        facade.a(new ForegroundColorSpan(Color.parseColor("#fd755c")));
    }
}
