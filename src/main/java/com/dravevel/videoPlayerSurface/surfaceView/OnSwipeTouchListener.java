/*
 * Maps a view's touch stream onto three abstract mouse callbacks, each given screen coordinates
 * first and view coordinates after; subclasses decide what the gestures do. Only down, move and up
 * are forwarded, and other actions such as cancel fall through with no callback.
 */
package com.dravevel.videoPlayerSurface.surfaceView;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a touch's down, move and up into mouse events with screen (global) and view (local)
 * coordinates.
 */
public abstract class OnSwipeTouchListener implements View.OnTouchListener
{
	/**
	 * The context is not kept.
	 */
	public OnSwipeTouchListener(Context $context)
	{
	}
	
	public abstract void onMouseDown(float $globalX, float $globalY, float $localX, float $localY);
	
	public abstract void onMouseMove(float $globalX, float $globalY, float $localX, float $localY);
	
	public abstract void onMouseUp(float $globalX, float $globalY, float $localX, float $localY);
	
	@Override
	public boolean onTouch(View $view, MotionEvent $event)
	{
		switch($event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				onMouseDown($event.getRawX(), $event.getRawY(), $event.getX(), $event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				onMouseMove($event.getRawX(), $event.getRawY(), $event.getX(), $event.getY());
				break;
			case MotionEvent.ACTION_UP:
				onMouseUp($event.getRawX(), $event.getRawY(), $event.getX(), $event.getY());
				break;
		}
		// Consuming every event, ignored ones too, keeps this view receiving the rest of each
		// gesture.
		return true;
	}
}
