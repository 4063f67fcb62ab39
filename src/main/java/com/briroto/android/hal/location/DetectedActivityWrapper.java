package com.briroto.android.hal.location;

import java.lang.reflect.Method;

/**
 * Wrapper for DetectedActivity.
 */
public final class DetectedActivityWrapper {
	private Object activity = null;
	private static Class<?> detectedActivityClass;
	private static Method getTypeMethod = null;
	private static Method getConfidenceMethod = null;
	
	/**
	 * activity may be null. Every getter then falls back to its default.
	 */
	protected DetectedActivityWrapper(Object activity) {
		this.activity = activity;
	}
	
	/** Returns type of activity. */
	public final int getActivityType() {
		// 4 is returned on any failure, including when initReflection has not run.
		int res = 4;
		try {
			Object result = getTypeMethod.invoke(activity, null);
			res = (Integer)result;
		} catch (Throwable e) {
			// if method can't be invoked, return the default type 4
		}
		return res;
	}
	
	/** Returns confidence level of this activity type. */
	public final int getConfidence() {
		int res = 0;
		try {
			Object result = getConfidenceMethod.invoke(activity, null);
			res = (Integer)result;
		} catch (Throwable e) {
			// if method can't be invoked, confidence is 0
		}
		return res;
	}
	
	/**
	 * Initializes reflection. Call this before any other methods, and be sure
	 * to call before considering this class.
	 */
	public static void initReflection() {
		// The guard means one attempt only. A failed getMethod leaves the class set and the rest
		// of the Methods null.
		if (detectedActivityClass == null) {
			try {
				detectedActivityClass =
					Class.forName("com.elvefen.android.gms.location.DetectedActivity");
				getTypeMethod =
					detectedActivityClass.getMethod("getType");
				getConfidenceMethod =
					detectedActivityClass.getMethod("getConfidence");
			} catch (Throwable e) {
				// if any class or method can't be found, don't use
			}
		}
	}
}
