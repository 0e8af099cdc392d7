/*
 * A ViewGroup with no child layout that claims every touch. onInterceptTouchEvent and onTouchEvent
 * both return true, so events reaching it go no further.
 */
package com.melnozo.menuapp.custom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * Status-bar blocker of the kiosk mode: swallows every touch it gets.
 */
public class customViewGroup extends ViewGroup {

    public customViewGroup(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
