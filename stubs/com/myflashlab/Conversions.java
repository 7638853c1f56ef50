// Replacement for an outside helper that is not here: converts between FREObject and Java values.
package com.myflashlab;

import com.adobe.fre.FREObject;

public class Conversions
{
	public static String AirToJava_String(FREObject object)
	{
		return (String) object.value;
	}

	public static Integer AirToJava_Integer(FREObject object)
	{
		return (Integer) object.value;
	}

	public static Boolean AirToJava_Boolean(FREObject object)
	{
		return (Boolean) object.value;
	}

	public static FREObject JavaToAir_String(String value)
	{
		return new FREObject(value);
	}

	public static FREObject JavaToAir_Integer(int value)
	{
		return new FREObject(value);
	}

	public static FREObject JavaToAir_Boolean(Boolean value)
	{
		return new FREObject(value);
	}
}
