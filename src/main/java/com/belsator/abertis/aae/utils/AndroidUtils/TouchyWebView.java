/*
 * A WebView that keeps its own touch gestures from being taken over by scrolling parents.
 */
package com.belsator.abertis.aae.utils.AndroidUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class TouchyWebView extends WebView {

    public TouchyWebView(Context context) {
        super(context);
    }

    public TouchyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TouchyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each touch event asks the ancestors not to intercept the following events, so a containing
     * scroll view does not steal drags meant for the page.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {  
        requestDisallowInterceptTouchEvent(true);

        return super.onTouchEvent(event);
    }
    
}
