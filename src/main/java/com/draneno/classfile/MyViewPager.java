/*
 * A ViewPager whose swiping can be switched off. While isPagingEnabled is false, both the touch
 * handler and the intercept hook return false without passing the event to the superclass, so
 * pages cannot be changed by touch and child views still get their events.
 */
package com.draneno.classfile;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

    /**
     * Starts true, so the pager behaves like a normal ViewPager until setPagingEnabled(false) is
     * called.
     */
    boolean isPagingEnabled = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("","MyViewPager.onTouchEvent");
        // Because && short-circuits, a disabled pager never hands the event to the superclass at
        // all.
        return isPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Log.i("","MyViewPager.onInterceptTouchEvent");
        // Returning false here leaves the gesture with the child views instead of claiming it for
        // paging.
        return isPagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean b) {
        isPagingEnabled = b;
    }
}
