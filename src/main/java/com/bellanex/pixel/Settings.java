/*
 * Holds app-wide values as public static fields that any code can read or assign, each starting at
 * the default shown.
 */
package com.bellanex.pixel;

public class Settings {
    public static boolean firstLaunch = false;
    public static int tutorialPage = 0;
    public static int versionCode = 0;
    public static int screenWidth = 0;
    public static boolean gridVisible = false;
    public static String versionName = "";
}
