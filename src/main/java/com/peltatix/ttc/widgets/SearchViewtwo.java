/*
 * The SearchView bar with a fixed hint, set after the parent has built the field.
 */
package com.peltatix.ttc.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class SearchViewtwo extends SearchView {
    public SearchViewtwo(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHint("搜索用户");
    }
}
