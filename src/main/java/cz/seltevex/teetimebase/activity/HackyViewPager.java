package cz.seltevex.teetimebase.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable photo pages. A PhotoView's multi-touch gestures can make ViewPager throw
 * IllegalArgumentException (pointer index out of range) while it intercepts touches; such a touch
 * is left to the page.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
