package com.bellanex.pixel;

/**
 * Global editor settings in static fields. Each starts as zero, false or empty.
 */
public class Settings {
    public static boolean dirty = false;
    public static int brushSize = 0;
    public static int alpha = 0;
    public static int zoom = 0;
    public static boolean gridVisible = false;
    public static String lastPath = "";
}
