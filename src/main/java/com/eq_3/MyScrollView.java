/*
 * A ScrollView whose scrolling can be switched off at run time: setScrollEnabled sets a flag that
 * both touch callbacks check before handing the event to ScrollView.
 */
package com.eq_3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView
{
	/**
	 * Starts true, so the view behaves as a plain ScrollView until setScrollEnabled(false) is
	 * called.
	 */
	private boolean scrollEnabled = true;
	
	public MyScrollView(Context context) {
		super(context);
	}
	
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setScrollEnabled(boolean scrollEnabled)
	{
		this.scrollEnabled = scrollEnabled;
	}
	
	// While scrolling is disabled, touch events are neither intercepted nor consumed.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if(scrollEnabled)
		{
			return super.onInterceptTouchEvent(ev);
		} else
		{
			return false;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(scrollEnabled)
		{
			return super.onTouchEvent(ev);
		} else
		{
			return false;
		}
	}
}
