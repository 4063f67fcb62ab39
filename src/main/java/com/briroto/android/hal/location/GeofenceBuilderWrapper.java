package com.briroto.android.hal.location;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Wrapper for Geofence.Builder.
 */
public final class GeofenceBuilderWrapper {
	/**
	 * builder is null if the constructor failed. Every setter then does nothing and build returns
	 * null.
	 */
	private Object builder;
	static Class<?> builderClass;
	static Constructor<?> builderConstructor = null;
	static Method buildMethod = null;
	static Method setCircularRegionMethod = null;
	static Method setExpirationDurationMethod = null;
	static Method setRequestIdMethod = null;
	static Method setTransitionTypesMethod = null;
	
	/*==============================================
						Builder
	==============================================*/
	
	/** Builder. */
	public GeofenceBuilderWrapper() {
		try {
			// builderConstructor is set only by GeofenceWrapper.initReflection, so call that
			// first.
			builder = builderConstructor.newInstance();
		} catch (Throwable e) {
			// If constructor cannot be invoked, builder is null
		}
	}
	
	/** Builds geofence. */
	public final GeofenceWrapper build() {
		GeofenceWrapper res = null;
		try {
			// Invoking with a null builder throws, which is caught, so the result is null rather
			// than a wrapper around null.
			GeofenceWrapper temp = new GeofenceWrapper(buildMethod.invoke(builder, null));
			res = temp;
		} catch (Throwable e) {
			// if method cannot be invoked, result will be null
		}
		return res;
	}
	
	/** Sets geofence region. */
	public final GeofenceBuilderWrapper setCircularRegion(
			double latitude, double longitude, float radiusMeters) {
		try {
			// Each setter returns this even on failure, so a chain cannot tell which step failed.
			setCircularRegionMethod.invoke(builder, latitude, longitude, radiusMeters);
		} catch (Throwable e) {
			// If method cannot be invoked, nothing happens
		}
		return this;
	}
	
	/** Sets the expiration duration to -1. */
	public final GeofenceBuilderWrapper setNeverExpires() {
		try {
			setExpirationDurationMethod.invoke(builder, -1L);
		} catch (Throwable e) {
			// If method cannot be invoked, nothing happens
		}
		return this;
	}
	
	/** Sets request ID.  */
	public final GeofenceBuilderWrapper setRequestId(String id) {
		try {
			setRequestIdMethod.invoke(builder, id);
		} catch (Throwable e) {
			// If method cannot be invoked, nothing happens
		}
		return this;
	}
	
	/** Sets the transition types mask to 3. */
	public final GeofenceBuilderWrapper setAllTransitionTypes() {
		try {
			setTransitionTypesMethod.invoke(builder, 3);
		} catch (Throwable e) {
			// If method cannot be invoked, nothing happens
		}
		return this;
	}
}
