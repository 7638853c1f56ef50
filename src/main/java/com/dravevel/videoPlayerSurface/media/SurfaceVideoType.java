package com.dravevel.videoPlayerSurface.media;

/**
 * The video types that attachVideo takes from the AIR side.
 */
public class SurfaceVideoType
{
	/**
	 * Compared as text, so the AIR side must send these exact strings.
	 */
	public static final String ON_SD_CARD = "ON_SD_CARD";
	public static final String ON_APP = "ON_APP";
	public static final String ON_LINE = "ON_LINE";
}
