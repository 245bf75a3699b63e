package com.evbedor.abeamlite;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The results pager: swiping between pages can be switched off (while a diagram is being traced).
 */
public class CustomViewPager extends ViewPager {

    /**
     * Paging is on until a page switches it off.
     */
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With paging off the pager takes no touch at all, so a swipe never turns the page.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting leaves the whole gesture to the child view, which is how a traced
        // diagram keeps its drags.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
