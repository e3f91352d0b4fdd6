/*
 * Converts dp to pixels with the context's display metrics; for example, 10 dp at density 2 gives
 * 20 px.
 */
package com.seldalor.common_utils;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtil {

    public static float dp2px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
