/*
 * Sends each player error to AirCommand as "what|extra", e.g. "1|-1004"; true marks it handled.
 */
package com.dravevel.videoPlayerSurface.media.listeners;

import android.media.MediaPlayer;

import com.dravevel.videoPlayerSurface.AirCommand;

public class ErrorListenerManager implements MediaPlayer.OnErrorListener
{
	@Override
	public boolean onError(MediaPlayer $mp, int $what, int $extra)
	{
		AirCommand.toDispatchErrorListener($what + "|" + $extra);
		return true;
	}
}
