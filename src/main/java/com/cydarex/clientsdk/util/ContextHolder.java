/*
 * A static field shared by the whole process; get returns null until set has been called.
 */
package com.cydarex.clientsdk.util;

import android.content.Context;

/**
 * The application Context given to ClientSdk.init.
 */
public final class ContextHolder
{
	private static Context context;

	public static void set(Context appContext)
	{
		context = appContext;
	}

	public static Context get()
	{
		return context;
	}
}
