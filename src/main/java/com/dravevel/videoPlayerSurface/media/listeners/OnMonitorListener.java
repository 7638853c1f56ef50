/*
 * Receives MonitorURL's verdict on a URL, on the UI thread.
 */
package com.dravevel.videoPlayerSurface.media.listeners;

public interface OnMonitorListener
{
	void fileIsAvailable(String $urlString);
	
	void fileIsNotAvailable(String $urlString);
}
