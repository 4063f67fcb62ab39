package com.briroto.android.hal.location;

import java.lang.reflect.Method;

/**
 * Wrapper for a LocationRequest, created and configured through reflection.
 */
public final class LocationRequestWrapper {
	/**
	 * This is null only if a wrapper is built other than through create. create returns null
	 * instead on failure.
	 */
	public Object request = null;
	/** Class. */
	public static Class<?> locationRequestClass = null;
	
	// LocationRequest //
	private static Method createMethod = null;
	/**
	 * These two Methods are public, unlike the others, so outside code can invoke them on request
	 * directly.
	 */
	public static Method setPriorityMethod = null;
	public static Method setIntervalMethod = null;
	private static Method setFastestIntervalMethod = null;
	private static Method setSmallestDisplacementMethod = null;
	
	/** Constructor. */
	private LocationRequestWrapper() {}
	
	/** Creates LocationRequest. */
	public static LocationRequestWrapper create() {
		LocationRequestWrapper res = null;
		try {
			LocationRequestWrapper temp = new LocationRequestWrapper();
			// This is a static factory, so the receiver is null. Callers must null-check the
			// returned wrapper.
			temp.request = createMethod.invoke(null, null);
			res = temp;
		} catch (Throwable e) {
			// if method cannot be invoked, result will be null
		}
		return res;
	}
	
	/** Calls setPriority. */
	public final void setPriority(int priority) {
		try {
			setPriorityMethod.invoke(request, priority);
		} catch (Throwable e) {
			// if method cannot be invoked, priority will not be set
		}
	}
	
	/** Calls setInterval. */
	public final void setInterval(long interval) {
		try {
			setIntervalMethod.invoke(request, interval);
		} catch (Throwable e) {
			// if method cannot be invoked, interval will not be set
		}
	}
	
	/**
	 * Initializes reflection. Call this before any other methods, and be sure
	 * to call before considering this class.
	 */
	public static void initReflection() {
		// The lookups run once, in this order. If a later method is missing, the earlier fields
		// and the class stay set, and no retry happens.
		if (locationRequestClass  == null) {
			try {
				locationRequestClass =
					Class.forName("com.elvefen.android.gms.location.LocationRequest");
				createMethod =
					locationRequestClass.getMethod("create");
				setPriorityMethod =
					locationRequestClass.getMethod("setPriority",
							int.class);
				setIntervalMethod =
					locationRequestClass.getMethod("setInterval",
							long.class);
				setFastestIntervalMethod =
					locationRequestClass.getMethod("setFastestInterval",
							long.class);
				setSmallestDisplacementMethod =
					locationRequestClass.getMethod("setSmallestDisplacement",
							float.class);
			} catch (Throwable e) {
				// if any class or method can't be found, don't use
			}
		}
	}
}
