// Stand-in for the AIR runtime's Java API (the runtime is not here): a function ActionScript calls.
package com.adobe.fre;

public interface FREFunction
{
	FREObject call(FREContext context, FREObject[] args);
}
