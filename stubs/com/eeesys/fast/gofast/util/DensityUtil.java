// Stand-in for the gofast framework's DensityUtil (com.eeesys.fast.gofast).
package com.eeesys.fast.gofast.util;

import android.content.Context;

public class DensityUtil {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
