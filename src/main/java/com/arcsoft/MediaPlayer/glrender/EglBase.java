package com.arcsoft.MediaPlayer.glrender;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * The Class EglBase.<BR>
 * <BR>
 * EGL基类。<BR>
 * <BR>
 * <BR>
 * <BR>
 */
public abstract class EglBase {

	/**
	 * API 18 and later gets the EGL14 implementation, older devices the EGL10 one.
	 */
	public static EglBase create() {
		if (Build.VERSION.SDK_INT >= 18) {// jelly bean mr 2
			return new ReflectiveEgl14();
		} else {
			return new Egl10Impl();
		}
	}

	/**
	 * Initialize.<BR>
	 * <BR>
	 * 初始化。<BR>
	 * <BR>
	 * 
	 * @param window
	 *            the window
	 * @param configAttributes
	 *            the config_attributes
	 * @return true if initialize success.<BR>
	 */
	public abstract boolean initialize(Object window, int[] configAttributes);

	/**
	 * Terminate. <BR>
	 * <BR>
	 * 终结。<BR>
	 * <BR>
	 */
	public abstract void terminate();

	/**
	 * Suspend<BR>
	 * <BR>
	 * 挂起<BR>
	 * <BR>
	 * 
	 * @return true if there is no error happened.<BR>
	 */
	public abstract boolean suspend();

	/**
	 * Resume.<BR>
	 * <BR>
	 * 恢复。<BR>
	 * <BR>
	 * 
	 * @param window
	 *            the window
	 * @return true, if successful<BR>
	 */
	public abstract boolean resume(Object window);

	/**
	 * Gets the display.<BR>
	 * <BR>
	 * 获得显示层。<BR>
	 * <BR>
	 * <BR>
	 * <BR>
	 * 
	 * @return the display<BR>
	 */
	public Object getDisplay() {
		// These getters return whatever the subclass last stored; they are null until initialize
		// succeeds.
		return display;
	}

	/**
	 * Gets the context.<BR>
	 * <BR>
	 * 获得上下文。<BR>
	 * <BR>
	 * <BR>
	 * <BR>
	 * 
	 * @return the context<BR>
	 */
	public Object getContext() {
		return context;
	}

	/**
	 * Gets the config.<BR>
	 * <BR>
	 * 获得配置。<BR>
	 * <BR>
	 * <BR>
	 * <BR>
	 * 
	 * @return the config<BR>
	 */
	public Object getConfig() {
		return config;
	}

	/**
	 * Gets the current surface.<BR>
	 * <BR>
	 * 获得当前的窗口。<BR>
	 * <BR>
	 * <BR>
	 * <BR>
	 * 
	 * @return the current surface<BR>
	 */
	public Object getCurrentSurface() {
		// Null while suspended, because suspend clears it.
		return currentSurface;
	}

	/**
	 * Creates the window surface.<BR>
	 * <BR>
	 * 创建窗口。<BR>
	 * <BR>
	 * 
	 * @param window
	 *            the window
	 * @return the object
	 *         <BR>
	 */
	public abstract Object createWindowSurface(Object window);

	/**
	 * Destroy surface.<BR>
	 * <BR>
	 * 销毁一个窗口。<BR>
	 * <BR>
	 * 
	 * @param surface
	 *            the surface<BR>
	 */
	public abstract void destroySurface(Object surface);

	/**
	 * Make current.<BR>
	 * <BR>
	 * 设置当前窗口，开始渲染到这个窗口。<BR>
	 * <BR>
	 * 
	 * @param surface
	 *            the surface
	 * @return true if success<BR>
	 */
	public abstract boolean makeCurrent(Object surface);

	/**
	 * Extract display.<BR>
	 * <BR>
	 * 从内部结构中提取display。<BR>
	 * <BR>
	 * 
	 * @param eglObject
	 *            the egl object
	 * @return the object<BR>
	 */
	public abstract Object extractDisplay(Object eglObject);

	/**
	 * Extract context.<BR>
	 * <BR>
	 * 从内部结构中提取context。<BR>
	 * <BR>
	 * 
	 * @param eglObject
	 *            the egl object
	 * @return the object<BR>
	 */
	public abstract Object extractContext(Object eglObject);

	/**
	 * Extract config.<BR>
	 * <BR>
	 * 从内部结构中提取config。<BR>
	 * <BR>
	 * 
	 * @param eglObject
	 *            the egl object
	 * @return the object<BR>
	 */
	public abstract Object extractConfig(Object eglObject);

	/**
	 * Extract surface.<BR>
	 * <BR>
	 * 从内部结构中提取surface。<BR>
	 * <BR>
	 * 
	 * @param eglObject
	 *            the egl object
	 * @return the object<BR>
	 */
	public abstract Object extractSurface(Object eglObject);

	/** The display. */
	protected Object display;

	/** The surface. */
	protected Object surface;

	/** The context. */
	protected Object context;

	/** The config. */
	protected Object config;

	/** The current surface. */
	protected Object currentSurface;

	/** Is suspended ? */
	protected boolean suspended;

	/**
	 * Load class.<BR>
	 * <BR>
	 * 加载类。<BR>
	 * <BR>
	 * 
	 * @param className
	 *            the class name
	 * @return the class<BR>
	 */
	protected Class loadClass(String className) {
		// Returns null when the class is missing; the error is only printed, so callers must
		// handle null.
		Class cls = null;
		try {
			cls = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return cls;
	}

	/**
	 * Gets the instance field.<BR>
	 * <BR>
	 * 获取实例内部字段的值。<BR>
	 * <BR>
	 * 
	 * @param cls
	 *            the cls
	 * @param obj
	 *            the object
	 * @param fieldName
	 *            the field name
	 * @return the instance field<BR>
	 */
	protected Object getInstanceField(Class cls, Object obj, String fieldName) {
		Object instanceField = null;
		try {
			// getField sees only public fields, including inherited ones; any failure gives null
			// instead of an exception.
			instanceField = cls.getField(fieldName).get(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instanceField;
	}

	/**
	 * Gets the static field.<BR>
	 * <BR>
	 * 获取静态字段的值。<BR>
	 * <BR>
	 * 
	 * @param cls
	 *            the cls
	 * @param fieldName
	 *            the field name
	 * @return the static field<BR>
	 */
	protected Object getStaticField(Class cls, String fieldName) {
		Object staticField = null;
		try {
			// Passing null as the receiver works only for static fields; any failure gives null.
			staticField = cls.getField(fieldName).get(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return staticField;
	}

	/**
	 * Find method.<BR>
	 * <BR>
	 * 寻找指定的函数指针。<BR>
	 * <BR>
	 * 
	 * @param cls
	 *            the cls
	 * @param methodName
	 *            the method name
	 * @param argTypes
	 *            the arg_types
	 * @return the method<BR>
	 */
	protected Method findMethod(Class cls, String methodName, Class... argTypes) {
		Method method = null;
		try {
			// getMethod finds public methods only, and argTypes must match the declared parameter
			// types exactly.
			method = cls.getMethod(methodName, argTypes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return method;
	}

	/**
	 * Invoke static.<BR>
	 * <BR>
	 * 执行并返回静态函数。<BR>
	 * <BR>
	 * 
	 * @param method
	 *            the method
	 * @param args
	 *            the args
	 * @return the object<BR>
	 */
	protected Object invokeStatic(Method method, Object... args) {
		// A lookup that failed in findMethod passes straight through here as null, without an
		// exception.
		if (null == method) {
			return null;
		}

		Object returnValue = null;
		try {
			// A null receiver requires a static method; exceptions thrown by the target are
			// printed and give null.
			returnValue = method.invoke(null, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
}
