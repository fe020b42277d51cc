/*
 * A ListView that grows a text header from height 0 when the user drags down while the top is
 * showing. On release, a header taller than about 60dp starts a refresh. dispatchTouchEvent tracks
 * raw Y: once a pull starts, it cancels the list's own handling and resizes the header itself. On
 * release it either parks the header at the threshold and calls onRefresh, or collapses it. A
 * separate upward drag of more than the threshold, ending with the last row visible, calls
 * onLoadMore. Neither listener call can fire again until the caller's stopRefresh or stopLoadMore
 * clears its flag.
 */
package com.peltatix.ttc.widgets.pulltorefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshSwipeMenuListView extends ListView {
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final TextView mHeader;
    private final int mThreshold;
    private final int mSlop;
    private IXListViewListener mListener;
    private boolean mPullRefreshEnable = true;
    private boolean mRefreshing, mLoading, mPulling;
    private String mState = "下拉刷新";
    private String mTime = "";
    private float mLastY, mDownY;

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // About 60dp in pixels, for example 180px on a density-3 screen.
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new TextView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // ListView measures a header of height 0 as wrap_content: it takes the height it is given
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getLayoutParams().height, MeasureSpec.EXACTLY));
            }
        };
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // The header is added as non-selectable with no data, so it occupies position 0. A first
        // visible position of 0 therefore means the header is at the top of the screen.
        addHeaderView(mHeader, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
        if (!enable) {
            // Turning pulling off also collapses any header that is currently showing.
            setHeaderHeight(0);
        }
    }

    public void setRefreshTime(String time) {
        mTime = time;
        // Rewrites the header text with the current state and the new time.
        showState(mState);
    }

    public void stopRefresh() {
        // The guard keeps a call made outside a refresh from collapsing a header the user is still
        // pulling.
        if (mRefreshing) {
            mRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        mLoading = false;
    }

    private void setHeaderHeight(int height) {
        mHeader.getLayoutParams().height = height;
        mHeader.requestLayout();
    }

    private void showState(String state) {
        mState = state;
        // An empty time shows the state alone; otherwise a second line adds the time label.
        mHeader.setText(TextUtils.isEmpty(mTime) ? state : state + "\n最近更新：" + mTime);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // mDownY stays fixed for the whole gesture, while mLastY moves with each event to
                // give per-event deltas.
                mLastY = mDownY = ev.getRawY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // A pull starts at most once per gesture, only at the top, never while refreshing,
                // and only after the finger has moved down more than the touch slop from where it
                // went down.
                if (!mPulling && mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
                        && ev.getRawY() - mDownY > mSlop) {
                    mPulling = true;
                    // The list gets a cancel copy of this event so it drops any pressed row or
                    // scroll it had started. It sees no further events from this gesture.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mPulling) {
                    // The header grows by the move divided by 1.8 and never drops below 0. A 90px
                    // drag adds 50px, so a 180px threshold needs about 324px of drag.
                    int height = Math.max(0, mHeader.getLayoutParams().height + (int) (dy / 1.8f));
                    setHeaderHeight(height);
                    showState(height > mThreshold ? "释放立即刷新" : "下拉刷新");
                    // Consuming the move keeps the list from scrolling while the header grows.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    // A refresh needs a listener; without one, the header collapses even past the
                    // threshold.
                    if (mHeader.getLayoutParams().height > mThreshold && mListener != null) {
                        mRefreshing = true;
                        // The header stays open at exactly the threshold height until stopRefresh.
                        setHeaderHeight(mThreshold);
                        showState("正在刷新...");
                        mListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                // This fires on a release or cancel that ends more than the threshold above the
                // down point while the last position is visible. getCount includes the header, so
                // getCount() - 1 is the last row.
                if (!mLoading && mListener != null && mDownY - ev.getRawY() > mThreshold
                        && getLastVisiblePosition() == getCount() - 1) {
                    mLoading = true;
                    mListener.onLoadMore();
                }
                break;
        }
        // Everything outside a pull goes through ListView's normal handling.
        return super.dispatchTouchEvent(ev);
    }
}
