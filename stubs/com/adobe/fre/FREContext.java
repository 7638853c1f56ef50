// Stand-in for the AIR runtime's Java API (the runtime is not here): the host part hands the
// context its activity and takes its status events.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.function.BiConsumer;

public abstract class FREContext
{
	private Activity activity;
	private BiConsumer<String, String> statusEvents;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	/** Called by the host part, as the runtime would, before any function runs. */
	public void setHost(Activity activity, BiConsumer<String, String> statusEvents)
	{
		this.activity = activity;
		this.statusEvents = statusEvents;
	}

	public Activity getActivity()
	{
		return activity;
	}

	public void dispatchStatusEventAsync(String code, String level)
	{
		// Runs at once on the caller's thread, unlike the runtime's asynchronous dispatch.
		statusEvents.accept(code, level);
	}
}
