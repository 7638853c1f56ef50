package com.dravevel.videoPlayerSurface.media;

/**
 * The player's states; stateArr holds the name of each, as sent with onMediaStatusChanged.
 */
public class MediaState
{
	public static final int UNKNOWN = 0;
	public static final int STARTED = 1;
	public static final int PAUSED = 2;
	public static final int STOPPED = 3;
	
	/**
	 * Indexed by the constants above, so the order must match: stateArr[PAUSED] is "PAUSED".
	 */
	public static final String[] stateArr = {"UNKNOWN", "STARTED", "PAUSED", "STOPPED"};
}
