/*
 * Sends each player info event to AirCommand as "what|extra", e.g. "701|0"; true marks it handled.
 */
package com.dravevel.videoPlayerSurface.media.listeners;

import android.media.MediaPlayer;

import com.dravevel.videoPlayerSurface.AirCommand;

public class InfoListenerManager implements MediaPlayer.OnInfoListener
{
	@Override
	public boolean onInfo(MediaPlayer $mp, int $what, int $extra)
	{
		AirCommand.toDispatchInfoListener($what + "|" + $extra);
		return true;
	}
}
