/*
 * Drives Android's EGL14 API entirely through reflection, looking up classes, static methods and
 * constants by name, so no android.opengl type is referenced at compile time. initialize runs a
 * fixed chain: default display, eglInitialize, config choice, OpenGL ES 2 context, window surface,
 * then make current. Each step reads or writes the shared display, config, context and surface
 * fields that later steps and teardown rely on. suspend and resume drop and rebuild only the
 * window surface, keeping display and context, and the suspended flag lets each act once between
 * calls of the other. terminate releases everything in reverse order, and the extract methods
 * unwrap EGL wrapper objects to their native handles.
 */
package com.arcsoft.MediaPlayer.glrender;

import android.util.Log;
import android.view.Surface;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * A reflective implementation of android.opengl.EGL14.
 */
public final class ReflectiveEgl14 extends EglBase {

    /**
     * Package-private, and the class is final, so instances are created only from within this
     * package.
     */
    ReflectiveEgl14() {
    }

    /**
     * Every EGL step resolves its classes from these names at runtime; when a lookup yields null,
     * the calling step returns failure or does nothing.
     */
    private static final String EGL14_CLASS_NAME = "android.opengl.EGL14";
    private static final String EGL_DISPLAY_CLASS_NAME = "android.opengl.EGLDisplay";
    private static final String EGL_SURFACE_CLASS_NAME = "android.opengl.EGLSurface";
    private static final String EGL_CONTEXT_CLASS_NAME = "android.opengl.EGLContext";
    private static final String EGL_CONFIG_CLASS_NAME = "android.opengl.EGLConfig";

    @Override
    public boolean initialize(Object window, int[] configAttributes) {
        // Rejects anything but a live Surface before touching EGL, so no display is opened for a
        // window that cannot take a surface.
        if (null == window || !(window instanceof Surface) || !((Surface) window).isValid()) {
            return false;
        }

        // The order is required: eglInitialize needs the display, the context needs the config,
        // and the window surface needs both display and config.
        if (!getDefaultDisplay()) {
            return false;
        }

        if (!initializeDisplay()) {
            return false;
        }
        if (!chooseConfig(configAttributes)) {
            return false;
        }
        if (!createContext()) {
            return false;
        }
        // The surface is built with the config chosen above, so it shares the pixel format of the
        // context it is made current with.
        surface = createWindowSurface(window);
        if (null == surface) {
            Log.e("MOpenGL14", "failed to create egl surface");
            return false;
        }
        if (!makeCurrent(surface)) {
            Log.e("MOpenGL14", "failed to make current surface");
            return false;
        }
        // Cleared only after every step succeeded, so a later suspend knows there is a live
        // surface to release.
        suspended = false;
        return true;
    }

    @Override
    public void terminate() {
        // Unbinds the surface before destroying it, then destroys the context, and only then
        // terminates the display they both belong to.
        clearCurrent();
        destroySurface(surface);
        surface = null;
        destroyContext();
        Method eglTerminate = findMethod(getEgl14Class(), "eglTerminate", getEglDisplayClass());
        if (null != eglTerminate) {
            invokeStatic(eglTerminate, display);
        }
    }

    @Override
    public boolean suspend() {
        // A second suspend in a row returns false without touching EGL.
        if (suspended) {
            return false;
        }
        // Display and context are kept, so resume only has to build and bind a new window surface.
        clearCurrent();
        destroySurface(surface);
        surface = null;
        suspended = true;
        return true;
    }

    @Override
    public boolean resume(Object window) {
        // Valid only after a successful suspend; the window must pass the same checks as in
        // initialize.
        if (!suspended) {
            return false;
        }
        if (null == window || !(window instanceof Surface) || !((Surface) window).isValid()) {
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
    }

    /**
     * These helpers call loadClass on every use; callers check the result for null before using
     * it.
     */
    private Class getEgl14Class() {
        return loadClass(EGL14_CLASS_NAME);
    }

    private Class getEglDisplayClass() {
        return loadClass(EGL_DISPLAY_CLASS_NAME);
    }

    private Class getEglContextClass() {
        return loadClass(EGL_CONTEXT_CLASS_NAME);
    }

    private Class getEglSurfaceClass() {
        return loadClass(EGL_SURFACE_CLASS_NAME);
    }

    private Class getEglConfigClass() {
        return loadClass(EGL_CONFIG_CLASS_NAME);
    }

    private boolean initializeDisplay() {
        Class egl14Class = getEgl14Class();
        Class eglDisplayClass = getEglDisplayClass();
        if (null == egl14Class || null == eglDisplayClass) {
            return false;
        }
        Method eglInitialize = findMethod(egl14Class, "eglInitialize",
                eglDisplayClass, int[].class, int.class, int[].class, int.class);
        if (null == eglInitialize) {
            return false;
        }
        // eglInitialize writes the major version into version[0] and the minor into version[1]
        // through the two offsets; the values are not kept.
        int[] version = new int[2];
        Object result = invokeStatic(eglInitialize, display, version, 0, version, 1);
        // A null result, meaning the reflective call gave nothing back, counts as failure just
        // like a false return.
        if (null == result || !((Boolean) result)) {
            return false;
        }
        return true;
    }

    private boolean getDefaultDisplay() {
        Class egl14Class = getEgl14Class();
        if (null == egl14Class) {
            return false;
        }
        Method eglGetDisplay = findMethod(egl14Class, "eglGetDisplay", Integer.TYPE);
        if (null == eglGetDisplay) {
            return false;
        }
        // EGL_DEFAULT_DISPLAY is read by reflection and passed boxed to eglGetDisplay(int); the
        // returned display is compared by reference with the EGL_NO_DISPLAY constant object.
        Integer eglDefault = (Integer) getStaticField(egl14Class, "EGL_DEFAULT_DISPLAY");
        display = invokeStatic(eglGetDisplay, eglDefault);
        Object egl_no_display = getStaticField(egl14Class, "EGL_NO_DISPLAY");
        if (egl_no_display == display) {
            return false;
        }
        return true;
    }

    private boolean chooseConfig(int[] configAttributes) {
        Class egl14Class = getEgl14Class();
        Class eglDisplayClass = getEglDisplayClass();
        Class eglConfigClass = getEglConfigClass();
        if (null == egl14Class || null == eglDisplayClass || null == eglConfigClass) {
            return false;
        }
        // The EGLConfig[] parameter type cannot be written as a literal, so it is obtained from a
        // one-element array created with Array.newInstance and then asked for its class.
        Method eglChooseConfig = findMethod(egl14Class, "eglChooseConfig",
                eglDisplayClass, int[].class, int.class,
                Array.newInstance(eglConfigClass, 1).getClass(),
                int.class, int.class,
                int[].class, int.class);
        if (null == eglChooseConfig) {
            return false;
        }
        int egl_none = (Integer) getStaticField(egl14Class, "EGL_NONE");
        int egl_renderable_type = (Integer) getStaticField(egl14Class, "EGL_RENDERABLE_TYPE");
        int egl_opengl_es2_bit = (Integer) getStaticField(egl14Class, "EGL_OPENGL_ES2_BIT");
        // The caller's attributes when given, else any config that renders OpenGL ES 2, the
        // version of the context; whichever match comes first is taken.
        int[] attributes = (null != configAttributes) ? configAttributes
                : new int[] {egl_renderable_type, egl_opengl_es2_bit, egl_none};
        // configSize receives the number of matches, but only the first slot of the one-element
        // configs array is read.
        int[] configSize = new int[1];
        Object configs = Array.newInstance(eglConfigClass, 1);
        // Offset 0 and capacity Array.getLength(configs), which is 1, cap the output at a single
        // config.
        Object result = invokeStatic(eglChooseConfig,
                display, attributes, 0,
                configs, 0, Array.getLength(configs),
                configSize, 0);

        if (null == result || !((Boolean) result)) {
            return false;
        }
        // If nothing matched, the slot stays null and this fails even though eglChooseConfig
        // itself returned true.
        config = Array.get(configs, 0);
        if (null == config) {
            return false;
        }

        return true;
    }

    private boolean createContext() {
        Class egl14Class = getEgl14Class();
        Class eglDisplayClass = getEglDisplayClass();
        Class eglConfigClass = getEglConfigClass();
        Class eglContextClass = getEglContextClass();
        if (null == egl14Class || null == eglDisplayClass
                || null == eglConfigClass || null == eglContextClass) {
            return false;
        }
        Method eglCreateContext = findMethod(egl14Class, "eglCreateContext",
                eglDisplayClass, eglConfigClass, eglContextClass,
                int[].class, int.class);
        if (null == eglCreateContext) {
            return false;
        }
        // The attribute list {EGL_CONTEXT_CLIENT_VERSION, 2, EGL_NONE} requests an OpenGL ES 2
        // context, matching the ES2 renderable type chosen by default.
        int egl_context_client_version = (Integer) getStaticField(egl14Class, "EGL_CONTEXT_CLIENT_VERSION");
        int egl_none = (Integer) getStaticField(egl14Class, "EGL_NONE");
        int[] attributes = {egl_context_client_version, 2, egl_none};
        // EGL_NO_CONTEXT is passed as the share context, so the new context shares no objects with
        // another.
        Object egl_no_context = getStaticField(egl14Class, "EGL_NO_CONTEXT");
        context = invokeStatic(eglCreateContext, display, config,
                egl_no_context,
                attributes, 0);
        // A failed call gives a context equal to EGL_NO_CONTEXT, not null.
        if (null == context || context.equals(egl_no_context)) {
            return false;
        }
        return true;
    }

    private void clearCurrent() {
        Class egl14Class = getEgl14Class();
        Class eglDisplayClass = getEglDisplayClass();
        Class eglSurfaceClass = getEglSurfaceClass();
        Class eglContextClass = getEglContextClass();
        if (null == egl14Class || null == eglDisplayClass || null == eglSurfaceClass
                || null == eglContextClass) {
            return;
        }
        Method eglMakeCurrent = findMethod(egl14Class, "eglMakeCurrent",
                eglDisplayClass, eglSurfaceClass, eglSurfaceClass, eglContextClass);
        if (null == eglMakeCurrent) {
            return;
        }
        // Binding EGL_NO_SURFACE for draw and read with EGL_NO_CONTEXT releases the context from
        // the calling thread; the result is ignored and currentSurface is cleared anyway.
        invokeStatic(eglMakeCurrent, display,
                getStaticField(egl14Class, "EGL_NO_SURFACE"),
                getStaticField(egl14Class, "EGL_NO_SURFACE"),
                getStaticField(egl14Class, "EGL_NO_CONTEXT"));

        currentSurface = null;
    }

    private void destroyContext() {
        Method eglDestroyContext = findMethod(getEgl14Class(), "eglDestroyContext",
                getEglDisplayClass(), getEglContextClass());
        if (null != eglDestroyContext) {
            invokeStatic(eglDestroyContext, display, context);
        }
        // The field is cleared even when the destroy method could not be found.
        context = null;
    }

    @Override
    public Object createWindowSurface(Object window) {
        Class egl14Class = getEgl14Class();
        Class eglDisplayClass = getEglDisplayClass();
        Class eglConfigClass = getEglConfigClass();
        Class eglSurfaceClass = getEglSurfaceClass();
        if (null == egl14Class || null == eglDisplayClass
                || null == eglConfigClass || null == eglSurfaceClass) {
            return null;
        }
        // The window parameter is typed Object to match eglCreateWindowSurface(EGLDisplay,
        // EGLConfig, Object, int[], int); the attribute list holds only EGL_NONE, so surface
        // defaults apply.
        Method eglCreateWindowSurface = findMethod(egl14Class, "eglCreateWindowSurface",
                eglDisplayClass, eglConfigClass, Object.class, int[].class, int.class);
        if (null == eglCreateWindowSurface) {
            return null;
        }
        int egl_none = (Integer) getStaticField(egl14Class, "EGL_NONE");
        int[] attributes = {egl_none};
        return invokeStatic(eglCreateWindowSurface, display, config, window, attributes, 0);
    }

    @Override
    public void destroySurface(Object eglSurface) {
        Method eglDestroySurface = findMethod(getEgl14Class(), "eglDestroySurface",
                getEglDisplayClass(), getEglSurfaceClass());
        if (null != eglDestroySurface) {
            invokeStatic(eglDestroySurface, display, eglSurface);
        }
        eglSurface = null;
    }

    @Override
    public boolean makeCurrent(Object eglSurface) {
        Class egl14Class = getEgl14Class();
        Class eglDisplayClass = getEglDisplayClass();
        Class eglSurfaceClass = getEglSurfaceClass();
        Class eglContextClass = getEglContextClass();
        if (null == egl14Class || null == eglDisplayClass || null == eglSurfaceClass
                || null == eglContextClass) {
            return false;
        }
        Method eglMakeCurrent = findMethod(egl14Class, "eglMakeCurrent",
                eglDisplayClass, eglSurfaceClass, eglSurfaceClass, eglContextClass);
        if (null == eglMakeCurrent) {
            return false;
        }
        // The same surface is bound for both drawing and reading, and currentSurface changes only
        // when the call succeeds.
        Object result = invokeStatic(eglMakeCurrent, display, eglSurface, eglSurface, context);
        if (null == result || !((Boolean) result)) {
            return false;
        }
        currentSurface = eglSurface;
        return true;
    }

    @Override
    public Object extractDisplay(Object eglObject) {
        // Each extract method resolves the wrapper class and delegates to invokeGetHandle, which
        // calls getHandle on the given object.
        return invokeGetHandle(getEglDisplayClass(), eglObject);
    }

    @Override
    public Object extractContext(Object eglObject) {
        return invokeGetHandle(getEglContextClass(), eglObject);
    }

    @Override
    public Object extractSurface(Object eglObject) {
        return invokeGetHandle(getEglSurfaceClass(), eglObject);
    }

    @Override
    public Object extractConfig(Object eglObject) {
        return invokeGetHandle(getEglConfigClass(), eglObject);
    }

    /**
     * Any exception, including a null class, a missing getHandle or an object of the wrong type,
     * is printed and turns into a null result; a primitive handle comes back boxed.
     */
    private Object invokeGetHandle(Class eglClass, Object object) {
        Object obj = null;
        try {
            Method method = eglClass.getMethod("getHandle");
            obj = method.invoke(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
}
