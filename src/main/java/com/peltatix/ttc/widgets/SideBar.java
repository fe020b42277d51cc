/*
 * Draws the letters A to Z plus "#" in equal vertical slots and reports which slot a finger is
 * over. onTouchEvent maps the touch Y to a slot. When the slot changes, it stores the slot in
 * mChoose, tells the listener, shows the letter in the optional preview TextView and redraws so
 * onDraw highlights it. Lifting or cancelling the touch clears the choice and hides the preview.
 */
package com.peltatix.ttc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SideBar extends View {
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener mListener;
    private TextView mTextView;
    /**
     * -1 means no letter is highlighted.
     */
    private int mChoose = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight() / (float) LETTERS.length();
        for (int i = 0; i < LETTERS.length(); i++) {
            mPaint.setColor(i == mChoose ? Color.rgb(0x33, 0x99, 0xFF) : Color.GRAY);
            // The baseline is the slot centre pushed down by a third of the text size, so glyphs
            // look vertically centred. On a 540px view each of the 27 slots is 20px, so "B" sits
            // at 20 + 10 + size/3.
            canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, h * i + h / 2 + mPaint.getTextSize() / 3, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            if (mTextView != null) {
                mTextView.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        // A touch at y = 100 on a 540px view gives (int)(100/540*27) = 5, the letter F. Results
        // outside 0..26 fail the check below, so dragging past either end keeps the last letter.
        int c = (int) (event.getY() / getHeight() * LETTERS.length());
        if (c != mChoose && c >= 0 && c < LETTERS.length()) {
            mChoose = c;
            String s = LETTERS.substring(c, c + 1);
            if (mListener != null) {
                mListener.onTouchingLetterChanged(s);
            }
            if (mTextView != null) {
                mTextView.setText(s);
                mTextView.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        // Returning true for every event keeps later move events coming to this view after the
        // down.
        return true;
    }
}
