// Stand-in for the gofast framework's JsonUtils (com.eeesys.fast.gofast): Gson serialisation.
package com.eeesys.fast.gofast.util;

import com.google.gson.Gson;

public class JsonUtils {
    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
