// Stand-in for the AIR runtime's Java API (the runtime is not here): what the runtime loads.
package com.adobe.fre;

public interface FREExtension
{
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
