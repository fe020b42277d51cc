// Stand-in for the snackbar library's manager: one bar at a time, at the bottom of the given container.
package com.nispok.snackbar;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SnackbarManager {
    private static Snackbar current;

    /**
     * Bars appear here with no slide-in animation and no timer.
     */
    public static void show(Snackbar snackbar, ViewGroup parent) {
        dismiss();
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            parent.addView(snackbar, lp);
        } else {
            parent.addView(snackbar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        current = snackbar;
    }

    public static void dismiss() {
        if (current != null) {
            current.dismiss();
            current = null;
        }
    }
}
