/*
 * Converts dp to pixels with the screen density, adding 0.5 to round to the nearest pixel; for
 * example 10 dp at density 2.75 gives 28.
 */
package com.obverel.cointrade.util;

import com.obverel.cointrade.application.AppApplication;

public class DensityUtils {

    public static int dp2px(float dp) {
        final float scale = AppApplication.appContext.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

}
