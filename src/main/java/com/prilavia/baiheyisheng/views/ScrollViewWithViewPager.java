package com.prilavia.baiheyisheng.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that lets horizontal drags through to child views such as a ViewPager and keeps
 * vertical scrolling for itself.
 */
public class ScrollViewWithViewPager extends ScrollView {  
    View.OnTouchListener mGestureListener;  
    private GestureDetector mGestureDetector = new GestureDetector(new YScrollDetector());  
    private boolean canScroll=true;    
    public ScrollViewWithViewPager(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }    
    @Override  
    public boolean onInterceptTouchEvent(MotionEvent ev) {  
        // Each new gesture re-enables the direction check. The down event always reaches this
        // method, while a child pager that took the last gesture kept its up event from it.
        if(ev.getAction()==MotionEvent.ACTION_DOWN){
        	canScroll=true;
        }
        // Intercepts only when ScrollView would and the detector reports a mostly vertical scroll.
        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);  
    }    

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {  
        @Override  
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {  
        	// Once a gesture is judged horizontal it stays so until the next ACTION_DOWN resets the flag.
        	if(canScroll){
	            if (Math.abs(distanceY) >= Math.abs(distanceX)) {
	            	canScroll=true;
	            }else{
	            	canScroll=false;
	            }
        	}
             
            return canScroll;  
        }  
    }  
    

}
