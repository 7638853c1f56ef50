/*
 * Shared constants: the extension identifier used in the registration check, touch event codes
 * sent to ActionScript, and a debug flag and log tag.
 */
package com.dravevel.videoPlayerSurface;

public interface ExConsts 
{
	public static final String ANE_NAME = "com.myflashlab.air.extensions.videoPlayerSurface";	
	
	public static final String MOUSE_DOWN = "onMouseDownEvent";
	public static final String MOUSE_MOVE = "onMouseMoveEvent";
	public static final String MOUSE_UP = "onMouseUpEvent";
	
	public static final boolean DEBUG = false;
	public static final String LOGTAG = "VideoPlayerSurface";
}
