/*
 * Audio output interface passed to setAudioSink. Implementations get the format through init,
 * audio bytes through write, and playback control calls.
 */
package com.arcsoft.MediaPlayer;

public interface IAudioSink {
	public static final String TAG = "IAudioSink";
	
	public int init(int sampleRateInHz, int channels, int bitsPerSample, int minBuffSize);
	
	public int write(byte[] audioData, int offsetInBytes, int sizeInBytes);
	
	public void play();
	
	public void flush();
	
	public void stop();
	
	public void pause();
	
	public void close();
	
	public int setVolume(float left, float right);
	
	public int getPlaybackHeadPosition();
}
