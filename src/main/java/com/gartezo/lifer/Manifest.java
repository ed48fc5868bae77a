/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.gartezo.lifer;

public final class Manifest
{
	public static final class permission
	{
		public static final String JPUSH_MESSAGE = "com.gartezo.lifer.permission.JPUSH_MESSAGE";
	}
}
