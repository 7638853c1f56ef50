package com.dravevel.videoPlayerSurface.surfaceView;

import android.view.SurfaceHolder;

import com.dravevel.videoPlayerSurface.media.MediaManager;

/**
 * Hands the video view's surface to the player, and takes it away when that surface is destroyed
 * while a player lives.
 */
public class SurfaceManager implements SurfaceHolder.Callback
{
	private MediaManager _mediaManager;
	/**
	 * The surface that the player shows on; reset forgets it, so that the destruction of an old
	 * video's surface leaves a newer player alone.
	 */
	private SurfaceHolder _holder;
	
	public SurfaceManager(MediaManager $mediaManager)
	{
		_mediaManager = $mediaManager;
	}
	
	public void reset()
	{
		_holder = null;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder $holder)
	{
		// Remembered so that surfaceDestroyed can tell this surface from an older one.
		_holder = $holder;
		_mediaManager.setDisplay($holder);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder $holder, int $format, int $width, int $height)
	{
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder $holder)
	{
		// Only the current surface, and only while a player lives, is taken from the player.
		if($holder == _holder && _mediaManager.getMediaPlayer() != null)
		{
			_mediaManager.setDisplay(null);
		}
		// Cleared in every case, so a second destroy of the same holder does nothing.
		_holder = null;
	}
}
