// Stand-in for the unserved com.zhusx core library: date helpers.
package com.zhusx.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class _Dates {
    /** The text parsed with the pattern, or null when the text is null or does not match. */
    public static Date toDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (Exception e) {
            return null;
        }
    }
}
