package com.arcsoft.MediaPlayer;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Java wrapper over a native frame grabber; each instance owns one native context and must be
 * released once done.
 */
public class VideoThumbnailUtils
{
	private static final String    TAG							= "VideoThumbnailUtils";
	private static final int	   mNativeMethodCount			= 19;
	/**
	 * Handle to the native context; zero before any native call has set it.
	 */
	private long                   mNativeContext				= 0;

    public static final int                 ROTATE_0                            = 0;
    public static final int                 ROTATE_90                           = 90;
    public static final int                 ROTATE_180                          = 180;
    public static final int                 ROTATE_270                          = 270;
    public static final int                 FILL                                = 0;
    public static final int                 FIT_IN                              = 1;
    public static final int                 FIT_OUT                             = 2;
    
    public static final int                 SEEKMODE_KEYFRAME_ONLY              = 0;
    public static final int                 SEEKMODE_CONTINUOUS                 = 1;
    public static final int                 SEEKMODE_CYCLEPLAY                  = 2;
    
    public static final int                 DECODE_MODE_DEFAULT                 = 0;
    public static final int                 DECODE_MODE_PREFER_HW               = 1;
    
    /** Key for video duration. */
    public static final int                 METADATA_KEY_DURATION				= 9;
    /** Key for video frame rate. */
    public static final int                 METADATA_KEY_FRAME_RATE				= 17;

    /** Key for file type. */
    public static final int                 METADATA_KEY_FILE_TYPE				= 1000;
    /** Key for file bitrate. */
    public static final int                 METADATA_KEY_FILE_BITRATE			= 1001;
    /** Key for file size. */
    public static final int                 METADATA_KEY_FILE_SIZE				= 1002;
    
    /** Key for audio type. */
    public static final int                 METADATA_KEY_AUDIO_TYPE				= 2000;
    /** Key for audio bitrate. */
    public static final int                 METADATA_KEY_AUDIO_BITRATE			= 2001;
    /** Key for audio sampleRate. */
    public static final int                 METADATA_KEY_AUDIO_SAMPLERATE		= 2002;
    /** Key for audio bitsPerSample. */
    public static final int                 METADATA_KEY_AUDIO_BITSPERSAMPLE	= 2003;
    /** Key for audio channel. */
    public static final int                 METADATA_KEY_AUDIO_CHANNEL			= 2004;

    /** Key for video type. */
    public static final int                 METADATA_KEY_VIDEO_TYPE				= 3000;
    /** Key for video bitrate. */
    public static final int                 METADATA_KEY_VIDEO_BITRATE			= 3001;
    /** Key for video width. */
    public static final int                 METADATA_KEY_VIDEO_WIDTH			= 3002;
    /** Key for video height. */
    public static final int                 METADATA_KEY_VIDEO_HEIGHT			= 3003;
    
	private boolean                         isPrepared                          = false;
	
	private VideoInfo                       videoInfo                           = new VideoInfo();

    private AudioInfo                       audioInfo                           = new AudioInfo();

    private ClipInfo                        clipInfo                            = new ClipInfo();

    /**
     * Bitmap config used by captureFrame; only setOutputFormat changes it, and release resets it
     * to RGB_565.
     */
    Bitmap.Config                           outputConfig                        = Bitmap.Config.RGB_565;

    /**
     * Target size for captured frames; captureFrame builds a bitmap of this size, so it must be
     * positive before capturing.
     */
    int                                     targetWidth                         = 0;

    int                                     targetHeight                        = 0;

	private native int _getClipInfo(Object clipinfo);
	private native int _getAudioInfo(Object audioinfo);
	private native int _getVideoInfo(Object videoinfo);
	public VideoThumbnailUtils()
	{
		Log.v(TAG, "VideoThumbnailUtils");
	}

	/**
	 * One-shot helper that returns a frame at time 0 scaled to the given size, or null on any
	 * failure; the native side is always released.
	 */
	public static Bitmap createVideoThumbnail(String filePath, int width, int height)
	{
		Bitmap bitmap = null;
		VideoThumbnailUtils thumbnailUtils = new VideoThumbnailUtils();
		try
		{
			thumbnailUtils.setDataSource(filePath);
			// Blank output is allowed here so that a thumbnail can still come back when no
			// decodable frame exists at time 0.
			thumbnailUtils.setAllowBlankOutput(true);
			// Target size must be set before prepare, since setTargetSize does nothing once the
			// instance is prepared.
			thumbnailUtils.setTargetSize(width, height);
			thumbnailUtils.prepare();
			bitmap = thumbnailUtils.captureFrame(0);
		}
		catch (IllegalArgumentException ex)
		{
			// Failure: return whatever was captured so far.
		}
		catch (RuntimeException ex)
		{
			// Failure: return whatever was captured so far.
		}
		catch (IOException ex)
		{
			// Failure: return whatever was captured so far.
		}
		finally
		{
			try
			{
				thumbnailUtils.release();
			}
			catch (RuntimeException ex)
			{
				// Ignore failures while cleaning up.
			}
		}
		return bitmap;
	}

	/**
	 * One-shot helper that captures a frame at timeMs at the video's own size, or returns null on
	 * failure.
	 */
	public static Bitmap captureVideoFrame(String filePath, int timeMs)
	{
		Bitmap bitmap = null;
		VideoThumbnailUtils thumbnailUtils = new VideoThumbnailUtils();
		try
		{
			thumbnailUtils.setDataSource(filePath);
			// The video size is read only after setDataSource has filled videoInfo; read any
			// earlier it would still be 0 by 0.
			thumbnailUtils.setTargetSize(thumbnailUtils.getVideoWidth(), thumbnailUtils.getVideoHeight());
			thumbnailUtils.prepare();
			bitmap = thumbnailUtils.captureFrame(timeMs);
		}
		catch (IllegalArgumentException ex)
		{
			// Failure: return whatever was captured so far.
		}
		catch (RuntimeException ex)
		{
			// Failure: return whatever was captured so far.
		}
		catch (IOException ex)
		{
			// Failure: return whatever was captured so far.
		}
		finally
		{
			try
			{
				thumbnailUtils.release();
			}
			catch (RuntimeException ex)
			{
				// Ignore failures while cleaning up.
			}
		}
		return bitmap;
	}
	/**
	 * Sets the media source as a file path.
	 *
	 * @param path the path of video file to extract Metadata.
	 * @throws java.io.IOException
	 */
	public void setDataSource(String path) throws IOException
	{
		setDataSource(path, 0);
	}
	private native void _setDataSource(String path, int position) throws IOException;

	/**
	 * Opens the source, then refreshes the cached clip, video and audio info that the getters and
	 * extractMetadata read from.
	 */
	public void setDataSource(String path, int position) throws IOException
	{
		_setDataSource(path, position);
		_getClipInfo(clipInfo);
		_getVideoInfo(videoInfo);
		_getAudioInfo(audioInfo);
	}

	/**
	 * Sets the data source as a FileDescriptor.
	 *
	 * @param fd the FileDescriptor for file you want to extract Metadata from.
	 * @throws java.io.IOException
	 */
	public void setDataSource(FileDescriptor fd) throws IOException
	{
		// Passes a very large length so the native side reads from the offset to the end of the
		// file.
		setDataSource(fd, 0, 576460752303423487L, 0);
	}
	private native void _setDataSource(FileDescriptor fd, long offset, long length, int type) throws IOException;

	public void setDataSource(FileDescriptor fd, long offset, long length, int type) throws IOException
	{
		_setDataSource(fd, offset, length, type);
		_getClipInfo(clipInfo);
		_getVideoInfo(videoInfo);
		_getAudioInfo(audioInfo);
	}

	private native void _setDataSource(Object player) throws IOException;

	public void setDataSource(ArcMediaPlayer player) throws IOException
	{
		_setDataSource(player);
		_getClipInfo(clipInfo);
		_getVideoInfo(videoInfo);
		_getAudioInfo(audioInfo);
	}

	/**
	 * Accepts only format 1 (ARGB_8888) and format 4 (RGB_565); any other value is logged and
	 * ignored. Calls made after prepare are ignored.
	 */
	public void setOutputFormat(int format)
	{
		if (isPrepared)
		{
			return;
		}
		switch (format)
		{
			case 1:
				outputConfig = Bitmap.Config.ARGB_8888;
				_setOutputFormat(format);
				break;
			case 4:
				outputConfig = Bitmap.Config.RGB_565;
				_setOutputFormat(format);
				break;
			default:
				Log.e(TAG, "Unsupported pixel format");
				break;
		}

	}
	private native void _setOutputFormat(int format);

	public void setTargetSize(int width, int height)
	{
		if (isPrepared)
		{
			return;
		}
		targetWidth = width;
		targetHeight = height;
		_setTargetSize(width, height);
	}
	private native void _setTargetSize(int width, int height);

	public void setRotation(int angle)
	{
		_setRotation(angle);
	}
	private native void _setRotation(int angle);

	public void setFillStyle(int fillStyle)
	{
		_setFillStyle(fillStyle);
	}
	private native void _setFillStyle(int fillStyle);

	public void setAllowBlankOutput(boolean allow)
	{
		_setAllowBlankOutput(allow);
	}
	private native void _setAllowBlankOutput(boolean allow);

    public void setSeekMode(int mode)
	{
		_setSeekMode(mode);
	}
	private native void _setSeekMode(int mode);

	public void prepare()
	{
		// The flag is set before the native prepare, so a prepare that throws still locks the
		// format and size settings until release.
		isPrepared = true;
		_prepare();
	}
	private native void _prepare();

	public int getVideoHeight()
	{
		return videoInfo.height;
	}

	public int getVideoWidth()
	{
		return videoInfo.width;
	}

	public int getDuration()
	{
		return clipInfo.duration;
	}

	private native String _extractMetadata(int key);

	/**
	 * Returns the metadata value for the given key as text; unknown keys are asked from the native side.
	 */
	public String extractMetadata(int key)
	{
		switch (key)
		{
			case METADATA_KEY_DURATION:
				return String.format("%d", clipInfo.duration);
			case METADATA_KEY_FRAME_RATE:
				return String.format("%.2f", videoInfo.frameRate);
			case METADATA_KEY_FILE_TYPE:
				return formatFourCc(clipInfo.type);
			case METADATA_KEY_FILE_BITRATE:
				return String.format("%d", clipInfo.bitRate);
			case METADATA_KEY_AUDIO_TYPE:
				return formatFourCc(audioInfo.type);
			case METADATA_KEY_AUDIO_BITRATE:
				return String.format("%d", audioInfo.bitRate);
			case METADATA_KEY_AUDIO_SAMPLERATE:
				return String.format("%d", audioInfo.sampleRate);
			case METADATA_KEY_AUDIO_BITSPERSAMPLE:
				return String.format("%d", audioInfo.bitsPerSample);
			case METADATA_KEY_AUDIO_CHANNEL:
				return String.format("%d", audioInfo.channel);
			case METADATA_KEY_VIDEO_TYPE:
				return formatFourCc(videoInfo.type);
			case METADATA_KEY_VIDEO_BITRATE:
				return String.format("%d", videoInfo.bitRate);
			case METADATA_KEY_VIDEO_WIDTH:
				return String.format("%d", videoInfo.width);
			case METADATA_KEY_VIDEO_HEIGHT:
				return String.format("%d", videoInfo.height);
			default:
				return _extractMetadata(key);
		}
	}

	/**
	 * Unpacks the int as four characters, most significant byte first; for example 0x41424344
	 * becomes "ABCD".
	 */
	private String formatFourCc(int value)
	{
		return String.format("%c%c%c%c", (value >> 24) & 0xff, (value >> 16) & 0xff, (value >> 8) & 0xff, value & 0xff);
	}

	public static final int                 CAPTURE_NEXT_FRAME                  = -1;

	/**
	 * Pass CAPTURE_NEXT_FRAME as timeMs to request the next frame. The native side writes pixels
	 * into a buffer whose rows are padded to a multiple of 4 pixels; the rows are packed together
	 * before they go into the bitmap.
	 */
	public Bitmap captureFrame(int timeMs) throws IOException
	{
		Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight, outputConfig);
		// Row width is padded to a multiple of 4 pixels.
		int pitch = (targetWidth + 3) / 4 * 4;
		int size = pitch * targetHeight;
		if (outputConfig == Bitmap.Config.RGB_565)
			size *= 2;
		else if (outputConfig == Bitmap.Config.ARGB_8888)
			size *= 4;
		byte[] data = new byte[size];
		_captureFrame(timeMs, data);
		int pitchBytes = size / targetHeight;
		int rowBytes = pitchBytes / pitch * targetWidth;
		for (int row = 1; row < targetHeight; row++)
			System.arraycopy(data, pitchBytes * row, data, rowBytes * row, rowBytes);
		result.copyPixelsFromBuffer(ByteBuffer.wrap(data));
		return result;
	}
	private native void _captureFrame(int timeMs, byte[] data);

	public int getCaptureFrameTime()
	{
		return _getCaptureFrameTime();
	}
	private native int _getCaptureFrameTime();

	/**
	 * Resets size and format to their defaults and clears the prepared flag so the instance can be
	 * set up again.
	 */
	public void release()
	{
		targetWidth = 0;
		targetHeight = 0;
		outputConfig = Bitmap.Config.RGB_565;
		_release();
		isPrepared = false;
	}
	private native void _release();

	public void setConfigFile(String path)
	{
		_setConfigFile(path);
	}
	private native void _setConfigFile(String path);
	
	/**
	 * Returns true if the source supports seeking.
	 * 
	 * @return true if the source supports seeking.
	 */
	public boolean isSeekable()
	{
		return _isSeekable();
	}
	private native boolean _isSeekable();
    private class ClipInfo
    {
        public int      type        = 0;

        public int      duration    = 0;

        public int      bitRate     = 0;

        public long     fileSize    = 0;
    }

    private class AudioInfo
	{
		public int      type                = 0; // /< Audio type

		public int      bitRate             = 0; // /< Audio bit rate

		public int      sampleRate          = 0; // /< Audio sample rate

		public int      bitsPerSample       = 0; // /< number of audio bits per sample.

		public int      channel             = 0; // /< number of audio channels

		public int      duration            = 0; // /< audio stream duration
	}

    private class VideoInfo
	{
		public int      type                = 0; // /< Video type

		public int      bitRate             = 0; // /< Video bit rate

		public float    frameRate           = 0; // /< Video frame rate

		public int      width               = 0; // /< Video width

		public int      height              = 0; // /< Video height

		public int      duration            = 0; // /< video stream duration
	}
}
