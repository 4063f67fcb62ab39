package com.briroto.android.hal.location;

import android.content.Intent;

import java.lang.reflect.Method;

/**
 * Wrapper for ActivityRecognitionResult.
 */
public final class ActivityResult {
	/**
	 * Holds the reflected result object. It stays null when extraction found nothing.
	 */
	private Object result = null;
	private static Class<?> resultClass;
	private static Method hasResultMethod = null;
	private static Method extractResultMethod = null;
	private static Method getMostProbableActivityMethod = null;
	
	/**
	 * Tests whether a result is included in the given intent.
	 * @param intent Intent to test for result.
	 * @return True if an {@link ActivityResult} is included.
	 */
	public static boolean hasResult(Intent intent) {
		boolean res = false;
		try {
			// This is a static call, so the receiver is null. If initReflection was never run or
			// failed, the null Method throws, and the catch turns that into false.
			Object result = hasResultMethod.invoke(null, intent);
			res = (Boolean)result;
		} catch (Throwable e) {
			// if method can't be found or invoked, result is false
		}
		return res;
	}
	
	/**
	 * Extracts result from the given intent.
	 * @param intent Intent to extract result from.
	 * @return Result, if present, <code>null</code> otherwise.
	 */
	public static ActivityResult extractResult(Intent intent) {
		ActivityResult res = null;
		try {
			ActivityResult temp = new ActivityResult();
			// A wrapper is returned even when invoke yields null. Only a thrown error makes this
			// method return null.
			temp.result = extractResultMethod.invoke(null, intent);
			res = temp;
		} catch (Throwable e) {
			// if method can't be found or invoked, result is null
		}
		return res;
	}
	
	/** Returns most probable activity. */
	public final DetectedActivityWrapper getMostProbableActivity() {
		DetectedActivityWrapper res = null;
		try {
			// A null argument array means a no-argument call. A null result makes invoke throw, so
			// this returns null.
			DetectedActivityWrapper temp = new DetectedActivityWrapper(
				getMostProbableActivityMethod.invoke(result, null));
			res = temp;
		} catch (Throwable e) {
			// if method can't be found or invoked, result is null
		}
		return res;
	}
	
	/**
	 * Initializes reflection. Call this before any other methods, and be sure
	 * to call before considering this class.
	 */
	public static void initReflection() {
		// The lookups run only once. If a later lookup fails, resultClass is already set, so later
		// calls never retry and the remaining Methods stay null.
		if (resultClass == null) {
			try {
				resultClass =
					Class.forName("com.elvefen.android.gms.location.ActivityRecognitionResult");
				hasResultMethod =
					resultClass.getMethod("hasResult", Intent.class);
				extractResultMethod =
					resultClass.getMethod("extractResult", Intent.class);
				getMostProbableActivityMethod =
					resultClass.getMethod("getMostProbableActivity");
			} catch (Throwable e) {
				// if any class or method can't be found, don't use
			}
		}
	}
}
