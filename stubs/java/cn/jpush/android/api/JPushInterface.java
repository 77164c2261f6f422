/*
 * Stand-in for JPush's client library (a push service that no registry here serves): init only
 * records that push was started for the app.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static int initCount;

    public static void init(Context context) {
        initCount++;
    }

    /** How many times the app started push in this process. */
    public static int getInitCount() {
        return initCount;
    }
}
