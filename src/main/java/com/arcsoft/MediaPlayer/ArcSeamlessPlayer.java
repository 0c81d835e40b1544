/*
 * Extends ArcMediaPlayer with advertisement queries: three of them read one int through the
 * inherited getConfig under a fixed command id and return 0 when that call fails, and one reads a
 * text verify ID from a native call into a fixed 36-byte buffer. Nearly every other override
 * passes its arguments straight to the superclass. The exceptions are
 * setDataSource(FileDescriptor), which widens to the offset/length overload, and
 * enableAutoBandwidthSelect, which goes through setConfig.
 */
package com.arcsoft.MediaPlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.arcsoft.MediaPlayer.audiofx.Equalizer;
import com.arcsoft.MediaPlayer.audiofx.StereoWidening;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

public class ArcSeamlessPlayer extends ArcMediaPlayer {
	private static final int mNativeMethodCount = 1;
	/**
	 * Tag for the debug line GetCurrentAdvVerifyID writes with the trimmed ID length.
	 */
	private static final String LOG_TAG = "ArcSeamlessPlayer";

	/**
	 * get advertisement duration
	 * @return duration
	 */
	public int getCurrentADSDuration(){
		// getConfig writes its answer into slot 0 of this one-element array.
		int[] parameters = new int[1];
		// A negative result marks a failed query, so slot 0 is forced to 0 and a failure always
		// reads as duration 0, whatever the native side left in the array.
		if(super.getConfig(16777247, parameters)<0){
			parameters[0] = 0;
		}
		return parameters[0];		
	}
	
	/**
	 * get advertisement postion
	 * @return position
	 */
	public int getCurrentADSPosition(){
		int[] parameters = new int[1];
		// Same failure rule as the duration query: a negative status yields position 0.
		if(super.getConfig(16777248, parameters)<0){
			parameters[0] = 0;
		}
		return parameters[0];		
	}
	
	/**
	 * Native fill of the verify ID: writes the ID bytes for the given command id into the caller's
	 * array, which GetCurrentAdvVerifyID sizes to VERIFY_ID_LENGTH.
	 */
	private native void _GetAdvVerifyID(byte[] id, int cmdid);
	
	/**
	 * Buffer size for _GetAdvVerifyID and so the longest ID string GetCurrentAdvVerifyID can
	 * return.
	 */
	static final int VERIFY_ID_LENGTH = 36;

	/**
	 * get advertisement verifyID
	 * @return verifyID
	 */
	public String GetCurrentAdvVerifyID() {
		// A new Java array is all zero bytes, so any tail the native call leaves unwritten counts
		// as terminator.
		byte[] id = new byte[VERIFY_ID_LENGTH];
		int len = 0;
		_GetAdvVerifyID(id,
				16777249);
		// Counts bytes up to the first zero, like a C string terminator. For bytes 'a','b',0,… len
		// is 2. With no zero in all 36 bytes len is 36, and a zero in the first byte gives an
		// empty string.
		for (int i = 0; i < VERIFY_ID_LENGTH; i++)
			if (id[i] != 0)
				len++;
			else
				break;
		Log.d(LOG_TAG, "GetCurrentAdvVerifyID len = " + len);
		// Copying only the counted bytes keeps the trailing zeros out of the returned String.
		byte[] id1 = new byte[len];
		System.arraycopy(id, 0, id1, 0, len);
		// new String(byte[]) decodes with the platform default charset.
		return new String(id1);
	}	
	
	/**
	 * get advertisement segment duration
	 * @return duration
	 */
	public int GetCurrentAdvSegmentDuration(){
		int[] parameters = new int[1];
		// A failed query (negative status) again returns 0 instead of a stale value.
		if(super.getConfig(16777250, parameters)<0){
			parameters[0] = 0;
		}
		return parameters[0];		
	}
	
	/**
	 * From here the overrides mostly forward to ArcMediaPlayer with the same arguments. Only the
	 * FileDescriptor setDataSource and enableAutoBandwidthSelect change what is passed.
	 */
	@Override
	public boolean setOnMessageListener(onMessageListener l) {
		return super.setOnMessageListener(l);
	}
	
	@Override
	public void setDataSource(Context context, Uri uri)
			throws IOException, IllegalArgumentException, SecurityException,
			IllegalStateException {
		super.setDataSource(context, uri);
	}
	
	@Override
	public void setDataSource(Context context, Uri uri, Map<String, String> headers)
			throws IOException, IllegalArgumentException, SecurityException,
			IllegalStateException {
		super.setDataSource(context, uri, headers);
	}
	
	@Override
	public void setDataSource(String path) throws IOException,
			IllegalArgumentException, IllegalStateException {
		super.setDataSource(path);
	}

	@Override
	public void setDataSource(String path, Map<String, String> headers)
			throws IOException, IllegalArgumentException, IllegalStateException {
		super.setDataSource(path, headers);
	}
	
	@Override
	public void setDataSource(FileDescriptor fd) throws IOException,
			IllegalArgumentException, IllegalStateException {
		// Does not forward to the one-argument overload. It calls the three-argument overload with
		// offset 0 and a fixed large length, so both descriptor entry points share one superclass
		// path.
		super.setDataSource(fd, 0, 0x7ffffffffffffffL);
	}
	
	@Override
	public void setDataSource(FileDescriptor fd, long offset, long length)
			throws IOException, IllegalArgumentException, IllegalStateException {
		super.setDataSource(fd, offset, length);
	}
	
	@Override
	public void setDisplay(SurfaceHolder holder) {
		super.setDisplay(holder);
	}
	
	@Override
	public void setSurface(Surface surface) {
		super.setSurface(surface);
	}
	
	@Override
	public void prepare() throws IOException, IllegalStateException {
		super.prepare();
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		super.prepareAsync();
	}
	
	@Override
	public void start() throws IllegalStateException {
		super.start();
	}

	@Override
	public void stop() throws IllegalStateException {
		super.stop();
	}
	
	@Override
	public void pause() throws IllegalStateException {
		super.pause();
	}
	
	@Override
	public void setWakeMode(Context context, int mode) {
		super.setWakeMode(context, mode);
	}
	
	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		super.setScreenOnWhilePlaying(screenOn);
	}
	
	@Override
	public int getVideoWidth() {
		return super.getVideoWidth();
	}
	
	@Override
	public int getVideoHeight() {
		return super.getVideoHeight();
	}
	
	@Override
	public boolean isPlaying() {
		return super.isPlaying();
	}
	
	@Override
	public void seekTo(int msec) throws IllegalStateException {
		super.seekTo(msec);
	}
	
	@Override
	public int getCurrentPosition() {
		return super.getCurrentPosition();
	}
	
	@Override
	public int getCurrentBandwidth(){
		return super.getCurrentBandwidth();
	}
	
	@Override
	public int getBandwidthCount(){
		return super.getBandwidthCount();
	}
	
	@Override
	public int getBandwidthByIndex(int index){
		return super.getBandwidthByIndex(index);
	}
	
	@Override
	public void setCurrentBandwidthByIndex(int index){
		super.setCurrentBandwidthByIndex(index);
	}
	
	@Override
	public void enableAutoBandwidthSelect(int enable){
		// Does not call a superclass method of the same name. The enable flag is sent as the value
		// of a fixed setConfig command id.
		super.setConfig(83886199, enable);
	}
	
	@Override
	public int getDuration() {
		return super.getDuration();
	}
	
	@Override
	public void release() {
		super.release();
	}
	
	@Override
	public void reset() {
		super.reset();
	}
	
	@Override
	public void setAudioStreamType(int streamtype) {
		super.setAudioStreamType(streamtype);
	}
	
	@Override
	public void setLooping(boolean looping) {
		super.setLooping(looping);
	}
	
	@Override
	public boolean isLooping() {
		return super.isLooping();
	}
	
	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		super.setVolume(leftVolume, rightVolume);
	}
	
	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		super.setOnPreparedListener(listener);
	}
	
	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		super.setOnCompletionListener(listener);
	}
	
	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		super.setOnBufferingUpdateListener(listener);
	}
	
	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		super.setOnSeekCompleteListener(listener);
	}
	
	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		super.setOnVideoSizeChangedListener(listener);
	}
	
	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		super.setOnErrorListener(listener);
	}
	
	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		super.setOnInfoListener(listener);
	}
	
	@Override
	public boolean isHardware()
	{
		return super.isHardware();
	}
	@Override
	public void setHardwareMode(boolean needUseHardware)
	{
		super.setHardwareMode(needUseHardware);
	}
	
	@Override
	public void set3DDisplayMode(boolean is3dContent)
	{
		super.set3DDisplayMode(is3dContent);
	}
	
	@Override
	public void set3DPupilDist(long pupil_dist)
	{
		super.set3DPupilDist(pupil_dist);
	}
	
	@Override
	public float getAspectRatio()
	{
		return super.getAspectRatio();
	}
	
	@Override
	public int getAudioTrackNum()
	{
		return super.getAudioTrackNum();
	}
	@Override
	public int getCurrentAudioTrackIndex(){
		return super.getCurrentAudioTrackIndex();
	}
	@Override
	public void setCurrentAudioTrackIndex(int index){
		super.setCurrentAudioTrackIndex(index);
	}
	
	@Override
	public void seekToSyncFrame(int msec){
		super.seekToSyncFrame(msec);
	}
	
	@Override
	public Bitmap captureFrame(int timeout){
		return super.captureFrame(timeout);
	}
	
	@Override
	public void setMode(int mode, double sample)
	{
		super.setMode(mode, sample);
	}
	
	@Override
	public int getMode()
	{
		return super.getMode();
	}
	
	@Override
	public void setConfigFile(Context context, String path){
		super.setConfigFile(context, path);
	}
	
	@Override
	public void setConfigFileHWDecCap(String path){
		super.setConfigFileHWDecCap(path);
	}
	
	@Override
	public void setBenchmark(int is_benchmark){
		super.setBenchmark(is_benchmark);
	}
	
	@Override
	public void setDisplayRate(int is_display_rate){
		super.setDisplayRate(is_display_rate);
	}
	
	@Override
	public void setDisplayRect(int x, int y, int width, int height) {
		super.setDisplayRect(x, y, width, height);
	}
	
	@Override
	public Equalizer getEqualizer() {
		return super.getEqualizer();
	}
	
	@Override
	public StereoWidening getStereoWidening() {
		return super.getStereoWidening();
	}
	
	@Override
	public int setAudioEffectParam(int id, int[] param) {
		return super.setAudioEffectParam(id, param);
	}
	
	@Override
	public int getAudioEffectParam(int id, int[] tmpParams, byte[] out_param) {
		return super.getAudioEffectParam(id, tmpParams, out_param);
	}

	@Override
	public int getPcmData(short[] pData, int nSize) {
		return super.getPcmData(pData, nSize);
	}
	
	@Override
	public void setParam(int id, int param){
		super.setParam(id, param);
	}
	
	@Override
	public void getParam(int id, int[] param){
		super.getParam(id, param);
	}
	
	@Override
	public void setAudioSink(IAudioSink sink) {
		super.setAudioSink(sink);
	}
	
	@Override
	public void setConfig(int cmdID, int value) {
		// Stores an int under a numeric command id. enableAutoBandwidthSelect above reaches the
		// native config through this same path.
		super.setConfig(cmdID, value);
	}
	
	@Override
	public int getConfig(int cmdID, int[] parameters) {
		// Returns a status and writes results into parameters. The advertisement getters treat any
		// negative status as failure.
		return super.getConfig(cmdID, parameters);
	}
	
	@Override
	public int getCurrentTransBitrate() {
		return super.getCurrentTransBitrate();
	}	
	
	@Override
	public int getCurrentBufferingPercent() {
		return super.getCurrentBufferingPercent();
	}
	
	@Override
	public void  setRTSPOptions(int ex_data,int comm_delay,int start_delay,int queue_size,int auto_bs){
		super.setRTSPOptions(ex_data,comm_delay,start_delay,queue_size,auto_bs);
	}
	
}
