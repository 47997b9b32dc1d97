// Stand-in for the gofast framework's InflaterUtils (com.eeesys.fast.gofast).
package com.eeesys.fast.gofast.util;

import android.content.Context;
import android.view.LayoutInflater;

public class InflaterUtils {
    public static LayoutInflater getInflater(Context context) {
        return LayoutInflater.from(context);
    }
}
