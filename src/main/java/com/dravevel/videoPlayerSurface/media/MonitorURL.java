/*
 * Checks whether a URL answers, on a new thread for each execute call, then posts the verdict to
 * the context's activity so the listener runs on the UI thread. The context must already hold an
 * activity when the probe finishes.
 */
package com.dravevel.videoPlayerSurface.media;

import com.adobe.fre.FREContext;
import com.dravevel.videoPlayerSurface.media.listeners.OnMonitorListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Probes a URL off the UI thread and reports on the UI thread whether the server answers it with
 * success.
 */
public class MonitorURL
{
	private FREContext _context;
	private String _urlString;
	private OnMonitorListener _listener;
	
	public MonitorURL(FREContext $context, String $urlString, OnMonitorListener $listener)
	{
		_context = $context;
		_urlString = $urlString;
		_listener = $listener;
	}
	
	public void execute()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				// Runs on the new thread; the result is kept final so the UI runnable can read it.
				final boolean isAvailable = isAvailable();
				
				_context.getActivity().runOnUiThread(new Runnable()
				{
					public void run()
					{
						if(isAvailable) _listener.fileIsAvailable(_urlString);
						else _listener.fileIsNotAvailable(_urlString);
					}
				});
			}
		}).start();
	}
	
	private boolean isAvailable()
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(_urlString).openConnection();
			int code = connection.getResponseCode();
			connection.disconnect();
			// Only a 2xx status counts: a 404, or an IOException such as a refused connection,
			// gives false.
			return code >= 200 && code < 300;
		} catch (IOException e)
		{
			return false;
		}
	}
}
