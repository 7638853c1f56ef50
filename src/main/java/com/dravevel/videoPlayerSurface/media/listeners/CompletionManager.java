package com.dravevel.videoPlayerSurface.media.listeners;

import android.media.MediaPlayer;

import com.dravevel.videoPlayerSurface.AirCommand;
import com.dravevel.videoPlayerSurface.media.MediaManager;

/**
 * Leaves the manager stopped at the end of the video, so that play starts it again.
 */
public class CompletionManager implements MediaPlayer.OnCompletionListener
{
	private MediaManager _mediaManager;
	
	public CompletionManager(MediaManager $mediaManager)
	{
		_mediaManager = $mediaManager;
	}
	
	@Override
	public void onCompletion(MediaPlayer $mp)
	{
		// Sent before stop, so ActionScript sees the completion and then STOPPED.
		AirCommand.toDispatchCompletionListener();
		// Stopped rather than left at the end, so a later play starts again.
		_mediaManager.stop();
	}
}
