/*
 * A ListView whose rows slide left to reveal a strip of menu buttons. setAdapter wraps the
 * caller's adapter in MenuAdapter, which puts each item view in a Row together with a button strip
 * laid out just past its right edge. The strip is built once per Row from the SwipeMenuCreator.
 * dispatchTouchEvent takes over a mostly horizontal drag on a row with buttons, scrolls that Row,
 * and on release snaps it open or shut. mOpenRow tracks the open row, which closes when another
 * row is touched or its view is reused. Tapping a button closes the row and reports position, menu
 * and index.
 */
package com.peltatix.ttc.widgets.swipeview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class Swipelistview extends ListView {
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mCreator;
    private OnMenuItemClickListener mListener;
    private final int mSlop;
    /**
     * Down coordinates in view space; moves are measured from here for the whole gesture.
     */
    private float mDownX, mDownY;
    /**
     * The Row's scroll at the down event, so a drag on an already open row continues from its open
     * offset.
     */
    private int mStartScroll;
    private boolean mSwiping;
    private Row mTouchRow, mOpenRow;

    public Swipelistview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // After wrapping, getAdapter returns the MenuAdapter; the caller's adapter is reached
        // through getWrappedAdapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                // pointToPosition gives an adapter position, so subtracting the first visible
                // position gives the child index. A miss gives -1, a negative index, for which
                // getChildAt returns null. Header or footer children fail the Row check below.
                View v = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
                mTouchRow = v instanceof Row ? (Row) v : null;
                // Touching anywhere other than the open row closes it at once, whatever the
                // gesture turns out to be.
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    mOpenRow.scrollTo(0, 0);
                    mOpenRow = null;
                }
                mStartScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // A swipe starts only on a Row whose strip has width. The horizontal move must
                // pass the slop and exceed the vertical move, so diagonal scrolls stay with the
                // list.
                if (!mSwiping && mTouchRow != null && mTouchRow.menuWidth() > 0
                        && Math.abs(dx) > mSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    // The list gets a cancel so it drops any pressed row or scroll; later moves of
                    // this swipe are consumed here.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    // Scroll is the start scroll minus dx, clamped to 0..menu width. With a 300px
                    // menu, a closed row dragged 120px left goes to 120. An open row at 300
                    // dragged 50px right goes to 250. A rightward drag on a closed row stays at 0.
                    mTouchRow.scrollTo((int) Math.max(0, Math.min(mTouchRow.menuWidth(), mStartScroll - dx)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // Snaps open past half the menu width: with a 300px menu, 160 opens and 150
                    // closes.
                    boolean open = mTouchRow.getScrollX() > mTouchRow.menuWidth() / 2;
                    mTouchRow.scrollTo(open ? mTouchRow.menuWidth() : 0, 0);
                    mOpenRow = open ? mTouchRow : null;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Holds the content at child index 0 and the button strip after it. Content fills the row and
     * the strip sits past the right edge, so a scrollX between 0 and menuWidth reveals part or all
     * of it.
     */
    private class Row extends ViewGroup {
        View content;
        final LinearLayout menuView;
        SwipeMenu menu;
        int position;

        Row(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            addView(menuView);
        }

        int menuWidth() {
            // This is the measured width, so it is 0 before the first measure and 0 for a menu
            // with no items.
            return menuView.getMeasuredWidth();
        }

        void setContent(View view) {
            // Getting back the same view from the wrapped adapter keeps it in place; a different
            // view replaces the old one at index 0.
            if (view != content) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                addView(view, 0);
            }
        }

        void buildMenu() {
            menu = new SwipeMenu();
            // Needs mCreator to be set; getView only calls this when it is.
            mCreator.create(menu);
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.background);
                button.setText(item.title);
                button.setTextSize(item.titleSize);
                button.setTextColor(item.titleColor);
                // Copied into a final local so each click listener reports its own index.
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scrollTo(0, 0);
                        mOpenRow = null;
                        if (mListener != null) {
                            // position is read at click time, so it is the position this Row was
                            // last bound to, not the one when the menu was built.
                            mListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            LayoutParams lp = content.getLayoutParams();
            // Content is measured at exactly the row width with its own height rule; a null
            // LayoutParams counts as wrap_content.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
            int height = content.getMeasuredHeight();
            // The strip is measured at its natural width and forced to the content's height, so
            // buttons match the row height.
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            content.layout(0, 0, r - l, b - t);
            // The strip starts at the row's right edge and extends outward, off screen until the
            // row scrolls.
            menuView.layout(r - l, 0, r - l + menuView.getMeasuredWidth(), b - t);
        }
    }

    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every view this adapter hands out is a Row, so a recycled convertView from the list
            // can be cast.
            Row row = (Row) convertView;
            if (row == null) {
                row = new Row(getContext());
            } else if (row.getScrollX() != 0) {
                row.scrollTo(0, 0);
                if (mOpenRow == row) {
                    mOpenRow = null;
                }
            }
            // The menu is built once and kept through reuse. A Row first bound with no creator
            // gets its menu on a later bind once a creator is set.
            if (row.menu == null && mCreator != null) {
                row.buildMenu();
            }
            row.position = position;
            // The Row's current content goes in as convertView so the wrapped adapter can reuse
            // its own view.
            row.setContent(mAdapter.getView(position, row.content, parent));
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        /**
         * The remaining methods forward unchanged, so counts, ids, view types and data-change
         * notices all come from the wrapped adapter.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
