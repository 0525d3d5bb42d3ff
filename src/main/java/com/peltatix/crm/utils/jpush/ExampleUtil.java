package com.peltatix.crm.utils.jpush;

import com.peltatix.crm.utils.StringUtils;

/**
 * Helpers for the push messages.
 */
public class ExampleUtil {

    /**
     * True for null, an empty or a blank string.
     */
    public static boolean isEmpty(String s) {
        return !StringUtils.isValide(s);
    }
}
