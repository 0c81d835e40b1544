package com.arcsoft.MediaPlayer.glrender;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * The Class MDisplayContext.<BR>
 * <BR>
 * Use for save display parameters.<BR>
 * <BR>
 * 用来保存显示的参数。<BR>
 * <BR>
 * <BR>
 */
public final class MDisplayContext {
	/**
	 * The window object, maybe Surface, SurfaceHolder.<BR>
	 * <BR>
	 * 窗口对象，可能是Surface， 也可能是SurfaceHolder。<BR>
	 * <BR>
	 * <BR>
	 */
	private Object mHolderOrSurface;

	/** The output rect. */
	private MRect mFrameOutputRect;

	/**
	 * The opengl framework object.<BR>
	 * <BR>
	 * OpenGL框架对象。<BR>
	 * <BR>
	 * <BR>
	 */
	private EglBase mOpenGL;

	/**
	 * four egl objects.<BR>
	 * <BR>
	 * 4个EGL对象。<BR>
	 * <BR>
	 * <BR>
	 * <BR>
	 */
	private Object  mEglDpy, mEglSur, mEglCtx, mEglCfg;

	/** Flag , use opengl or use canvas. */
	private boolean bUseOpenGL;

	/**
	 * Crete a new MDisplayContext object.<BR>
	 * <BR>
	 * 
	 * @param frameRect
	 *            Out put display rect.
	 * @param window
	 *            Out put surface or surface holder.
	 * @return Return new object. <BR>
	 */
	@SuppressLint("NewApi")
	public static MDisplayContext newInstance(MRect frameRect, Object window) {
		// A null rect yields null rather than an exception, so callers must check the result.
		if (null == frameRect) {
			return null;
		}

		// A Surface is kept as it is; any other window type than a SurfaceHolder throws
		// ClassCastException here, before the validity check.
		Surface surface = (window instanceof Surface) ? (Surface) window : ((SurfaceHolder) window).getSurface();

		if (!surface.isValid()) {
			throw new RuntimeException("SurfaceHolder is invalid!!!");
		}

		MDisplayContext context = new MDisplayContext();
		context.mFrameOutputRect = frameRect;

		// From API 18 the Surface itself is kept, otherwise the window as given; the EGL10 path
		// only accepts a SurfaceHolder.
		if (Build.VERSION.SDK_INT >= 18) {// jelly bean mr 2
			context.mHolderOrSurface = surface;
		} else {
			context.mHolderOrSurface = window;
		}

		// A new context always starts in canvas mode; only a successful createEGL switches it to
		// OpenGL.
		context.bUseOpenGL = false;
		return context;
	}

	/**
	 * Get out put width.<BR>
	 * <BR>
	 * 获取窗口显示宽度。<BR>
	 * <BR>
	 * <BR>
	 * <BR>
	 * 
	 * @return Return width.
	 *         <BR>
	 */
	public int getWidth() {
		return null == mFrameOutputRect ? 0 : mFrameOutputRect.right
				- mFrameOutputRect.left;
	}

	/**
	 * Get out put height.<BR>
	 * <BR>
	 * 获取显示窗口高度。<BR>
	 * <BR>
	 * <BR>
	 * <BR>
	 * 
	 * @return Return height.
	 *         <BR>
	 */
	public int getHeight() {
		return null == mFrameOutputRect ? 0 : mFrameOutputRect.bottom
				- mFrameOutputRect.top;
	}

	/**
	 * Gets the use if use OpenGL.<BR>
	 * <BR>
	 * 获取是否使用OpenGL。<BR>
	 * <BR>
	 * <BR>
	 * <BR>
	 * 
	 * @return Return true if this context is OpenGL mode.<BR>
	 */
	public boolean isUseOpenGL() {
		return bUseOpenGL;
	}

	/**
	 * Instantiates a new MDisplayContext object.<BR>
	 * <BR>
	 * 新建MDisplayContext。<BR>
	 * <BR>
	 * <BR>
	 * <BR>
	 */
	private MDisplayContext() {
	}

	private int createEGL(Object window) {
		boolean b = false;

		// An existing EglBase is reused without being initialized again, so b stays false and the
		// context reports canvas mode.
		if (null == mOpenGL) {
			mOpenGL = EglBase.create();
			b = mOpenGL.initialize(window, null);
		}

		// Runs even when initialization failed, so the cached EGL objects may hold partial state
		// from a failed attempt.
		get4Components();

		if (false == b) {
			bUseOpenGL = false;
			return -1;
		} else {
			bUseOpenGL = true;
			return 0;
		}
	}

	private void destroyEGL() {
		if (null != mOpenGL) {
			mOpenGL.terminate();
			mOpenGL = null;
		}
	}

	private void suspend() {
		if (null != mOpenGL)
			mOpenGL.suspend();
	}

	private void resume(Object window) {
		if (null != mOpenGL)
			mOpenGL.resume(window);
		// The surface is recreated on resume, so the cached handles must be read again afterwards.
		get4Components();
	}

	private void get4Components() {
		if (null != mOpenGL) {
			mEglCtx = mOpenGL.getContext();
			mEglDpy = mOpenGL.getDisplay();
			mEglSur = mOpenGL.getCurrentSurface();
			mEglCfg = mOpenGL.getConfig();
		}
	}
}
