// Stand-in for the gofast framework's EncodeUtils (com.eeesys.fast.gofast): URL encoding in UTF-8.
package com.eeesys.fast.gofast.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncodeUtils {
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
