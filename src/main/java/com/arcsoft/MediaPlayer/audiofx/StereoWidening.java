package com.arcsoft.MediaPlayer.audiofx;

/**
 * The stereo widening effect of one player; the player hands out the same instance every time.
 */
public class StereoWidening {
}
