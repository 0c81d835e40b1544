/*
 * Holds one compile-time debug flag, which is set to false.
 */
package com.arcsoft.MediaPlayer;

final public class DebugConfig
{
	// enable debug
	public static final boolean					DEBUG_ENABLED						= false;
}
