/*
 * Passes each buffering percentage from the player to AirCommand.toDispatchUpdateBuffer unchanged.
 */
package com.dravevel.videoPlayerSurface.media.listeners;

import android.media.MediaPlayer;

import com.dravevel.videoPlayerSurface.AirCommand;

public class BufferManager implements MediaPlayer.OnBufferingUpdateListener
{
	@Override
	public void onBufferingUpdate(MediaPlayer $mp, int $percent)
	{
		AirCommand.toDispatchUpdateBuffer($percent);
	}
}
