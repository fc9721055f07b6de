/*
 * Shows a focus indicator by swapping the view's background drawable to match a focus state. Each
 * show method sets the state and calls updateFocusIndicator, which maps the state to a drawable.
 * clearFocusState returns to the not-started state, which removes the background.
 */
package com.zennomex.fashion.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zennomex.fashion.R;

public class FocusRectangle extends View {
    @SuppressWarnings("unused")
    private static final String TAG = "FocusRectangle";

    private int mFocusState = 0;


    public static final int FOCUS_NOT_STARTED = 0;
    public static final int FOCUSING = 1;
    public static final int FOCUSING_SNAP_ON_FINISH = 2;
    public static final int FOCUS_SUCCESS = 3;
    public static final int FOCUS_FAIL = 4;

    public FocusRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    private void setDrawable(int resid) {
        this.setBackgroundResource(resid);
    }

    public void showStart() {
        mFocusState = FOCUSING;
        updateFocusIndicator();
    }

    public void showSuccess() {
        mFocusState = FOCUS_SUCCESS;
        updateFocusIndicator();
    }

    public void showFail() {
        mFocusState = FOCUS_FAIL;
        updateFocusIndicator();
    }

    public void clear() {
        // Removes the background but keeps mFocusState, so getState still reports the last state.
        this.setBackgroundDrawable(null);
    }

    private void updateFocusIndicator() {
        // FOCUSING_SNAP_ON_FINISH shows the same drawable as FOCUSING.
        if (mFocusState == FOCUSING || mFocusState == FOCUSING_SNAP_ON_FINISH) {
            setDrawable(R.drawable.focus_focusing);
        } else if (mFocusState == FOCUS_SUCCESS) {
            setDrawable(R.drawable.focus_focused);
        } else if (mFocusState == FOCUS_FAIL) {
            setDrawable(R.drawable.focus_focus_failed);
        } else {
            // FOCUS_NOT_STARTED and any other unmatched value show no background.
            this.setBackgroundDrawable(null);
        }
    }

    public void clearFocusState() {
        mFocusState = FOCUS_NOT_STARTED;
        updateFocusIndicator();
    }

    public int getState() {
        return mFocusState;
    }
}
