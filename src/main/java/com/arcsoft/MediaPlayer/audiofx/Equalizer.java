package com.arcsoft.MediaPlayer.audiofx;

/**
 * The equalizer effect of one player; the player hands out the same instance every time.
 */
public class Equalizer {
}
