package com.peltatix.crm.utils;

/**
 * App-wide state.
 */
public class Constan {

    /**
     * 演示状态. 10012 means not in the demo: the app starts outside it, and tapping the demo badge
     * (FloatView) sets it back to 10012 when the user leaves the demo.
     */
    public static int isYanshi = 10012;
}
