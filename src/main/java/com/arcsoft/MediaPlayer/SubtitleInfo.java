/*
 * Plain holder for one subtitle entry: its text, start time, span and size.
 */
package com.arcsoft.MediaPlayer;

public class SubtitleInfo {
	public String Content;
	public int    TimeStart;
	public int    TimeSpan;
	public int    Size;
}
