/*
 * Android application class that adds nothing beyond the base startup.
 */
package com.game.platform;

public class Application extends android.app.Application 
{	
	@Override
	public void onCreate()
	{
		super.onCreate();		
	}
}
