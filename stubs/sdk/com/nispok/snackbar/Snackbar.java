// Stand-in for the snackbar library's bar: a message and an action label in a row, shown until dismissed.
package com.nispok.snackbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nispok.snackbar.listeners.ActionClickListener;

public class Snackbar extends LinearLayout {
    public enum SnackbarDuration {
        LENGTH_INDEFINITE
    }

    private final TextView text;
    private final TextView action;

    private Snackbar(Context context) {
        super(context);
        int pad = (int) (14 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.DKGRAY);
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        action = new TextView(context);
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(action);
    }

    public static Snackbar with(Context context) {
        return new Snackbar(context);
    }

    public Snackbar text(String message) {
        text.setText(message);
        return this;
    }

    public Snackbar actionLabel(String label) {
        action.setText(label);
        return this;
    }

    /**
     * The duration is ignored here, so every bar stays until dismissed, unlike the library, which
     * hides timed bars on its own.
     */
    public Snackbar duration(SnackbarDuration duration) {
        return this;
    }

    public Snackbar color(int color) {
        setBackgroundColor(color);
        return this;
    }

    public Snackbar actionListener(final ActionClickListener listener) {
        action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onActionClicked(Snackbar.this);
                dismiss();
            }
        });
        return this;
    }

    public Snackbar actionColor(int color) {
        action.setTextColor(color);
        return this;
    }

    /**
     * The bar is removed at once here, with no slide-out animation as in the library.
     */
    void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
