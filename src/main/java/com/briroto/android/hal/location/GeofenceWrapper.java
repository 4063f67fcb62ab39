package com.briroto.android.hal.location;

import java.lang.reflect.Method;

/**
 * Wrapper for Geofence.
 */
public final class GeofenceWrapper {
	/** Contained geofence. */
	public Object geofence;
	
	/** Geofence class. */
	public static Class<?> geofenceClass;
	
	/*==============================================
						Methods
	==============================================*/
	
	// Geofence//
	private static Method getRequestIdMethod = null;
	
	/** Constructor */
	public GeofenceWrapper(Object geofence) {
		// geofence is null when the builder failed, and getRequestId then returns null.
		this.geofence = geofence;
	}
	
	/** Returns request ID. */
	public final String getRequestId() {
		String res = null;
		try {
			// This returns null if the lookup failed or geofence is null.
			Object result = getRequestIdMethod.invoke(geofence, null);
			res = (String)result;
		} catch (Throwable e) {
			// If method can't be invoked, can't get request ids
		}
		return res;
	}
	
	/**
	 * Initializes reflection. Call this before any other methods, and be sure
	 * to call before considering this class.
	 */
	public static void initReflection() {
		// This also fills GeofenceBuilderWrapper's package-private statics, so that builder works
		// only after this runs. A failure part-way leaves the later Methods null, and the guard
		// stops any retry.
		if (geofenceClass  == null) {
			try {
				// Geofence //
				geofenceClass =
					Class.forName("com.elvefen.android.gms.location.Geofence");
				getRequestIdMethod =
					geofenceClass.getMethod("getRequestId");
				
				// Geofence.Builder //
				GeofenceBuilderWrapper.builderClass =
					Class.forName("com.elvefen.android.gms.location.Geofence$Builder");
				GeofenceBuilderWrapper.builderConstructor =
					GeofenceBuilderWrapper.builderClass.getConstructor();
				GeofenceBuilderWrapper.buildMethod =
					GeofenceBuilderWrapper.builderClass.getMethod("build");
				GeofenceBuilderWrapper.setCircularRegionMethod =
					GeofenceBuilderWrapper.builderClass.getMethod("setCircularRegion",
							double.class, double.class, float.class);
				GeofenceBuilderWrapper.setExpirationDurationMethod =
					GeofenceBuilderWrapper.builderClass.getMethod("setExpirationDuration",
							long.class);
				GeofenceBuilderWrapper.setRequestIdMethod =
					GeofenceBuilderWrapper.builderClass.getMethod("setRequestId",
							String.class);
				GeofenceBuilderWrapper.setTransitionTypesMethod =
					GeofenceBuilderWrapper.builderClass.getMethod("setTransitionTypes",
							int.class);
			} catch (Throwable e) {
				// If any class or method can't be found, don't use
			}
		}
	}
}
