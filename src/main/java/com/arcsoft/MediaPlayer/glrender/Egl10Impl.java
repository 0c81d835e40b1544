/*
 * Sets up an OpenGL ES 2 rendering target on a SurfaceHolder through the EGL10 API, and lets the
 * window surface be dropped and rebuilt while the context is kept. initialize fills the inherited
 * display, config, context and surface fields in that order, then makes the surface current.
 * suspend unbinds and destroys only the surface, resume builds a new surface on a valid holder,
 * and terminate unbinds and destroys everything. The extract methods read a named public field
 * from a framework EGL wrapper object by reflection, giving null when the class or field lookup
 * fails.
 */
package com.arcsoft.MediaPlayer.glrender;

import android.opengl.EGL14;
import android.util.Log;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class Egl10Impl extends EglBase {
	/**
	 * Set only by initialize; every other EGL method here dereferences it, so initialize must run
	 * first.
	 */
	private EGL10 egl;

	/**
	 * Framework classes whose public fields the extract methods read by reflection.
	 */
	private static final String EGL_DISPLAY_CLASS_NAME = "com.google.android.gles_jni.EGLDisplayImpl";
	private static final String EGL_SURFACE_CLASS_NAME = "com.google.android.gles_jni.EGLSurfaceImpl";
	private static final String EGL_CONTEXT_CLASS_NAME = "com.google.android.gles_jni.EGLContextImpl";
	private static final String EGL_CONFIG_CLASS_NAME = "com.google.android.gles_jni.EGLConfigImpl";

	Egl10Impl() {
	}

	@Override
	public boolean initialize(Object window, final int[] configAttributes) {
		if (null == window) {
			return false;
		}

		// Window checks return false before any EGL call, so a rejected window leaves nothing to
		// release.
		if (!(window instanceof SurfaceHolder)) {
			return false;
		}

		if (!((SurfaceHolder) window).getSurface().isValid()) {
			return false;
		}

		egl = (EGL10) EGLContext.getEGL();
		display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		// Receives the major and minor EGL version; not read afterwards.
		int[] version = new int[2];

		boolean b = egl.eglInitialize((EGLDisplay) display, version);
		if (!b) {
			return b;
		}

		// The caller's attributes when given, else any config that renders OpenGL ES 2, the
		// version of the context below; only the first match is kept.
		int[] configAttribs = (null != configAttributes) ? configAttributes
				: new int[] { EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };

		// Room for a single config; if the call succeeds with zero matches, configs[0] stays null
		// and is passed on as the config.
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		b = egl.eglChooseConfig((EGLDisplay) display, configAttribs, configs, 1,
				numConfigs);
		if (!b) {
			return b;
		}

		config = configs[0];

		// Asks for an ES 2 client, matching the renderable bit of the default config attributes.
		int[] contextAttribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
				EGL10.EGL_NONE };

		context = egl.eglCreateContext((EGLDisplay) display,
				(EGLConfig) config, EGL10.EGL_NO_CONTEXT, contextAttribs);

		if (context == EGL10.EGL_NO_CONTEXT) {
			return false;
		}

		surface = createWindowSurface(window);
		if (null == surface) {
			Log.e("MOpenGL10", "failed to create egl surface");
			return false;
		}

		if (!makeCurrent(surface)) {
			Log.e("MOpenGL10", "failed to make current surface");
			return false;
		}

		// Marks that a live surface exists, which lets suspend run and makes resume refuse.
		suspended = false;

		return b;
	}

	@Override
	public void terminate() {
		// Unbinds first, because EGL defers destroying a surface or context while it is still
		// current.
		egl.eglMakeCurrent((EGLDisplay) display, EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

		if (null != surface) {
			destroySurface(surface);
			surface = null;
		}

		if (null != context) {
			egl.eglDestroyContext((EGLDisplay) display, (EGLContext) context);
			context = null;
		}

		egl.eglTerminate((EGLDisplay) display);
	}

	@Override
	public boolean suspend() {
		// A second suspend returns false without touching EGL.
		if (suspended) {
			return false;
		}

		egl.eglMakeCurrent((EGLDisplay) display, EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
		// Cleared so getCurrentSurface never hands out the handle destroyed below.
		currentSurface = null;

		// Display, config and context are kept, so resume only needs a new window surface.
		destroySurface(surface);
		surface = null;
		suspended = true;
		return true;
	}

	@Override
	public boolean resume(Object window) {
		// Acts only after suspend; otherwise it returns false and the existing surface is kept.
		if (suspended) {
			if (null == window) {
				return false;
			}

			if (!(window instanceof SurfaceHolder)) {
				return false;
			}

			if (!((SurfaceHolder) window).getSurface().isValid()) {
				return false;
			}
			surface = createWindowSurface(window);
			if (null == surface) {
				return false;
			}
			if (!makeCurrent(surface)) {
				return false;
			}
			suspended = false;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Object createWindowSurface(final Object window) {
		if (null == window) {
			return null;
		}

		if (!(window instanceof SurfaceHolder)) {
			return null;
		}

		if (!((SurfaceHolder) window).getSurface().isValid()) {
			return null;
		}

		// Uses the config chosen in initialize and no extra surface attributes.
		EGLSurface surface = egl.eglCreateWindowSurface(
				(EGLDisplay) display, (EGLConfig) config, window, null);

		if (surface == EGL10.EGL_NO_SURFACE) {
			return null;
		}

		return surface;
	}

	@Override
	public void destroySurface(Object surface) {
		egl.eglDestroySurface((EGLDisplay) display, (EGLSurface) surface);
		surface = null;
	}

	@Override
	public boolean makeCurrent(final Object surface) {
		// Recorded before binding, so it holds the surface even when eglMakeCurrent fails.
		currentSurface = surface;
		return egl.eglMakeCurrent((EGLDisplay) display, (EGLSurface) surface,
				(EGLSurface) surface, (EGLContext) context);
	}

	/**
	 * Any lookup or access failure is printed and turned into null.
	 */
	private Object readField(final Class cls, final Object obj,
			final String fieldName) {
		Object ret = null;

		try {
			ret = getInstanceField(cls, obj, fieldName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	@Override
	public Object extractDisplay(final Object eglObject) {
		// Returns the native display handle held in the wrapper, or null if the lookup fails.
		return readField(loadClass(EGL_DISPLAY_CLASS_NAME), eglObject,
				"mEGLDisplay");
	}

	@Override
	public Object extractContext(final Object eglObject) {
		return readField(loadClass(EGL_CONTEXT_CLASS_NAME), eglObject,
				"mEGLContext");

	}

	@Override
	public Object extractSurface(final Object eglObject) {
		return readField(loadClass(EGL_SURFACE_CLASS_NAME), eglObject,
				"mEGLSurface");
	}

	@Override
	public Object extractConfig(final Object eglObject) {
		return readField(loadClass(EGL_CONFIG_CLASS_NAME), eglObject,
				"mEGLConfig");
	}
}
