package com.dravevel.videoPlayerSurface;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The initializer that the AIR runtime loads; its context offers one function, "command", that
 * takes every call from the AIR side.
 */
public class MyExtension implements FREExtension
{
	/**
	 * The context made last; each createContext replaces it and dispose clears it.
	 */
	public static FREContext AS3_CONTEXT;
	
	@Override
	public FREContext createContext(String $contextType)
	{
		AS3_CONTEXT = new FREContext()
		{
			@Override
			public Map<String, FREFunction> getFunctions()
			{
				// Built afresh on every call, so each call gives a new AirCommand.
				Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
				functions.put("command", new AirCommand());
				return functions;
			}
			
			@Override
			public void dispose()
			{
			}
		};
		
		return AS3_CONTEXT;
	}
	
	@Override
	public void initialize()
	{
	}
	
	@Override
	public void dispose()
	{
		AS3_CONTEXT = null;
	}
}
