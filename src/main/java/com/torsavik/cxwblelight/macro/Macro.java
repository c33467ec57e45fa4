/*
 * Holds shared constants: the screen size taken from App, and the upper ends of the colour
 * temperature and brightness scales, each 1000.
 */
package com.torsavik.cxwblelight.macro;

import com.torsavik.cxwblelight.app.App;

public class Macro {

    /**
     * 屏组宽
     */
    public static final int SCREEN_WIDTH = App.SCREEN_WIDTH;
    /**
     * 屏组高
     */
    public static final int SCREEN_HEIGHT = App.SCREEN_HEIGHT;

    /**
     * 色温最大值
     */
    public static final float COLORTEMP_MAX = 1000;

    /**
     * 亮度最大值
     */
    public static final float BRIGHTNESS_MAX = 1000;
}
