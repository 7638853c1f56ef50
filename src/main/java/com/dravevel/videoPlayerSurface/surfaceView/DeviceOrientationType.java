/*
 * Orientation names handed back to the AIR side as strings.
 */
package com.dravevel.videoPlayerSurface.surfaceView;

public class DeviceOrientationType
{
	public static final String PORTRAITE = "portrait";
	public static final String LANDSCAPE = "landscape";
}
