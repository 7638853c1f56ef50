// Stand-in for the AIR runtime's Java API (the runtime is not here): one ActionScript value
// (String, int or Boolean).
package com.adobe.fre;

public class FREObject
{
	public final Object value;

	public FREObject(Object value)
	{
		this.value = value;
	}
}
