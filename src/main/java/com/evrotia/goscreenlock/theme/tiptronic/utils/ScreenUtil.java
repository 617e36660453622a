/*
 * Holds the screen width, height, density and status bar height in static fields that views read
 * for layout. The defaults stay in effect until RootView's init overwrites the size and calls both
 * loaders.
 */
package com.evrotia.goscreenlock.theme.tiptronic.utils;

import android.content.Context;

/**
 * 屏幕信息
 */
public final class ScreenUtil {
    /**
     * 屏幕宽度
     */
    public static int screenWidth = 480;

    /**
     * 屏幕高度
     */
    public static int screenHeight = 800;

    /**
     * 屏幕像素密度
     */
    public static float density = 1;

    /**
     * 状态栏高度
     */
    public static int statusBarHeight = 25;

    /**
     * 获取屏幕像素密度
     */
    public static void loadDensity(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * 获取状态栏高度
     */
    @SuppressWarnings("rawtypes")
    public static void loadStatusBarHeight(Context context) {
        try {
            // Reads the platform's internal status_bar_height dimension by reflection; if any step
            // throws, statusBarHeight keeps its earlier value, which is 25 by default.
            Class sbc = Class.forName("com.android.internal.R$dimen");
            Object obj = sbc.newInstance();
            int resid = Integer.parseInt(sbc.getField("status_bar_height").get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
