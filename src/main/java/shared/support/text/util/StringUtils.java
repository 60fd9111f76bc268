/*
 * Two static helpers: one copies a view's trimmed text into a map, and the other wraps a string in
 * a StringBuilder.
 */
package shared.support.text.util;

import android.widget.TextView;

import java.util.Map;

/**
 * Small text helpers shared by the screens.
 */
public final class StringUtils {

    /**
     * Puts the view's trimmed text under k1 and v under k2.
     */
    public static void putEntries(TextView in, Map m, String k1, String k2, Object v) {
        // put replaces any earlier value, and if k1 equals k2 the second put leaves v under that
        // key.
        m.put(k1, in.getText().toString().trim());
        m.put(k2, v);
    }

    public static StringBuilder newBuilder(String s) {
        // The builder starts with a copy of s's characters.
        return new StringBuilder(s);
    }
}
