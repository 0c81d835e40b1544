package com.arcsoft.MediaPlayer.glrender;

/**
 * Output rectangle of the video renderer, in pixels.
 */
public class MRect {
	/**
	 * Width is right minus left, and height is bottom minus top. For example, 10..170 by 20..140
	 * gives 160x120.
	 */
	public int left;
	public int top;
	public int right;
	public int bottom;
}
