/*
 * Receives every call from the AIR runtime for this extension. It reads the first parameter as a
 * command name and dispatches it through the commands enum to a single MediaManager held in
 * _mediaManager. The init command creates that manager on first use and stores the view rectangle
 * and aspect flag. The dispose command detaches the video and drops the manager, so init must run
 * again before other media commands. Getter commands wrap their Java values as FREObjects, while
 * the other commands return null. The static toDispatch helpers work the other way: they send
 * asynchronous status events with a string payload back to ActionScript through
 * MyExtension.AS3_CONTEXT.
 */
package com.dravevel.videoPlayerSurface;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dravevel.videoPlayerSurface.media.MediaManager;
import com.myflashlab.Conversions;

public class AirCommand implements FREFunction
{		
	private boolean isDialogCalled = false,
					isDialogClicked = false;
	
	/**
	 * Shows a non-cancelable alert on the activity only when both checks return false,
	 * hasAnyDemoAne() and isAneRegistered for this extension's name; otherwise it does nothing.
	 */
	private void showTestVersionDialog(FREContext $context)
	{
		if(!com.myflashlab.dependency.overrideAir.MyExtension.hasAnyDemoAne() && !com.myflashlab.dependency.overrideAir.MyExtension.isAneRegistered(ExConsts.ANE_NAME))
		{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder($context.getActivity());
			dialogBuilder.setTitle("DEMO ANE!");
			dialogBuilder.setMessage("The library '" + ExConsts.ANE_NAME + "' is not registered!");
			dialogBuilder.setCancelable(false);
			
			dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					dialog.dismiss();
					isDialogClicked = true;
				}
		    });
	
			AlertDialog myAlert = dialogBuilder.create();
			myAlert.show();
			
			isDialogCalled = true;
		}
	}
	
	/**
	 * Parameter 0 is always the command name and must match an enum constant exactly; later
	 * parameters depend on the command. Every command except isTestVersion, isSupported, init and
	 * getAndroidVersion dereferences _mediaManager, so those commands require a prior init and no
	 * dispose since.
	 */
	@Override
	public FREObject call(FREContext $context, FREObject[] $params) 
    {	   		
		String command = Conversions.AirToJava_String($params[0]);
		FREObject result = null;

		switch(commands.valueOf(command))
		{
			case isTestVersion:
			{
				showTestVersionDialog($context);
				break;
			}
			
			case isSupported:
			{
				Boolean value = true;
				// ICE_CREAM_SANDWICH_MR1 is API level 15, so any device below it reports false.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
				{
					value = false;
				}
				
				result = Conversions.JavaToAir_Boolean(value);
				break;
			}
			
			case init:
			{
				// A repeat init keeps the existing manager and only updates its fields; parameters
				// 1 to 5 are x, y, width, height and the keep-aspect flag.
				if(_mediaManager == null) _mediaManager = new MediaManager($context);
					
				_mediaManager.x = Conversions.AirToJava_Integer($params[1]);
				_mediaManager.y = Conversions.AirToJava_Integer($params[2]);
				_mediaManager.w = Conversions.AirToJava_Integer($params[3]);
				_mediaManager.h = Conversions.AirToJava_Integer($params[4]);
				_mediaManager.ratio = Conversions.AirToJava_Boolean($params[5]);
				
				break;
			}
			
			case attachVideo:
			{
				String videoPath = Conversions.AirToJava_String($params[1]);
				String videoType = Conversions.AirToJava_String($params[2]);
				_mediaManager.attachVideo(videoPath, videoType);
				
				break;
			}
			
			case detachVideo:
			{
				_mediaManager.detachVideo();
				
				break;
			}
			
			case dispose:
			{
				// Detaching first releases the player and removes the views before the reference
				// is dropped.
				_mediaManager.detachVideo();
				_mediaManager = null;
				break;
			}
			
			case play:
			{
				_mediaManager.play();
				break;
			}
			
			case setPosition:
			{
				// Same parameter layout as init, but applied at once through setPosition, which
				// needs the views built by a successful attach.
				_mediaManager.x = Conversions.AirToJava_Integer($params[1]);
				_mediaManager.y = Conversions.AirToJava_Integer($params[2]);
				_mediaManager.w = Conversions.AirToJava_Integer($params[3]);
				_mediaManager.h = Conversions.AirToJava_Integer($params[4]);
				_mediaManager.ratio = Conversions.AirToJava_Boolean($params[5]);
				_mediaManager.setPosition();
				break;
			}
			
			case pause:
			{
				_mediaManager.pause();
				break;
			}
			
			case stop:
			{
				_mediaManager.stop();
				break;
			}
			
			case getPos:
			{
				result = Conversions.JavaToAir_Integer(_mediaManager.getPos());
				break;
			}
			
			case getDuration:
			{
				result = Conversions.JavaToAir_Integer(_mediaManager.getDuration());
				break;
			}
			
			case seekTo:
			{
				int pos = Conversions.AirToJava_Integer($params[1]);
				_mediaManager.seekTo(pos);
				
				break;
			}
			
			case goFullscreen:
			{
				_mediaManager.goFullscreen();
				
				break;
			}
			
			case goNormalscreen:
			{
				_mediaManager.goNormalscreen();
				
				break;
			}
			
			case isFullscreen:
			{
				result = Conversions.JavaToAir_Boolean(_mediaManager.isFullscreen());
				break;
			}
			
			case getDeviceDefaultOrientationStatus:
			{
				result = Conversions.JavaToAir_String(_mediaManager.getDeviceDefaultOrientationStatus());
				break;
			}
			
			case isPlaying:
			{
				result = Conversions.JavaToAir_Boolean(_mediaManager.isPlaying());
				
				break;
			}
			
			case getX:
			{
				result = Conversions.JavaToAir_Integer(_mediaManager.x);
				break;
			}
			
			case getY:
			{
				result = Conversions.JavaToAir_Integer(_mediaManager.y);
				break;
			}
			
			case getW:
			{
				result = Conversions.JavaToAir_Integer(_mediaManager.w);
				break;
			}
			
			case getH:
			{
				result = Conversions.JavaToAir_Integer(_mediaManager.h);
				break;
			}
			
			case setVolume:
			{
				int $volume = Conversions.AirToJava_Integer($params[1]);
				_mediaManager.setVolume($volume);
				
				break;
			}
			
			case getVolume:
			{
				result = Conversions.JavaToAir_Integer(_mediaManager.getVolume());
				break;
			}
			
			case getAndroidVersion:
			{
				result = Conversions.JavaToAir_Integer(Build.VERSION.SDK_INT);
				break;
			}
			
			default:
			{
				result = Conversions.JavaToAir_String("command not found");
				break;
			}
		}
		
		return result;
    }
	
	/**
	 * Shared by all commands on this instance; null until init and again after dispose.
	 */
	MediaManager _mediaManager;
	
	public AirCommand()
	{
		
	}

	/**
	 * Constant names are the exact command strings sent from ActionScript, matched by valueOf.
	 */
	private enum commands
	{
		isTestVersion,
		isSupported,
		init,
		
		attachVideo,
		detachVideo,
		dispose,
		
		play,
		setPosition,
		pause,
		stop,
		getPos,
		getDuration,
		
		seekTo,
		goFullscreen,
		goNormalscreen,
		isFullscreen,
		getDeviceDefaultOrientationStatus,
		
		isPlaying,
		getX,
		getY,
		getW,
		getH,
		
		setVolume,
		getVolume,
		getAndroidVersion
	}
	
	/**
	 * Sends the message as the level of an onError status event; like the helpers below, it
	 * dereferences MyExtension.AS3_CONTEXT, which must already be set.
	 */
	public static void toDispatchError(String $msg)
	{
		MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onError", $msg);
	}
	
	public static void toDispatchFileAvailablilty(int $isAvailable, String $fileAddress)
	{
		// Payload joins path and flag with a pipe, for example "movie.mp4|1" when found and
		// "movie.mp4|0" when not.
		MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onFileAvailability", $fileAddress + "|" + $isAvailable);
	}
	
	public static void toDispatchUpdateBuffer(int $perc)
	{
		// The percentage is sent as its decimal text, so 42 becomes "42".
		MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onBufferUpdate", $perc + "");
	}
	
	public static void toDispatchInfoListener(String $msg)
	{
		MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onInfoListener", $msg);
	}
	
	public static void toDispatchErrorListener(String $msg)
	{
		MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onErrorListener", $msg);
	}
	
	public static void toDispatchCompletionListener()
	{
		// Completion carries no payload, so the level is an empty string.
		MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onCompletionListener", "");
	}
	
	public static void toDispatchStatusChanged(String $status)
	{
		MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onMediaStatusChanged", $status);
	}
	
	public static void toDispatchBackClicked(boolean $isClicked)
	{
		// The boolean is sent as the text "true" or "false".
		MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onBackClicked", $isClicked+"");
	}
	
	public static void toDispatchFullscreenState(boolean $isFullscreen) 
	{
		MyExtension.AS3_CONTEXT.dispatchStatusEventAsync("onFullscreenState", "" + $isFullscreen);
	}
}
