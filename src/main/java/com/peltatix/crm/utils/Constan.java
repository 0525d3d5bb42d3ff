package com.peltatix.crm.utils;

/**
 * App-wide state.
 */
public class Constan {

    /**
     * 演示状态. 10012 means not in the demo: the app starts outside it, entering the demo
     * (StartActivity) sets 0, and tapping the demo badge (FloatView) sets it back to 10012.
     */
    public static int isYanshi = 10012;
}
