/*
 * Builds, in code, a horizontal bar holding a single-line text field and a tappable label. Tapping
 * the label and using the keyboard's search action both lead to search. search hands the trimmed
 * field text to the listener when one is set.
 */
package com.peltatix.ttc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchView extends LinearLayout {
    public interface SearchViewListener {
        void onSearch(String text);
    }

    private final EditText mInput;
    private SearchViewListener mListener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mInput = new EditText(context);
        mInput.setSingleLine(true);
        mInput.setTextSize(14);
        mInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    // Returning false for any other action id leaves that action to EditText's
                    // default handling.
                    return false;
                }
                search();
                return true;
            }
        });
        // Width 0 with weight 1 makes the field take all the width left over after the label.
        addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView button = new TextView(context);
        button.setText("搜索");
        button.setTextSize(15);
        button.setPadding(20, 10, 20, 10);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHint(String hint) {
        mInput.setHint(hint);
    }

    public void setSearchViewListener(SearchViewListener listener) {
        mListener = listener;
    }

    private void search() {
        if (mListener != null) {
            // Text is trimmed, so "  car " arrives as "car" and a blank field arrives as an empty
            // string. With no listener set, nothing happens.
            mListener.onSearch(mInput.getText().toString().trim());
        }
    }
}
