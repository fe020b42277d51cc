/*
 * Saves and reads a single refresh time string under the key "time" in the private preferences
 * file "refresh_time". Reading gives an empty string when nothing has been saved. The write uses
 * commit, which finishes on the calling thread.
 */
package com.peltatix.ttc.widgets.pulltorefresh;

import android.content.Context;

public class RefreshTime {
    private static final String PREFS = "refresh_time";

    public static void setRefreshTime(Context context, String time) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("time", time).commit();
    }

    public static String getRefreshTime(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("time", "");
    }
}
