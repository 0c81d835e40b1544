/*
 * Holds static build flags for debug mode and logging, plus a build stamp.
 */
package com.arcsoft.MediaPlayer;

/**
 * build release control class;
 */
class LibraryBuildInfo
{
	protected static boolean isDebugMode = false;
	
	protected static boolean isLogEnabled = true;
		
	protected static int buildDate           = 20171231;
}
