/*
 * Encodes a string into bytes with a given charset, picking the call by Android API level.
 */
package com.rendara.toolsfinal.io;

import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class StringCodingUtils {
    public static byte[] getBytes(String sourse, Charset charSet) {
        byte[] data = null;
        // Below API 9 the name-based overload is used; an unsupported name leaves the result null.
        if (Build.VERSION.SDK_INT < 9) {
            try {
                data = sourse.getBytes(charSet.name());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            data = sourse.getBytes(charSet);
        }
        return data;
    }
}
