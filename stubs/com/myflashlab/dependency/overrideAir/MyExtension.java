// Replacement for an outside helper that is not here: the trace log, and a stand-in for its
// licence server, which always refuses.
package com.myflashlab.dependency.overrideAir;

import android.util.Log;

public class MyExtension
{
	public static void toTrace(String tag, String className, String message)
	{
		Log.d(tag, className + ": " + message);
	}

	public static boolean hasAnyDemoAne()
	{
		return false;
	}

	public static boolean isAneRegistered(String aneName)
	{
		return false;
	}
}
