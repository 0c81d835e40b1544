/*
 * Subclass of ArcMediaPlayer adding two native methods, one taking a long array and one an int.
 */
package com.arcsoft.MediaPlayer;

public class CameraPlayer extends ArcMediaPlayer {
	private static final String LOG_TAG = "CameraPlayer";
	private static final int mNativeMethodCount = 2;
	
	public native void setTimelineList(long list[]);
	
	public native void setCallbackFunc(int msg);
}
