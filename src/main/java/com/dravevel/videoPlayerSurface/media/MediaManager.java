/*
 * Drives one video at a time for the AIR extension, using a MediaPlayer for decoding and a
 * VideoView whose surface holder is handed to SurfaceManager. Both sit in a FrameLayout laid over
 * the activity content. attachVideo first tears down any previous video, then checks that the
 * source exists (a file on disk, or a URL probed by MonitorURL). It reports the result before
 * initMediaPlayer builds the views and sets the data source. Playback state lives in _mediaState
 * as MediaState values: UNKNOWN until the first play prepares the player, then STARTED, PAUSED or
 * STOPPED, and back to UNKNOWN on detach. State changes made by play, pause and stop, fullscreen
 * switches and touches are reported to ActionScript as status events.
 */
package com.dravevel.videoPlayerSurface.media;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.adobe.fre.FREContext;
import com.dravevel.videoPlayerSurface.AirCommand;
import com.dravevel.videoPlayerSurface.ExConsts;
import com.dravevel.videoPlayerSurface.MyExtension;
import com.dravevel.videoPlayerSurface.media.listeners.BufferManager;
import com.dravevel.videoPlayerSurface.media.listeners.CompletionManager;
import com.dravevel.videoPlayerSurface.media.listeners.ErrorListenerManager;
import com.dravevel.videoPlayerSurface.media.listeners.InfoListenerManager;
import com.dravevel.videoPlayerSurface.media.listeners.OnMonitorListener;
import com.dravevel.videoPlayerSurface.surfaceView.BuildLayout;
import com.dravevel.videoPlayerSurface.surfaceView.DeviceOrientationType;
import com.dravevel.videoPlayerSurface.surfaceView.OnSwipeTouchListener;
import com.dravevel.videoPlayerSurface.surfaceView.SurfaceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MediaManager 
{
	private VideoView _videoView;
	private FrameLayout _frameLayout;
	private View _bg;
	private MediaPlayer _mediaPlayer;
	private Activity _activity;
	private boolean _isFullscreen;
	private String _defaultOrientation, _currOrientation;
	private SurfaceManager _surfaceManager;	
	private OnMonitorListener _onMonitorEvents;
	public FREContext context;
	
	/**
	 * Size of the video's first frame, filled by initMediaPlayer for aspect-preserving layout;
	 * left unchanged when no frame can be read.
	 */
	public int _videoWidth = 0, _videoHeight = 0;
	
	public String _videoPath, _videoType;
	public SurfaceHolder _holder;
	/**
	 * Gates most calls: while UNKNOWN, pause, stop and seekTo do nothing, and getPos and
	 * getDuration return 0.
	 */
	private int _mediaState = MediaState.UNKNOWN;
	
	/**
	 * Volume is kept on a 0 to 100 scale; both channels always get the same value, and detachVideo
	 * resets them to 100.
	 */
	private int _leftVolume = 100,
				_rightVolume = 100;
	
	public MediaPlayer getMediaPlayer()
	{
		return _mediaPlayer;
	}
	
	public int getMediaState()
	{
		return _mediaState;
	}
	
	/**
	 * Requires a player from a successful attach, and uses the holder captured in initMediaPlayer.
	 */
	public void setDisplay()
	{
		_mediaPlayer.setDisplay(_holder);
	}
	
	public void setDisplay(SurfaceHolder $value)
	{
		_mediaPlayer.setDisplay($value);
	}
	
	/**
	 * Target rectangle in pixels and the keep-aspect flag, written by AirCommand; ratio must be
	 * set before any layout because setLayout unboxes it.
	 */
	public int x, y, w, h;
	public Boolean ratio;
	
	public MediaManager(FREContext $context)
	{
		context = $context;
		_activity = context.getActivity();
	}
	
	/**
	 * Reports availability through toDispatchFileAvailablilty before any player exists; the player
	 * and views are built only when the source is found. A type that matches none of the three
	 * SurfaceVideoType values leaves the manager detached and sends no event.
	 */
	public void attachVideo (final String $videoPath, final String $videoType)
	{
		toTrace("attachVideo x = " + x);
		toTrace("attachVideo y = " + y);
		toTrace("attachVideo w = " + w);
		toTrace("attachVideo h = " + h);
		toTrace("attachVideo ratio = " + ratio);
		
		// Tearing down first means at most one player and one overlay exist, and any pending URL
		// probe for the old video becomes stale.
		detachVideo();
		
		_videoPath = $videoPath;
		_videoType = $videoType;
		
		if(_videoType.equals(SurfaceVideoType.ON_SD_CARD) || _videoType.equals(SurfaceVideoType.ON_APP))
		{
			// Local types are checked synchronously with File.exists, so the event is sent before
			// attachVideo returns.
			File file = new File(_videoPath);
			if(file.exists())
			{
				AirCommand.toDispatchFileAvailablilty(1, _videoPath);
				initMediaPlayer();
			}else
			{
				AirCommand.toDispatchFileAvailablilty(0, _videoPath);
			}
		}
		else if(_videoType.equals(SurfaceVideoType.ON_LINE))
		{
			_onMonitorEvents = new OnMonitorListener()
			{
				@Override
				public void fileIsAvailable(String $urlString) 
				{
					// A detach or a newer attach since the probe began makes its answer stale.
					if(_onMonitorEvents != this) return;
					AirCommand.toDispatchFileAvailablilty(1, $urlString);
					initMediaPlayer();
				}
				
				@Override
				public void fileIsNotAvailable(String $urlString) 
				{
					if(_onMonitorEvents != this) return;
					AirCommand.toDispatchFileAvailablilty(0, $urlString);
				}
			};
			
			// The probe answers later through _onMonitorEvents; initMediaPlayer runs from that
			// callback, not here.
			MonitorURL monitorURL = new MonitorURL(context, _videoPath, _onMonitorEvents);
			monitorURL.execute();			
		}
	}
	
	/**
	 * Resets path, type, volume and state even when nothing is attached; each teardown step below
	 * is guarded by a null check, so repeated calls do nothing further.
	 */
	public void detachVideo ()
	{
		toTrace("detachVideo ----------------------");
		
		_videoPath = null;
		_videoType = null;
		_onMonitorEvents = null;
		
		_leftVolume = 100;
		_rightVolume = 100;
		
		_mediaState = MediaState.UNKNOWN;
		toTrace("detachVideo -------- _mediaState");
		
		if(_mediaPlayer != null)
		{
			// The player is stopped, reset and released before its listeners are cleared and the
			// reference is dropped.
			_mediaPlayer.stop();
			_mediaPlayer.reset();
			_mediaPlayer.release();
			
			_mediaPlayer.setOnBufferingUpdateListener(null);
			_mediaPlayer.setOnInfoListener(null);
			_mediaPlayer.setOnErrorListener(null);
			_mediaPlayer.setOnCompletionListener(null);
			
			_mediaPlayer = null;
			toTrace("detachVideo -------- mediaPlayer");
		}
		
		if(_frameLayout != null)
		{
			_frameLayout.removeAllViews();
			((ViewGroup) _frameLayout.getParent()).removeView(_frameLayout);
			_frameLayout = null;
			toTrace("detachVideo -------- frameLayout");
		}
		
		if(_surfaceManager != null)
		{
			// The SurfaceManager is reset but kept, and initMediaPlayer reuses it for the next
			// video.
			_surfaceManager.reset();
			toTrace("detachVideo -------- _surfaceManager");
		}
		
		if(_videoView != null)
		{
			// Any exception here is only traced, so the listener removal below still runs.
			try {
				_videoView.suspend();
				_videoView.stopPlayback();
				toTrace("detachVideo -------- videoView 1");
			} catch (Exception e) {
				toTrace("detachVideo -------- videoView" + e.getMessage());
			}
			
			_videoView.setOnFocusChangeListener(null);
			_videoView.setOnTouchListener(null);
			_videoView.setOnKeyListener(null);
			_videoView = null;
			toTrace("detachVideo -------- videoView 2");
		}
	}
	
	public void setPosition ()
	{
		setLayout(x, y, w, h);
	}
	
	/**
	 * On the first call after attach, the player is prepared and started from the prepared
	 * callback; from PAUSED or STOPPED it resumes with start alone. Calls while already STARTED
	 * change nothing.
	 */
	public void play ()
	{
		toTrace("play()");
		
		// No player exists before an attach, after a detach, or when the video was not available.
		if(_mediaPlayer != null && (_videoType.equals(SurfaceVideoType.ON_SD_CARD) || _videoType.equals(SurfaceVideoType.ON_APP) || _videoType.equals(SurfaceVideoType.ON_LINE)))
		{
			try
			{
				if(_mediaState == MediaState.UNKNOWN)
				{
					_mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
					{
						public void onPrepared(MediaPlayer mp) 
						{
							toTrace("onPrepared");
							
							_mediaPlayer.start();
							_mediaState = MediaState.STARTED;
							AirCommand.toDispatchStatusChanged(MediaState.stateArr[_mediaState]);
						}
				    });
					
					try
					{
						// A prepare failure is sent as an onError event and the state stays
						// UNKNOWN, so a later play sets the listener and calls prepare again.
						_mediaPlayer.prepare(); //prepare or prepareAsync
					} catch (IOException e) 
					{
						toTrace(e.getMessage());
						AirCommand.toDispatchError(e.getMessage());
					}
				}
				else if(_mediaState == MediaState.PAUSED || _mediaState == MediaState.STOPPED)
				{
					_mediaPlayer.start();
					_mediaState = MediaState.STARTED;
					AirCommand.toDispatchStatusChanged(MediaState.stateArr[_mediaState]);
				}
			}catch (IllegalStateException e) 
			{
				toTrace(e.getMessage());
			}
		}
	}
	
	public void pause ()
	{
		if(_mediaState == MediaState.STARTED)
		{
			_mediaPlayer.pause();
			_mediaState = MediaState.PAUSED;
			AirCommand.toDispatchStatusChanged(MediaState.stateArr[_mediaState]);
		}
	}
	
	/**
	 * Pausing and seeking to 0 instead of calling MediaPlayer.stop keeps the player prepared, so
	 * play can resume it with start.
	 */
	public void stop ()
	{
		if(_mediaState != MediaState.UNKNOWN && _mediaState != MediaState.STOPPED)
		{
			_mediaPlayer.pause();
			_mediaPlayer.seekTo(0);
			_mediaState = MediaState.STOPPED;
			AirCommand.toDispatchStatusChanged(MediaState.stateArr[_mediaState]);
		}
	}
	
	/**
	 * Only the upper bound is clamped: with a duration of 60000 ms, a request for 90000 seeks to
	 * 60000.
	 */
	public void seekTo (int $pos)
	{
		if(_mediaState != MediaState.UNKNOWN)
		{
			int pos = $pos;
			if(getDuration() < $pos) pos = getDuration();
			
			_mediaPlayer.seekTo(pos);
		}
	}
	
	public int getPos ()
	{
		if(_mediaState == MediaState.UNKNOWN)
		{
			return 0;
		}else
		{
			toTrace("getPos = " + _mediaPlayer.getCurrentPosition());
			return _mediaPlayer.getCurrentPosition();
		}
	}
	
	public int getDuration ()
	{
		if(_mediaState == MediaState.UNKNOWN)
		{
			return 0;
		}else
		{
			return _mediaPlayer.getDuration();
		}
	}
	
	/**
	 * Does nothing until playback has been prepared. The orientation before the switch is inferred
	 * from the display size and kept for goNormalscreen; for example, 1080 x 1920 gives PORTRAITE.
	 * The activity is then forced to landscape and the overlay is laid out over the whole display.
	 */
	public void goFullscreen()
	{
		if(_mediaState != MediaState.UNKNOWN)
		{
			
			Display display = _activity.getWindowManager().getDefaultDisplay();
			
			int iWidth = 0, iHeight = 0;
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR1) 
			{
			    Point size = new Point();
			    display.getSize(size);
			    iWidth = size.x;
			    iHeight = size.y;
			}else 
			{
			    iWidth = display.getWidth();
			    iHeight = display.getHeight();
			}
			
			toTrace("width = " + iWidth);
			toTrace("height = " + iHeight);
			
			_currOrientation = DeviceOrientationType.PORTRAITE;
			if(iWidth > iHeight)
			{
				_currOrientation = DeviceOrientationType.LANDSCAPE;
			}
			
			_isFullscreen = true;
			AirCommand.toDispatchFullscreenState(_isFullscreen);
			_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			
			DisplayMetrics displayMetrics = new DisplayMetrics();
			_activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			setLayout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
		}
	}
	
	/**
	 * Relies on _currOrientation saved by goFullscreen. Portrait is requested back only when the
	 * screen was portrait before, and the saved x, y, w, h rectangle is restored.
	 */
	public void goNormalscreen()
	{
		if(_currOrientation.equals(DeviceOrientationType.PORTRAITE))
		{
			_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		}else if(_currOrientation.equals(DeviceOrientationType.LANDSCAPE))
		{
			
		}
		
		setLayout(x, y, w, h);
		_isFullscreen = false;
		AirCommand.toDispatchFullscreenState(_isFullscreen);
	}
	
	/**
	 * Derives the natural orientation from the current rotation and size: at rotation 0 or 180 a
	 * taller screen means portrait, and at 90 or 270 a wider one does. For example, a screen
	 * rotated by 90 and showing 1920 x 1080 is naturally portrait.
	 */
	public String getDeviceDefaultOrientationStatus() 
	{
		int rotation= _activity.getWindowManager().getDefaultDisplay().getRotation();
	    
	    DisplayMetrics dm = new DisplayMetrics();
		_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
	        	     
	    // if the device's natural orientation is portrait:
		_defaultOrientation= DeviceOrientationType.LANDSCAPE;
	    if ( ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height) ) 
	    {
	    	_defaultOrientation= DeviceOrientationType.PORTRAITE;
	    }
	            
	    return _defaultOrientation;
	}
	
	/**
	 * Returns false, not an exception, when no player exists.
	 */
	public Boolean isPlaying()
	{		
		return _mediaPlayer != null && _mediaPlayer.isPlaying();
	}
	
	public Boolean isFullscreen()
	{
		return _isFullscreen;
	}
	
	/**
	 * Maps 0 to 100 onto MediaPlayer's 0.0 to 1.0 gain, so 50 becomes 0.5; the value is stored
	 * even when there is no player.
	 */
	public void setVolume(int $volume)
	{
		_leftVolume = $volume;
    	_rightVolume = $volume;
    	
    	float leftVolumeConvert = (float) (_leftVolume /100.0);
    	float rightVolumeConvert = (float) (_rightVolume /100.0);
    	
    	toTrace("leftVolumeConvert = " + leftVolumeConvert);
    	if(_mediaPlayer != null) _mediaPlayer.setVolume(leftVolumeConvert, rightVolumeConvert);
	}
	
	public int getVolume()
	{
		// Both channels hold the same value, so the left one stands for both.
		return _leftVolume;
	}
	
	// privates ==================================
	
	private void initMediaPlayer()
	{		
		// Runs only after the source was found. Listeners are wired before the data source is set,
		// and the views are built before setPosition because setLayout writes to both _bg and
		// _videoView.
		_mediaPlayer = new MediaPlayer();
		
		_mediaPlayer.setOnBufferingUpdateListener(new BufferManager());				
		_mediaPlayer.setOnInfoListener(new InfoListenerManager());
		_mediaPlayer.setOnErrorListener(new ErrorListenerManager ());
		_mediaPlayer.setOnCompletionListener (new CompletionManager (this));
		
		_frameLayout = new FrameLayout(_activity);
		_frameLayout.setClickable(false);
		
		_bg = new View(_activity);
		_frameLayout.addView(_bg);
		
		_videoView = new VideoView(_activity);
		_videoView.requestFocus();
		_videoView.setZOrderOnTop(true);
		_videoView.setEnabled(true);
		_videoView.bringToFront();

		_videoView.setOnFocusChangeListener(new View.OnFocusChangeListener() 
		{
	        public void onFocusChange(View v, boolean hasFocus) 
	        {	          
	            toTrace("hasFocus = " + hasFocus);
	        }
	    });
		
		_videoView.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				toTrace("keyCode = "+ keyCode);
				
				// Only the back key is handled here; any other key passes through unconsumed.
				if(keyCode != KeyEvent.KEYCODE_BACK)
				{
					return false;
				}
				
				// The press itself is consumed and the action happens on the release. In
				// fullscreen, back returns to normal size; otherwise ActionScript is told and the
				// listener is removed, so later back presses are not handled here.
				if(event.getAction() != KeyEvent.ACTION_DOWN)
				{
					toTrace("KeyEvent.KEYCODE_BACK");
					
					if(_isFullscreen)
					{
						goNormalscreen();
					}else
					{
						AirCommand.toDispatchBackClicked(true);
						_videoView.setOnKeyListener(null);
					}
					
					return true;
				}
				
				return true;
			}
		});
		
		_videoView.setOnTouchListener(new OnSwipeTouchListener(_activity)
		{
			@Override
			public void onMouseDown(float $globalX, float $globalY, float $localX, float $localY) 
			{					
				// Payload is four comma-separated floats, global x and y then local x and y, for
				// example "10.0,20.0,5.0,8.0".
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.MOUSE_DOWN, $globalX+","+$globalY+","+$localX+","+$localY);
			}
			
			@Override
			public void onMouseMove(float $globalX, float $globalY, float $localX, float $localY) 
			{
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.MOUSE_MOVE, $globalX+","+$globalY+","+$localX+","+$localY);
			}
			
			@Override
			public void onMouseUp(float $globalX, float $globalY, float $localX, float $localY) 
			{
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.MOUSE_UP, $globalX+","+$globalY+","+$localX+","+$localY);
			}
		});
		
		// set the data source and read the original video size from its first frame
		try 
		{
			if(_videoType.equals(SurfaceVideoType.ON_SD_CARD) || _videoType.equals(SurfaceVideoType.ON_LINE))
			{
				_mediaPlayer.setDataSource(_videoPath);
			}
			else if(_videoType.equals(SurfaceVideoType.ON_APP))
			{
		    	// App files are passed by file descriptor; MediaPlayer allows closing the
		    	// descriptor once setDataSource returns, so the stream is closed in finally.
		    	File file = new File(_videoPath);
				FileInputStream f = new FileInputStream(file);
				try
				{
					_mediaPlayer.setDataSource(f.getFD());
				} finally
				{
					f.close();
				}
			}
			
			toTrace("_videoPath = " + _videoPath);
			toTrace("_videoType = " + _videoType);
		    
		    // The retriever always reads from the path string. The first frame's width and height
		    // feed the aspect layout, and release runs even when reading fails.
		    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
		    Bitmap bmp;
		    try
		    {
		    	metaRetriever.setDataSource(_videoPath);
		    	bmp = metaRetriever.getFrameAtTime();
		    } finally
		    {
		    	metaRetriever.release();
		    }
	    	   
	    	if(bmp != null)
	    	{
	    		_videoWidth = bmp.getWidth();
		    	_videoHeight = bmp.getHeight();
		    	
		    	toTrace("_video original size = " + _videoWidth + " x " + _videoHeight);
	    	}
		} catch (IllegalArgumentException | SecurityException | IOException | IllegalStateException e) 
		{
			toTrace(e.getMessage());
		}
		
		// Created once per manager and reused across videos.
		if(_surfaceManager == null)	_surfaceManager = new SurfaceManager(this);	
			
		_holder = _videoView.getHolder();
    	// The buffer size matches the requested width and height, not the video's own size.
    	_holder.setFixedSize(w, h);
	    _holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	    _holder.setKeepScreenOn(true);
	    _holder.addCallback(_surfaceManager);
	    
	    // setPosition needs _bg and _videoView created above and ratio set by init.
	    setPosition();
		_frameLayout.addView(_videoView);
		
		// The overlay fills the content area; only _bg and the video view inside it are
		// positioned, by margins.
		_activity.addContentView(_frameLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * _bg is a black rectangle covering exactly the requested area behind the video view, whose
	 * own size BuildLayout chooses according to the ratio flag.
	 */
	private void setLayout(final int $x, final int $y, final int $w, final int $h)
	{
		toTrace("setLayout BEGIN");
		
		_bg.setBackgroundColor(Color.parseColor("#000000"));
		FrameLayout.LayoutParams bgLayout = new FrameLayout.LayoutParams($w, $h);
		bgLayout.gravity = Gravity.LEFT | Gravity.TOP;
		bgLayout.setMargins($x, $y, 0, 0);
		_bg.setLayoutParams(bgLayout);
				
		if(!ratio)
		{
			_videoView.setLayoutParams(BuildLayout.ratioNo($x, $y, $w, $h));
		}else
		{
			_videoView.setLayoutParams(BuildLayout.ratioYes(this, $x, $y, $w, $h, _videoWidth, _videoHeight));
		}
		
		// From API 26, a video view already in the frame layout is removed and re-added after its
		// parameters change; any exception is only traced.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			try{
				if(_videoView.getParent() != null)
				{
					_frameLayout.removeView(_videoView);
					_frameLayout.addView(_videoView);
				}
			}catch(Exception $exception)
			{
				toTrace($exception.getMessage());
			}
		}
	}
	
	private void toTrace(String $msg)
	{
       	com.myflashlab.dependency.overrideAir.MyExtension.toTrace("SurfacePlayer", "MediaManager", $msg);
    }
}
