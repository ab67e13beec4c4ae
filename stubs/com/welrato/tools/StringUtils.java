/*
 * Stand-in for the UCS/YZX IM SDK's StringUtils, which no registry serves.
 */
package com.welrato.tools;

public class StringUtils {

    /** True for null and "". */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
