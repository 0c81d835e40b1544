/*
 * Declares an abstract MediaPlayer subtype adding hardware decoding, 3D display, picture
 * enhancement, frame seeking and frame capture, all without bodies, so any concrete subclass must
 * implement every one.
 */
package com.arcsoft.MediaPlayer;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

/**
 * Inheriting MediaPlayer lets one reference serve both standard playback calls and these extra
 * operations.
 */
public abstract class IArcMediaPlayer extends MediaPlayer {

    /**
     * 设置硬件加速
     */
    public abstract void setHardwareMode(boolean isHardwareMode);

	/**
	 * 是否为硬件解码
	 */
	public abstract boolean isHardware();

	// ////////////////////////////////////////////////////////////////
	// 3D全景 功能
	// ////////////////////////////////////////////////////////////////
	/**
	 * 开启/关闭 设备3D模式
	 */
	public abstract void set3DDisplayMode(boolean enable);

	/**
	 * 设置3D瞳孔间距
	 */
    public abstract void set3DPupilDist(long lPupil);

    // ////////////////////////////////////////////////////////////////
    // 视频处理算法 功能
    // ////////////////////////////////////////////////////////////////
    /*
     * 画面增强模式设定
     */
    public abstract void setMode(int mode, double value);

    /**
     * getMode and getRate return the same types setMode accepts, int and double.
     */
    public abstract int getMode();

    public abstract double getRate();

    public abstract int getAspectRatio();

	public abstract void seekToSyncFrame(int nFrame);

	/**
	 * The timeout argument's units and the result on expiry are left to the implementing subclass.
	 */
	public abstract Bitmap captureFrame(int timeout);
}
