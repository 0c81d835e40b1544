/*
 * Wraps the native engine behind the MediaPlayer API: each public call forwards to its native
 * twin, and the Java side adds only wake-lock and keep-screen-on bookkeeping plus listener
 * dispatch. The constructor registers the player with _setup before any other call, handing over a
 * weak reference that the engine later passes back to postEventFromNative. Those events are queued
 * on an EventHandler bound to the creating thread's looper, or the main looper, and turned into
 * listener calls there. start, pause, stop, release, reset and the completion and error events all
 * go through stayAwake, which keeps the wake lock and the surface's screen-on flag in step.
 */
package com.arcsoft.MediaPlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.arcsoft.MediaPlayer.audiofx.Equalizer;
import com.arcsoft.MediaPlayer.audiofx.StereoWidening;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Base class of the players: the android.media.MediaPlayer surface, driven by the native media
 * engine instead of Android's own. Every call that needs the engine goes to a private native
 * method; the engine reports back through postEventFromNative.
 */
public class ArcMediaPlayer extends MediaPlayer {
	/**
	 * Event codes the engine sends as msg.what; any other code goes to the onMessageListener.
	 */
	private static final int MEDIA_PREPARED = 1;
	private static final int MEDIA_PLAYBACK_COMPLETE = 2;
	private static final int MEDIA_BUFFERING_UPDATE = 3;
	private static final int MEDIA_SEEK_COMPLETE = 4;
	private static final int MEDIA_SET_VIDEO_SIZE = 5;
	private static final int MEDIA_ERROR = 100;
	private static final int MEDIA_INFO = 200;

	/**
	 * Handle to the engine's player; zero once released.
	 */
	private long mNativeContext = 0;
	/**
	 * Null only when no looper was found at construction; engine events are then dropped.
	 */
	private EventHandler mEventHandler;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Created only by setWakeMode; until then stayAwake just records the flag.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	/**
	 * mScreenOnWhilePlaying is the caller's wish and mStayAwake whether playback is running; the
	 * screen is kept on only when both are true.
	 */
	private boolean mScreenOnWhilePlaying;
	private boolean mStayAwake;
	private Equalizer mEqualizer;
	private StereoWidening mStereoWidening;

	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnSeekCompleteListener mOnSeekCompleteListener;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private OnErrorListener mOnErrorListener;
	private OnInfoListener mOnInfoListener;
	private onMessageListener mOnMessageListener;

	/**
	 * Receives the engine's own messages, those that are not MediaPlayer events.
	 */
	public interface onMessageListener {
		/**
		 * The dispatcher passes the message code and its first argument only, and does not read
		 * the return value.
		 */
		boolean onMessage(MediaPlayer mp, int what, int extra);
	}

	public ArcMediaPlayer() {
		// Events are delivered on the thread that builds the player if it has a looper, else on
		// the main thread.
		Looper looper = Looper.myLooper();
		if (looper == null) {
			looper = Looper.getMainLooper();
		}
		mEventHandler = (looper == null) ? null : new EventHandler(looper);
		// A weak reference lets the player be collected while the engine still holds it;
		// postEventFromNative then finds null and drops the event.
		_setup(new WeakReference<ArcMediaPlayer>(this));
	}

	private native void _setup(Object weakThis);

	@Override
	public void setDataSource(Context context, Uri uri)
			throws IOException, IllegalArgumentException, SecurityException,
			IllegalStateException {
		setDataSource(context, uri, null);
	}

	/**
	 * A file Uri, or one with no scheme, is played from its path; any other Uri is handed to the
	 * engine as its text.
	 */
	@Override
	public void setDataSource(Context context, Uri uri, Map<String, String> headers)
			throws IOException, IllegalArgumentException, SecurityException,
			IllegalStateException {
		String scheme = uri.getScheme();
		// For example, a file Uri with path /sdcard/a.mp4 plays that path, while an http Uri is
		// passed whole, scheme included.
		if (scheme == null || scheme.equals("file")) {
			setDataSource(uri.getPath(), headers);
		} else {
			setDataSource(uri.toString(), headers);
		}
	}

	@Override
	public void setDataSource(String path) throws IOException,
			IllegalArgumentException, IllegalStateException {
		setDataSource(path, (Map<String, String>) null);
	}

	@Override
	public void setDataSource(String path, Map<String, String> headers)
			throws IOException, IllegalArgumentException, IllegalStateException {
		// The map is flattened into two parallel arrays of equal length, keys[i] matching
		// values[i], and with no headers both stay null. A map of one entry, User-Agent to X,
		// gives keys {User-Agent} and values {X}.
		String[] keys = null;
		String[] values = null;
		if (headers != null) {
			keys = headers.keySet().toArray(new String[0]);
			values = new String[keys.length];
			for (int i = 0; i < keys.length; i++) {
				values[i] = headers.get(keys[i]);
			}
		}
		_setDataSource(path, keys, values);
	}

	/**
	 * Headers arrive as the two parallel arrays built above, or as two nulls.
	 */
	private native void _setDataSource(String path, String[] keys, String[] values) throws IOException;

	@Override
	public void setDataSource(FileDescriptor fd, long offset, long length)
			throws IOException, IllegalArgumentException, IllegalStateException {
		_setDataSource(fd, offset, length);
	}

	private native void _setDataSource(FileDescriptor fd, long offset, long length) throws IOException;

	/**
	 * The holder itself goes to the engine, whose renderer draws into it; it is also kept to hold
	 * the screen on while playing.
	 */
	@Override
	public void setDisplay(SurfaceHolder holder) {
		// The holder is stored before the native call, so updateSurfaceScreenOn applies the
		// current flags to the new holder.
		mSurfaceHolder = holder;
		_setVideoSurface(holder);
		updateSurfaceScreenOn();
	}

	@Override
	public void setSurface(Surface surface) {
		// A bare Surface has no holder, so keep-screen-on can no longer be set and the old holder
		// is forgotten.
		mSurfaceHolder = null;
		_setVideoSurface(surface);
		updateSurfaceScreenOn();
	}

	private native void _setVideoSurface(Object window);

	@Override
	public void prepare() throws IOException, IllegalStateException {
		_prepare();
	}

	private native void _prepare() throws IOException;

	@Override
	public void prepareAsync() throws IllegalStateException {
		_prepareAsync();
	}

	private native void _prepareAsync();

	@Override
	public void start() throws IllegalStateException {
		// The wake lock is taken only after the engine accepted the start; if _start throws,
		// nothing is held.
		_start();
		stayAwake(true);
	}

	private native void _start();

	@Override
	public void stop() throws IllegalStateException {
		// The lock is dropped before the engine stops, so it is released even if _stop throws.
		stayAwake(false);
		_stop();
	}

	private native void _stop();

	@Override
	public void pause() throws IllegalStateException {
		stayAwake(false);
		_pause();
	}

	private native void _pause();

	/**
	 * Replaces the wake lock with one of the given mode, held again at once if the old one was.
	 */
	@Override
	public void setWakeMode(Context context, int mode) {
		// Records whether the old lock was held, so swapping locks does not change the awake state
		// during playback.
		boolean washeld = false;
		if (mWakeLock != null) {
			if (mWakeLock.isHeld()) {
				washeld = true;
				mWakeLock.release();
			}
			mWakeLock = null;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ON_AFTER_RELEASE is always added to the caller's mode, and the class name serves as the
		// lock's tag.
		mWakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, ArcMediaPlayer.class.getName());
		// Without reference counting, one release undoes any number of acquires, which fits
		// stayAwake's isHeld checks.
		mWakeLock.setReferenceCounted(false);
		if (washeld) {
			mWakeLock.acquire();
		}
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		if (mScreenOnWhilePlaying != screenOn) {
			mScreenOnWhilePlaying = screenOn;
			updateSurfaceScreenOn();
		}
	}

	/**
	 * Acquires or releases only on a change of state, so repeated calls with the same flag change
	 * nothing. mStayAwake is updated even when no wake lock exists, so the screen-on flag still
	 * follows playback.
	 */
	private void stayAwake(boolean awake) {
		if (mWakeLock != null) {
			if (awake && !mWakeLock.isHeld()) {
				mWakeLock.acquire();
			} else if (!awake && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
		mStayAwake = awake;
		updateSurfaceScreenOn();
	}

	private void updateSurfaceScreenOn() {
		if (mSurfaceHolder != null) {
			// Example: with the screen-on wish true but playback paused this sets false; with both
			// true while playing it sets true.
			mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
		}
	}

	@Override
	public int getVideoWidth() {
		return _getVideoWidth();
	}

	private native int _getVideoWidth();

	@Override
	public int getVideoHeight() {
		return _getVideoHeight();
	}

	private native int _getVideoHeight();

	@Override
	public boolean isPlaying() {
		return _isPlaying();
	}

	private native boolean _isPlaying();

	@Override
	public void seekTo(int msec) throws IllegalStateException {
		_seekTo(msec);
	}

	private native void _seekTo(int msec);

	@Override
	public int getCurrentPosition() {
		return _getCurrentPosition();
	}

	private native int _getCurrentPosition();

	@Override
	public int getDuration() {
		return _getDuration();
	}

	private native int _getDuration();

	@Override
	public void release() {
		// Drops the wake lock and then all listeners, so events still queued on the handler find
		// no listener to call.
		stayAwake(false);
		mOnPreparedListener = null;
		mOnCompletionListener = null;
		mOnBufferingUpdateListener = null;
		mOnSeekCompleteListener = null;
		mOnVideoSizeChangedListener = null;
		mOnErrorListener = null;
		mOnInfoListener = null;
		mOnMessageListener = null;
		// The native player is freed last, after the Java-side state is cleared.
		_release();
	}

	private native void _release();

	@Override
	public void reset() {
		stayAwake(false);
		// Engine events queued from before the reset are purged, so no stale prepared or
		// completion call reaches a listener.
		_reset();
		if (mEventHandler != null) {
			// A null token removes every queued message and callback of this handler.
			mEventHandler.removeCallbacksAndMessages(null);
		}
	}

	private native void _reset();

	@Override
	public void setAudioStreamType(int streamtype) {
		_setAudioStreamType(streamtype);
	}

	private native void _setAudioStreamType(int streamtype);

	@Override
	public void setLooping(boolean looping) {
		_setLooping(looping);
	}

	private native void _setLooping(boolean looping);

	@Override
	public boolean isLooping() {
		return _isLooping();
	}

	private native boolean _isLooping();

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		_setVolume(leftVolume, rightVolume);
	}

	private native void _setVolume(float leftVolume, float rightVolume);

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	/**
	 * Always reports true; the listener is stored even when null.
	 */
	public boolean setOnMessageListener(onMessageListener l) {
		mOnMessageListener = l;
		return true;
	}

	public int getCurrentBandwidth() {
		return _getCurrentBandwidth();
	}

	private native int _getCurrentBandwidth();

	public int getBandwidthCount() {
		return _getBandwidthCount();
	}

	private native int _getBandwidthCount();

	public int getBandwidthByIndex(int index) {
		return _getBandwidthByIndex(index);
	}

	private native int _getBandwidthByIndex(int index);

	public void setCurrentBandwidthByIndex(int index) {
		_setCurrentBandwidthByIndex(index);
	}

	private native void _setCurrentBandwidthByIndex(int index);

	public void enableAutoBandwidthSelect(int enable) {
		_enableAutoBandwidthSelect(enable);
	}

	private native void _enableAutoBandwidthSelect(int enable);

	public boolean isHardware() {
		return _isHardware();
	}

	private native boolean _isHardware();

	public void setHardwareMode(boolean needUseHardware) {
		_setHardwareMode(needUseHardware);
	}

	private native void _setHardwareMode(boolean needUseHardware);

	public void set3DDisplayMode(boolean is3dContent) {
		_set3DDisplayMode(is3dContent);
	}

	private native void _set3DDisplayMode(boolean is3dContent);

	public void set3DPupilDist(long pupil_dist) {
		_set3DPupilDist(pupil_dist);
	}

	private native void _set3DPupilDist(long pupil_dist);

	public float getAspectRatio() {
		return _getAspectRatio();
	}

	private native float _getAspectRatio();

	public int getAudioTrackNum() {
		return _getAudioTrackNum();
	}

	private native int _getAudioTrackNum();

	public int getCurrentAudioTrackIndex() {
		return _getCurrentAudioTrackIndex();
	}

	private native int _getCurrentAudioTrackIndex();

	public void setCurrentAudioTrackIndex(int index) {
		_setCurrentAudioTrackIndex(index);
	}

	private native void _setCurrentAudioTrackIndex(int index);

	public void seekToSyncFrame(int msec) {
		_seekToSyncFrame(msec);
	}

	private native void _seekToSyncFrame(int msec);

	/**
	 * The current frame at the video's size, with pixels written by the engine, as
	 * VideoThumbnailUtils.captureFrame does; null while the size is not known.
	 */
	public Bitmap captureFrame(int timeout) {
		int width = getVideoWidth();
		int height = getVideoHeight();
		// Both sides must be positive; a zero or negative size means there is nothing to capture,
		// so null is returned.
		if (width <= 0 || height <= 0) {
			return null;
		}
		// The bitmap matches the video size exactly; no scaling is done here.
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		// RGB_565 takes two bytes per pixel, so a 96 by 64 frame needs 96 * 64 * 2 = 12288 bytes,
		// the exact length copyPixelsFromBuffer reads into the bitmap.
		byte[] data = new byte[width * height * 2];
		_captureFrame(data, timeout);
		result.copyPixelsFromBuffer(ByteBuffer.wrap(data));
		return result;
	}

	private native void _captureFrame(byte[] data, int timeout);

	public void setMode(int mode, double sample) {
		_setMode(mode, sample);
	}

	private native void _setMode(int mode, double sample);

	public int getMode() {
		return _getMode();
	}

	private native int _getMode();

	/**
	 * Hands the plugin config file to the engine, then reports the device and app info.
	 */
	public void setConfigFile(Context context, String path) {
		// The engine receives the path first, and the report is built afterwards from the same
		// path.
		_setConfigFile(path);
		new DeviceInfoCollector(context, path).report();
	}

	private native void _setConfigFile(String path);

	public void setConfigFileHWDecCap(String path) {
		_setConfigFileHWDecCap(path);
	}

	private native void _setConfigFileHWDecCap(String path);

	public void setBenchmark(int is_benchmark) {
		_setBenchmark(is_benchmark);
	}

	private native void _setBenchmark(int is_benchmark);

	public void setDisplayRate(int is_display_rate) {
		_setDisplayRate(is_display_rate);
	}

	private native void _setDisplayRate(int is_display_rate);

	public void setDisplayRect(int x, int y, int width, int height) {
		_setDisplayRect(x, y, width, height);
	}

	private native void _setDisplayRect(int x, int y, int width, int height);

	public Equalizer getEqualizer() {
		if (mEqualizer == null) {
			mEqualizer = new Equalizer();
		}
		return mEqualizer;
	}

	public StereoWidening getStereoWidening() {
		if (mStereoWidening == null) {
			mStereoWidening = new StereoWidening();
		}
		return mStereoWidening;
	}

	public int setAudioEffectParam(int id, int[] param) {
		return _setAudioEffectParam(id, param);
	}

	private native int _setAudioEffectParam(int id, int[] param);

	public int getAudioEffectParam(int id, int[] tmpParams, byte[] out_param) {
		return _getAudioEffectParam(id, tmpParams, out_param);
	}

	private native int _getAudioEffectParam(int id, int[] tmpParams, byte[] out_param);

	public int getPcmData(short[] pData, int nSize) {
		return _getPcmData(pData, nSize);
	}

	private native int _getPcmData(short[] pData, int nSize);

	public void setParam(int id, int param) {
		_setParam(id, param);
	}

	private native void _setParam(int id, int param);

	public void getParam(int id, int[] param) {
		_getParam(id, param);
	}

	private native void _getParam(int id, int[] param);

	public void setAudioSink(IAudioSink sink) {
		_setAudioSink(sink);
	}

	private native void _setAudioSink(IAudioSink sink);

	public void setConfig(int cmdID, int value) {
		_setConfig(cmdID, value);
	}

	private native void _setConfig(int cmdID, int value);

	public int getConfig(int cmdID, int[] parameters) {
		return _getConfig(cmdID, parameters);
	}

	private native int _getConfig(int cmdID, int[] parameters);

	public int getCurrentTransBitrate() {
		return _getCurrentTransBitrate();
	}

	private native int _getCurrentTransBitrate();

	public int getCurrentBufferingPercent() {
		return _getCurrentBufferingPercent();
	}

	private native int _getCurrentBufferingPercent();

	public void setRTSPOptions(int ex_data, int comm_delay, int start_delay, int queue_size, int auto_bs) {
		_setRTSPOptions(ex_data, comm_delay, start_delay, queue_size, auto_bs);
	}

	private native void _setRTSPOptions(int ex_data, int comm_delay, int start_delay, int queue_size, int auto_bs);

	/**
	 * The engine's version text.
	 */
	public static String getVersionInfo() {
		return _getVersionInfo();
	}

	private static native String _getVersionInfo();

	/**
	 * Called by the engine, from any thread, with the WeakReference given to _setup.
	 */
	private static void postEventFromNative(Object mediaplayer_ref, int what, int arg1, int arg2, Object obj) {
		// A collected player yields null here, and its event is dropped.
		ArcMediaPlayer mp = (ArcMediaPlayer) ((WeakReference) mediaplayer_ref).get();
		if (mp == null || mp.mEventHandler == null) {
			return;
		}
		// The event is only queued here; the listener runs later, when the handler's looper
		// processes it.
		mp.mEventHandler.sendMessage(mp.mEventHandler.obtainMessage(what, arg1, arg2, obj));
	}

	private class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Events arriving while the native handle is zero are ignored, so nothing is
			// dispatched for a player without an engine handle.
			if (mNativeContext == 0) {
				return;
			}
			// Each known code maps to one listener, and an absent listener is skipped without
			// error.
			switch (msg.what) {
			case MEDIA_PREPARED:
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(ArcMediaPlayer.this);
				}
				return;
			case MEDIA_PLAYBACK_COMPLETE:
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(ArcMediaPlayer.this);
				}
				// Playback ended, so the wake lock and the screen-on flag are dropped even when no
				// listener is set.
				stayAwake(false);
				return;
			case MEDIA_BUFFERING_UPDATE:
				if (mOnBufferingUpdateListener != null) {
					// arg1 is passed on as the buffering percentage.
					mOnBufferingUpdateListener.onBufferingUpdate(ArcMediaPlayer.this, msg.arg1);
				}
				return;
			case MEDIA_SEEK_COMPLETE:
				if (mOnSeekCompleteListener != null) {
					mOnSeekCompleteListener.onSeekComplete(ArcMediaPlayer.this);
				}
				return;
			case MEDIA_SET_VIDEO_SIZE:
				if (mOnVideoSizeChangedListener != null) {
					// arg1 and arg2 become the width and height.
					mOnVideoSizeChangedListener.onVideoSizeChanged(ArcMediaPlayer.this, msg.arg1, msg.arg2);
				}
				return;
			case MEDIA_ERROR:
				// An error listener returning true consumes the error; with no listener, or one
				// returning false, the completion listener is also called. Either way the wake
				// lock is released.
				boolean handled = false;
				if (mOnErrorListener != null) {
					handled = mOnErrorListener.onError(ArcMediaPlayer.this, msg.arg1, msg.arg2);
				}
				if (mOnCompletionListener != null && !handled) {
					mOnCompletionListener.onCompletion(ArcMediaPlayer.this);
				}
				stayAwake(false);
				return;
			case MEDIA_INFO:
				if (mOnInfoListener != null) {
					// arg1 and arg2 pass through as the info code and its extra.
					mOnInfoListener.onInfo(ArcMediaPlayer.this, msg.arg1, msg.arg2);
				}
				return;
			default:
				if (mOnMessageListener != null) {
					mOnMessageListener.onMessage(ArcMediaPlayer.this, msg.what, msg.arg1);
				}
				return;
			}
		}
	}
}
