/*
 * Callback that Swipelistview calls once per new Row to add items to that Row's empty SwipeMenu.
 */
package com.peltatix.ttc.widgets.swipeview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
