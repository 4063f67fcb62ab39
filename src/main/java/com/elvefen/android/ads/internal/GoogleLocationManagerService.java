/*
 * Defines a binder contract for location updates, geofences, activity recognition, mock locations
 * and settings checks, and implements both ends of it by hand. A caller gets an implementation
 * from ServiceStub.asInterface. That returns the object itself when it is registered in this
 * process, and otherwise wraps the binder in a ServiceProxy. Each proxy method writes the
 * interface token and then its arguments in a fixed order, sends a blocking transaction under that
 * method's code, and rethrows any remote exception found in the reply. ServiceStub.onTransact
 * switches on the code, checks the token, reads the arguments back in the same order and calls the
 * abstract method that a concrete subclass supplies. Single parcelables travel as an int flag (1
 * present, 0 absent) followed by their fields, callbacks travel as strong binders, and the
 * TRANSACTION_ constants plus the descriptor string are what both ends must agree on.
 */
package com.elvefen.android.ads.internal;

import android.app.PendingIntent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.elvefen.android.gms.location.ActivityRecognitionResult;
import com.elvefen.android.gms.location.GeofencingRequest;
import com.elvefen.android.gms.location.LocationAvailability;
import com.elvefen.android.gms.location.LocationRequest;
import com.elvefen.android.gms.location.LocationSettingsRequest;

import java.util.List;

/**
 * Every method can throw RemoteException because, behind a proxy, each call is a cross-process
 * transaction that can fail if the remote side dies.
 */
public interface GoogleLocationManagerService extends IInterface {

	/**
	 * Sent under code FIRST_CALL_TRANSACTION + 0, which is 1 because the platform constant is 1.
	 * The list goes first as a typed list: a count (or -1 for a null list), then a 0 or 1 flag and
	 * the fields for each item. The flagged PendingIntent, the callback binder and the package
	 * string follow it.
	 */
	public void requestLocationUpdatesBatch(List<LocationBatchItem> locationBatchItems,
			PendingIntent pendingIntent, GeofencerCallbacks gl,
			String packageName) throws RemoteException;

	/**
	 * Code 2. The payload is the flagged PendingIntent, then the callback as a binder (a null
	 * binder when absent), then the package string, in that order.
	 */
	public void requestLocationUpdatesIntent(PendingIntent pendingIntent,
			GeofencerCallbacks gl, String packageName) throws RemoteException;

	/**
	 * Code 12. The boolean crosses as an int, 1 for true and 0 for false, and the stub treats any
	 * nonzero int as true.
	 */
	public void setMockMode(boolean flag) throws RemoteException;

	/**
	 * Code 13. A null location is sent as a lone 0 flag and reaches the implementation as null.
	 */
	public void setMockLocation(Location location) throws RemoteException;

	/**
	 * Code 26. The accuracy int comes after the location flag and, if present, the location
	 * fields. With a null location the stub reads the 0 flag and then the accuracy directly, so
	 * the order must not change. Example: a null location with accuracy 5 produces token, 0, 5.
	 */
	public void setMockLocationWithAccuracy(Location location, int accuracy)
			throws RemoteException;

	/**
	 * Code 8. The listener crosses as its binder, which lets the other process call back into this
	 * one.
	 */
	public void requestLocationUpdatesCallback(LocationRequest request,
			com.elvefen.android.gms.location.ILocationListener locationLisener)
			throws RemoteException;

	/**
	 * Code 9. There are two independently flagged parcelables. A request with no PendingIntent
	 * produces the payload token, 1, request fields, 0.
	 */
	public void requestLocationUpdates(LocationRequest request,
			PendingIntent pendingIntent) throws RemoteException;

	/**
	 * Code 57. The payload is the flagged request, the flagged PendingIntent and then the callback
	 * binder.
	 */
	public void addGeofences(GeofencingRequest geofencingRequest,
			PendingIntent pendingIntent, GeofencerCallbacks geofencerCallbacks)
			throws RemoteException;

	/**
	 * Code 3. The id array is written with writeStringArray, so a null array arrives as null and
	 * an empty array arrives with length zero. The callback binder and the key string follow it.
	 */
	public void removeGeofencesById(String[] idKey,
			GeofencerCallbacks geofencerCallbacks, String key)
			throws RemoteException;

	/**
	 * Code 20. The layout is the same as requestLocationUpdatesCallback, with one string appended
	 * after the listener binder.
	 */
	public void requestLocationUpdatesCallbackTag(LocationRequest request,
			com.elvefen.android.gms.location.ILocationListener locationLisener, String key)
			throws RemoteException;

	/**
	 * Code 67. Only a callback binder is carried, and a null callback is sent as a null binder.
	 */
	public void setGeofenceListener(FusedLocationProviderCallback fpc)
			throws RemoteException;

	/**
	 * Code 6. Only the flagged PendingIntent is sent.
	 */
	public void removeLocationUpdatesIntent(PendingIntent pendingIntent)
			throws RemoteException;

	/**
	 * Code 11. The payload has the same single flagged PendingIntent as
	 * removeLocationUpdatesIntent, but the separate code routes it to a different implementation
	 * method.
	 */
	public void removeLocationUpdatesIntentOnly(PendingIntent pendingIntent)
			throws RemoteException;

	/**
	 * Code 4. The callback binder is written first, then the key string.
	 */
	public void removeLocationUpdatesCallback(
			GeofencerCallbacks geofencerCallbacks, String key)
			throws RemoteException;

	/**
	 * Code 10. Only the listener binder is sent.
	 */
	public void removeLocationUpdatesByListener(com.elvefen.android.gms.location.ILocationListener locationLisener) throws RemoteException;

	/**
	 * Code 65. The payload is the flagged PendingIntent followed by the status callback binder.
	 */
	public void removeGeofencesIntent(PendingIntent pendingIntent,
			StatusCallback statusCallback) throws RemoteException;

	/**
	 * Code 7. Only the token is sent. The result is null when the reply's presence flag is 0.
	 */
	public Location getLastLocation() throws RemoteException;

	/**
	 * Code 21. The provider string is the only argument, and the result is decoded the same way as
	 * in getLastLocation.
	 */
	public Location getLastLocationForProvider(String provider)
			throws RemoteException;

	/**
	 * Code 69. The payload is the flagged PendingIntent, then the status callback binder.
	 */
	public void clearActivityUpdates(PendingIntent pendingIntent,
			StatusCallback sl) throws RemoteException;

	/**
	 * Code 68. The payload has the same shape as clearActivityUpdates, but its own code routes it
	 * separately.
	 */
	public void flushLocationsIntent(PendingIntent pendingIntent,
			StatusCallback statusCallback) throws RemoteException;
	
	/**
	 * Code 34. Sends the package string and returns null when the reply flag is 0.
	 */
	public LocationAvailability getLocationAvailability(String packageName) throws RemoteException;
	
	/**
	 * Code 53. The payload is the flagged request and then the flagged PendingIntent, with no
	 * callback.
	 */
	public void requestActivityTransitionUpdates(ActivityTransitionRequest activityTransitionRequest, PendingIntent pendingIntent) throws RemoteException;
	
	/**
	 * Code 52. The payload is the flagged request followed by the listener binder.
	 */
	public void requestActivityTransitionCallback(ActivityTransitionRequest activityTransitionRequest, com.elvefen.android.gms.location.ILocationListener listener) throws RemoteException;
	
	/**
	 * Code 59. Only the flagged request is sent.
	 */
	public void removeActivityTransitionUpdates(ActivityRequest activityRequest) throws RemoteException;
	
	/**
	 * Code 66. The payload is the flagged PendingIntent and then the status callback binder.
	 */
	public void removeActivityUpdatesIntent(PendingIntent pi, StatusCallback statusCallback) throws RemoteException;
	
	/**
	 * Code 70. There are three parts in order: the flagged request, the flagged PendingIntent and
	 * the status callback binder.
	 */
	public void requestActivityTransitionIntent(com.elvefen.android.gms.location.ActivityRecognitionRequest activityRecognitionRequest, PendingIntent pendingIntent, StatusCallback statusCallback) throws RemoteException;
	
	/**
	 * Code 63. The payload is the flagged settings request, the callback binder and the package
	 * string. The stub decodes this callback with the SettingsCallbacks stub, not the geofencer
	 * one.
	 */
	public void checkLocationSettings(LocationSettingsRequest settingRequest, SettingsCallbacks settingsCallback, String packageName) throws RemoteException;
	
	/**
	 * Code 73. The payload is the flagged PendingIntent and then the status callback binder.
	 */
	public void requestActivityUpdates(PendingIntent pi, StatusCallback statusCallback) throws RemoteException;

	/**
	 * Code 71. Only the status callback binder is sent.
	 */
	public void removeActivityUpdates(StatusCallback statusCallback) throws RemoteException;
	
	/**
	 * Code 72, one below requestActivityUpdates even though it is declared after it. Only the
	 * constant decides routing, not the declaration order. The payload is the flagged request, the
	 * flagged PendingIntent and the status callback binder.
	 */
	public void requestActivityUpdatesWithRequest(com.elvefen.android.gms.location.ActivityUpdatesRequest activityUpdatesRequest, PendingIntent pi,
			StatusCallback statusCallback) throws RemoteException;
	
	/**
	 * Code 5. The long goes first as eight bytes, then the boolean as an int, then the flagged
	 * PendingIntent. Example: 1000L, true and a null intent produce token, 1000L, 1, 0.
	 */
	public void requestDelayedLocationUpdates(long delat, boolean str, PendingIntent pendingIntent) throws RemoteException;

	/**
	 * Code 64. Sends one string and returns null when the reply flag is 0.
	 */
	public ActivityRecognitionResult getActivityRecognitionResult(String str) throws RemoteException;
	
	/**
	 * Code 74. The payload is the flagged request followed by the callback binder.
	 */
	public void requestSettingsCallback(com.elvefen.android.gms.location.SettingsRequest castRequest, GeofencerCallbacks geofencerCallbacks) throws RemoteException;
	
	// Binder stub: unmarshals incoming transactions and dispatches them to the interface methods
	public static abstract class ServiceStub extends Binder implements
			GoogleLocationManagerService {

		/**
		 * Picks how calls will travel. Calls on the returned object either go straight to an
		 * in-process implementation or are marshalled through a ServiceProxy around the given
		 * binder.
		 */
		public static GoogleLocationManagerService asInterface(IBinder binder) {
			// A null binder yields null rather than a proxy, so callers must handle the case where
			// no service is connected.
			if (binder == null)
				return null;
			// queryLocalInterface returns an object only when one was attached to this binder
			// under this exact descriptor in the current process. For a binder from another
			// process it returns null.
			IInterface iFace = binder
					.queryLocalInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
			// The instanceof test keeps the cast from throwing if some other interface was
			// attached under the same descriptor. In that case, or when nothing local exists, a
			// proxy wraps the binder.
			if (iFace != null && iFace instanceof GoogleLocationManagerService)
				return (GoogleLocationManagerService) iFace;
			else
				return new ServiceProxy(binder);
		}

		/**
		 * The framework calls this for each incoming transaction, on a binder thread of the
		 * receiving process. Returning true reports the code as handled, and the reply parcel then
		 * goes back to the caller.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the platform's descriptor query with the descriptor string. This runs before
			// any token check because that query carries no token.
			case INTERFACE_TRANSACTION:
				reply.writeString("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				return true;
			case TRANSACTION_requestLocationUpdatesBatch:
				// enforceInterface must be the first read. It consumes the token written by
				// writeInterfaceToken and throws SecurityException if the descriptor does not
				// match.
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// Java evaluates arguments left to right, so these inline reads consume the parcel
				// in exactly the order the proxy wrote it. Reordering the expressions would
				// misread every later field.
				requestLocationUpdatesBatch(data.createTypedArrayList(LocationBatchItem.CREATOR),
						data.readInt() == 0 ? null : PendingIntent.CREATOR.createFromParcel(data),
						GeofencerCallbacks.GeofencerCallbacksStub.asInterface(data
								.readStrongBinder()), data.readString());
				// Writes the no-exception status that the proxy's readException consumes. Void
				// calls add nothing after it.
				reply.writeNoException();
				return true;
			case TRANSACTION_requestLocationUpdatesIntent:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// A 0 flag produces a null PendingIntent without touching the parcel further, so
				// the next read lands on the callback binder.
				requestLocationUpdatesIntent(data.readInt() == 0 ? null : PendingIntent.CREATOR
								.createFromParcel(data),
						GeofencerCallbacks.GeofencerCallbacksStub.asInterface(data.readStrongBinder()),
						data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_removeGeofencesById:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// createStringArray reads the count written by writeStringArray, and a count of -1
				// gives a null array.
				removeGeofencesById(data.createStringArray(),
						GeofencerCallbacks.GeofencerCallbacksStub.asInterface(data
								.readStrongBinder()), data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_removeLocationUpdatesCallback:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// The binder comes before the string here, matching the proxy's write order for
				// this call.
				removeLocationUpdatesCallback(GeofencerCallbacks.GeofencerCallbacksStub
						.asInterface(data.readStrongBinder()), data
						.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_requestDelayedLocationUpdates:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// The long must be read before the two ints. A different order would split the
				// eight bytes across the wrong values.
				requestDelayedLocationUpdates(
						data.readLong(),
						data.readInt() == 0 ? false : true,
						data.readInt() == 0 ? null : PendingIntent.CREATOR.createFromParcel(data));
				reply.writeNoException();
				return true;
			case TRANSACTION_removeLocationUpdatesIntent:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// Only the flagged PendingIntent is read for this code.
				removeLocationUpdatesIntent(data.readInt() == 0 ? null : PendingIntent.CREATOR
						.createFromParcel(data));
				reply.writeNoException();
				return true;
			case TRANSACTION_getLastLocation: {
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// The implementation runs before writeNoException. If it throws, no status or
				// result is written here.
				Location location = getLastLocation();
				reply.writeNoException();
				// The reply layout is status, then a 1 flag, then the fields. A null location
				// sends status and a single 0, which the proxy turns back into null.
				if (location != null) {
					reply.writeInt(1);
					// The proxies write arguments with flag 0.
					location.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					// A 0 flag with no fields tells the proxy to return null.
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_requestLocationUpdatesCallback:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// The flagged request is read first, then the listener binder, which is turned
				// into a callable listener by its stub's asInterface.
				requestLocationUpdatesCallback(data.readInt() == 0 ? null : LocationRequest.CREATOR
								.createFromParcel(data),
						com.elvefen.android.gms.location.ILocationListener.Stub.asInterface(data
								.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_requestLocationUpdates:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// Each parcelable has its own flag. With payload 1, fields, 0, the request is
				// built and the PendingIntent is null.
				requestLocationUpdates(data.readInt() == 0 ? null : LocationRequest.CREATOR
						.createFromParcel(data), data.readInt() == 0 ? null
						: PendingIntent.CREATOR
								.createFromParcel(data));
				reply.writeNoException();
				return true;
			case TRANSACTION_removeLocationUpdatesByListener:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// Only the listener binder is read and converted.
				removeLocationUpdatesByListener(com.elvefen.android.gms.location.ILocationListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_removeLocationUpdatesIntentOnly:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// The condition is inverted compared with the other cases but decodes identically:
				// nonzero builds the intent and 0 gives null.
				removeLocationUpdatesIntentOnly(data.readInt() != 0 ? PendingIntent.CREATOR.createFromParcel(data) : null);
				reply.writeNoException();
				return true;
			case TRANSACTION_setMockMode:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// Converts the int back to a boolean, so any nonzero value is true.
				setMockMode(data.readInt() != 0 ? true : false);
				reply.writeNoException();
				return true;
			case TRANSACTION_setMockLocation:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// Location.CREATOR rebuilds the location only when the flag is set.
				setMockLocation(data.readInt() == 0 ? null : Location.CREATOR.createFromParcel(data));
				reply.writeNoException();
				return true;
			case TRANSACTION_requestLocationUpdatesCallbackTag:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// The string is the last value read, after the listener binder.
				requestLocationUpdatesCallbackTag(data.readInt() == 0 ? null : LocationRequest.CREATOR.createFromParcel(data),
						com.elvefen.android.gms.location.ILocationListener.Stub.asInterface(data.readStrongBinder()),
						data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_getLastLocationForProvider: {
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// The provider string is read before the call, and the result is written with the
				// same flag-then-fields layout as getLastLocation.
				Location location = getLastLocationForProvider(data.readString());
				reply.writeNoException();
				if (location != null) {
					reply.writeInt(1);
					location.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_setMockLocationWithAccuracy:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// The accuracy int is read after the location, whether or not a location was
				// present. Example: the payload 0, 5 gives a null location with accuracy 5.
				setMockLocationWithAccuracy(data.readInt() == 0 ? null : Location.CREATOR.createFromParcel(data), data.readInt());
				reply.writeNoException();
				return true;
			case TRANSACTION_getLocationAvailability: {
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// The availability result follows the same null-as-0 reply convention as the
				// location getters.
				LocationAvailability availability = getLocationAvailability(data.readString());
				reply.writeNoException();
				if (availability != null) {
					reply.writeInt(1);
					availability.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_requestActivityTransitionCallback:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// The transition request is decoded with ActivityTransitionRequest.CREATOR when
				// its flag is 1.
				requestActivityTransitionCallback(data.readInt() == 0 ? null : ActivityTransitionRequest.CREATOR.createFromParcel(data),
						com.elvefen.android.gms.location.ILocationListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_requestActivityTransitionUpdates:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// The second flag governs only the PendingIntent and is independent of the first.
				requestActivityTransitionUpdates(data.readInt() == 0 ? null : ActivityTransitionRequest.CREATOR.createFromParcel(data),
						data.readInt() != 0 ? PendingIntent.CREATOR.createFromParcel(data) : null);
				reply.writeNoException();
				return true;
			case TRANSACTION_addGeofences:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// Three reads in the proxy's order: request, intent, callback binder.
				addGeofences(data.readInt() == 0 ? null : GeofencingRequest.CREATOR.createFromParcel(data),
						data.readInt() != 0 ? PendingIntent.CREATOR.createFromParcel(data) : null,
						GeofencerCallbacks.GeofencerCallbacksStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_removeActivityTransitionUpdates:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// A 0 flag yields a null request.
				removeActivityTransitionUpdates(data.readInt() == 0 ? null : ActivityRequest.CREATOR.createFromParcel(data));
				reply.writeNoException();
				return true;
			case TRANSACTION_checkLocationSettings:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// The callback binder is decoded as SettingsCallbacks, so a proxy must send a
				// binder implementing that interface for this code.
				checkLocationSettings(data.readInt() ==0? null : LocationSettingsRequest.CREATOR.createFromParcel(data),
						SettingsCallbacks.SettingsCallbacksStub.asInterface(data.readStrongBinder()),
						data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_getActivityRecognitionResult: {
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// The string argument is read first, and the result uses the flag-then-fields
				// reply layout.
				ActivityRecognitionResult result = getActivityRecognitionResult(data.readString());
				reply.writeNoException();
				if (result != null) {
					reply.writeInt(1);
					result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_removeActivityUpdatesIntent:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// The PendingIntent is read, then the status callback binder through
				// StatusCallback.Stub.
				removeActivityUpdatesIntent(data.readInt() == 0 ? null : PendingIntent.CREATOR.createFromParcel(data),
						StatusCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_removeGeofencesIntent:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// The layout matches removeActivityUpdatesIntent and is distinguished only by its
				// code.
				removeGeofencesIntent(data.readInt() == 0 ? null : PendingIntent.CREATOR.createFromParcel(data),
						StatusCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_setGeofenceListener:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// The only argument is the callback binder, decoded through its stub.
				setGeofenceListener(FusedLocationProviderCallback.FusedLocationProviderCallbackStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_flushLocationsIntent:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// The flagged PendingIntent is read, then the status callback binder, both inline.
				flushLocationsIntent(data.readInt() == 0 ? null : PendingIntent.CREATOR.createFromParcel(data), StatusCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_clearActivityUpdates:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// The same two-part layout as flushLocationsIntent, dispatched under its own code.
				clearActivityUpdates(data.readInt() == 0 ? null : PendingIntent.CREATOR.createFromParcel(data),
						StatusCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_requestActivityTransitionIntent:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// Three values are read: the flagged request, the flagged PendingIntent and the
				// callback binder.
				requestActivityTransitionIntent(data.readInt() == 0 ? null : com.elvefen.android.gms.location.ActivityRecognitionRequest.CREATOR.createFromParcel(data),
						data.readInt() == 0 ? null : PendingIntent.CREATOR.createFromParcel(data),
						StatusCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_removeActivityUpdates:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// Only a status callback binder is read, and no flag precedes it.
				removeActivityUpdates(StatusCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_requestActivityUpdates:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// The flagged PendingIntent is read, then the status callback binder.
				requestActivityUpdates(data.readInt() == 0 ? null : PendingIntent.CREATOR.createFromParcel(data),
						StatusCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_requestActivityUpdatesWithRequest:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// The request and intent flags are each checked for 0 before their fields are
				// read.
				requestActivityUpdatesWithRequest(data.readInt() == 0 ? null : com.elvefen.android.gms.location.ActivityUpdatesRequest.CREATOR.createFromParcel(data),
						data.readInt() == 0? null : PendingIntent.CREATOR.createFromParcel(data),
						StatusCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_requestSettingsCallback:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
				// A nonzero flag builds the request, otherwise it is null, and the callback binder
				// follows.
				requestSettingsCallback(data.readInt() != 0? com.elvefen.android.gms.location.SettingsRequest.CREATOR.createFromParcel(data): null,
						GeofencerCallbacks.GeofencerCallbacksStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			// Codes not matched above go to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}

		// Client-side proxy: marshals each call into a transaction on the remote binder
		private static final class ServiceProxy implements
				GoogleLocationManagerService {

			/**
			 * The binder every transaction goes through. It is set once in the constructor and
			 * returned by asBinder.
			 */
			private IBinder remote;

			/**
			 * Only asInterface creates instances, after it finds no in-process implementation.
			 */
			ServiceProxy(IBinder binder) {
				this.remote = binder;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void requestLocationUpdatesBatch(
					List<LocationBatchItem> locationBatchItems,
					PendingIntent pendingIntent, GeofencerCallbacks gl,
					String packageName) throws RemoteException {
				// Both parcels start as null so the finally block can tell whether obtain ran
				// before any failure.
				Parcel data = null;
				Parcel reply = null;
				try {
					// Parcel.obtain draws from the platform pool, and the finally block returns
					// both parcels with recycle.
					data = Parcel.obtain();
					reply = Parcel.obtain();
					// The token must be the first thing written because the stub's
					// enforceInterface reads it first.
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// writeTypedList writes the count, or -1 for a null list, then a flag and the
					// fields for each element. The stub's createTypedArrayList reads the same
					// layout.
					data.writeTypedList(locationBatchItems);
					// Present parcelables are flagged 1 and written with flag 0, the plain
					// argument form. Absent ones are a single 0.
					if (pendingIntent != null) {
						data.writeInt(1);
						pendingIntent.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// A null callback is sent as a null binder so the stub reads a binder slot in
					// either case.
					data.writeStrongBinder(gl != null ? gl.asBinder() : null);
					data.writeString(packageName);
					// Flag 0 makes the call synchronous, so this thread blocks until the reply
					// parcel comes back.
					remote.transact(TRANSACTION_requestLocationUpdatesBatch, data, reply, 0);
					// Rethrows any exception the remote side wrote into the reply. When none was
					// written, the call returns normally.
					reply.readException();
				} finally {
					// Recycling both parcels in finally returns them to the pool even when
					// transact or readException throws. Neither may be used afterwards.
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}
			}

			@Override
			public void requestLocationUpdatesIntent(
					PendingIntent pendingIntent, GeofencerCallbacks gl,
					String packageName) throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					// The token is followed by the flagged PendingIntent, the callback binder and
					// the package string.
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					if (pendingIntent != null) {
						data.writeInt(1);
						pendingIntent.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					data.writeStrongBinder(gl != null ? gl.asBinder() : null);
					data.writeString(packageName);
					remote.transact(TRANSACTION_requestLocationUpdatesIntent,
							data, reply, 0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}
			}

			@Override
			public void setMockMode(boolean flag) throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// The boolean is written as 1 or 0, and the stub reads it back with a nonzero
					// test.
					data.writeInt(flag?1:0);
					// No result follows in the reply, so only the exception status is read.
					remote.transact(TRANSACTION_setMockMode, data, reply, 0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}

			}

			@Override
			public void setMockLocation(Location location)
					throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// Flag 1 followed by the location fields, or a lone 0 for null.
					if (location != null) {
						data.writeInt(1);
						location.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(TRANSACTION_setMockLocation, data, reply, 0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}

			}

			@Override
			public void setMockLocationWithAccuracy(Location location, int accuracy)
					throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// The location flag and fields are written first, then the accuracy int,
					// matching the stub's read order.
					if (location != null) {
						data.writeInt(1);
						location.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// The accuracy is written even when the location is absent, so the stub always
					// has an int to read after the flag.
					data.writeInt(accuracy);
					remote.transact(TRANSACTION_setMockLocationWithAccuracy, data, reply, 0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}

			}

			@Override
			public void requestLocationUpdatesCallback(LocationRequest request,
					com.elvefen.android.gms.location.ILocationListener locationLisener)
					throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// The request is flagged and written before the listener binder.
					if (request != null) {
						data.writeInt(1);
						request.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// A missing listener becomes a null binder rather than being skipped.
					data.writeStrongBinder(locationLisener != null ? locationLisener
							.asBinder() : null);
					remote.transact(TRANSACTION_requestLocationUpdatesCallback,
							data, reply, 0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}

			}

			@Override
			public void requestLocationUpdates(LocationRequest request,
					PendingIntent pendingIntent) throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// Each argument gets its own flag. A request with a null PendingIntent writes
					// token, 1, request fields, 0.
					if (request != null) {
						data.writeInt(1);
						request.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					if (pendingIntent != null) {
						data.writeInt(1);
						pendingIntent.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(TRANSACTION_requestLocationUpdates, data, reply, 0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}
			}

			@Override
			public void addGeofences(GeofencingRequest geofencingRequest,
					PendingIntent pendingIntent, GeofencerCallbacks geofencerCallbacks)
					throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// Geofencing request, PendingIntent and callback are written in this fixed
					// order.
					if (geofencingRequest != null) {
						data.writeInt(1);
						geofencingRequest.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					if (pendingIntent != null) {
						data.writeInt(1);
						pendingIntent.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					data.writeStrongBinder(geofencerCallbacks != null ? geofencerCallbacks.asBinder() : null);
					remote.transact(TRANSACTION_addGeofences, data, reply, 0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}
			}

			@Override
			public void removeGeofencesById(String[] idKey,
					GeofencerCallbacks geofencerCallbacks, String key)
					throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();

					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// writeStringArray writes the length, or -1 for null, then each string.
					data.writeStringArray(idKey);
					data.writeStrongBinder(geofencerCallbacks != null ? geofencerCallbacks
							.asBinder()
							: null);
					// The key string comes after the callback binder.
					data.writeString(key);
					remote.transact(TRANSACTION_removeGeofencesById, data, reply, 0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}
			}

			@Override
			public void requestLocationUpdatesCallbackTag(
					LocationRequest request,
					com.elvefen.android.gms.location.ILocationListener locationLisener, String key)
					throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					if (request != null) {
						data.writeInt(1);
						request.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					data.writeStrongBinder(locationLisener != null ? locationLisener
							.asBinder() : null);
					// The trailing string is the only difference from the untagged callback
					// request.
					data.writeString(key);
					remote.transact(
							TRANSACTION_requestLocationUpdatesCallbackTag,
							data, reply, 0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}

			}

			@Override
			public void setGeofenceListener(FusedLocationProviderCallback fpc)
					throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// Only a binder slot is written, and a null listener is sent as a null binder.
					data.writeStrongBinder(fpc!=null ? fpc.asBinder() : null);
					remote.transact(TRANSACTION_setGeofenceListener, data, reply, 0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}
			}

			@Override
			public void removeLocationUpdatesIntent(
					PendingIntent pendingIntent) throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// A single flagged PendingIntent is the whole payload.
					if (pendingIntent != null) {
						data.writeInt(1);
						pendingIntent.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(TRANSACTION_removeLocationUpdatesIntent, data, reply, 0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}

			}

			@Override
			public void removeLocationUpdatesIntentOnly(PendingIntent pendingIntent)
					throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// Same single flagged PendingIntent payload as removeLocationUpdatesIntent,
					// under a different code.
					if(pendingIntent != null){
						data.writeInt(1);
						pendingIntent.writeToParcel(data, 0);
					  }else {
						data.writeInt(0);
					}
					remote.transact(
							TRANSACTION_removeLocationUpdatesIntentOnly, data, reply, 0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}

			}

			@Override
			public void removeLocationUpdatesCallback(
					GeofencerCallbacks geofencerCallbacks, String key)
					throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// The binder precedes the key, mirroring the stub's reads.
					data.writeStrongBinder(geofencerCallbacks != null ? geofencerCallbacks
							.asBinder()
							: null);
					data.writeString(key);
					remote.transact(
							TRANSACTION_removeLocationUpdatesCallback, data,
							reply, 0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}

			}

			@Override
			public void removeLocationUpdatesByListener(
					com.elvefen.android.gms.location.ILocationListener locationLisener)
					throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// Only the listener binder is written.
					data.writeStrongBinder(locationLisener!=null ? locationLisener.asBinder() : null);
					remote.transact(
							TRANSACTION_removeLocationUpdatesByListener, data,
							reply, 0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}

			}

			@Override
			public Location getLastLocation() throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					
					// Only the token is sent, because this call takes no arguments.
					remote.transact(
							TRANSACTION_getLastLocation, data,
							reply, 0);
					reply.readException();
					// Reads the presence flag and, if it is set, rebuilds the Location from the
					// reply. The return value is fully built before the finally block recycles the
					// parcel.
					return reply.readInt() != 0 ? Location.CREATOR.createFromParcel(reply) : null;
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}

			}

			@Override
			public Location getLastLocationForProvider(String provider)
					throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// The provider string is the only argument written.
					data.writeString(provider);
					remote.transact(
							TRANSACTION_getLastLocationForProvider, data,
							reply, 0);
					reply.readException();
					// A flag of 0 in the reply yields null, and otherwise the location fields
					// follow.
					return reply.readInt() != 0 ? Location.CREATOR.createFromParcel(reply) : null;
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}

			}

			@Override
			public void removeGeofencesIntent(PendingIntent pendingIntent,
					StatusCallback statusCallback) throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// The PendingIntent is flagged, and the status callback binder follows.
					if(pendingIntent!=null){
						data.writeInt(1);
						pendingIntent.writeToParcel(data, 0);
					}else {
						data.writeInt(0);
					}
					data.writeStrongBinder(statusCallback != null ? statusCallback.asBinder() : null);
					remote.transact(TRANSACTION_removeGeofencesIntent, data, reply, 0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}

			}

			@Override
			public void clearActivityUpdates(PendingIntent pendingIntent,
					StatusCallback statusCallback) throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// The PendingIntent is flagged and written before the callback binder.
					if(pendingIntent != null) {
						data.writeInt(1);
						pendingIntent.writeToParcel(data, 0);
					}else {
						data.writeInt(0);
					}
					data.writeStrongBinder(statusCallback!=null ? statusCallback.asBinder() : null);
					
					remote.transact(TRANSACTION_clearActivityUpdates, data, reply, 0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}

			}

			@Override
			public void flushLocationsIntent(PendingIntent pendingIntent,
					StatusCallback statusCallback) throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// Same two-part layout as clearActivityUpdates, routed by its own code.
					if(pendingIntent!=null){
						data.writeInt(1);
						pendingIntent.writeToParcel(data, 0);
					}else {
						data.writeInt(0);
					}
					data.writeStrongBinder(statusCallback!=null ? statusCallback.asBinder() : null);
					remote.transact(
							TRANSACTION_flushLocationsIntent, data, reply,
							0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}

			}
			
			@Override
			public LocationAvailability getLocationAvailability(String packageName) throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// The package string is the only argument.
					data.writeString(packageName);
					remote.transact(TRANSACTION_getLocationAvailability, data, reply,	0);
					reply.readException();
					// The availability is rebuilt only when the reply flag is nonzero. Otherwise
					// null is returned.
					return reply.readInt() != 0 ? LocationAvailability.CREATOR.createFromParcel(reply) : null;
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}
				
			}

			@Override
			public void requestActivityTransitionUpdates(
					ActivityTransitionRequest activityTransitionRequest,
					PendingIntent pendingIntent) throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// The transition request is flagged first, followed by the flagged
					// PendingIntent.
					if(activityTransitionRequest !=null) {
						data.writeInt(1);
						activityTransitionRequest.writeToParcel(data, 0);
					}
					else {
						data.writeInt(0);
					}
					if(pendingIntent !=null) {
						data.writeInt(1);
						pendingIntent.writeToParcel(data, 0);
					}
					else {
						data.writeInt(0);
					}
					remote.transact(
							TRANSACTION_requestActivityTransitionUpdates, data, reply,
							0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}
			}

			@Override
			public void requestActivityTransitionCallback(
					ActivityTransitionRequest activityTransitionRequest,
					com.elvefen.android.gms.location.ILocationListener listener) throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// The request flag and fields come before the listener binder.
					if(activityTransitionRequest !=null) {
						data.writeInt(1);
						activityTransitionRequest.writeToParcel(data, 0);
					}
					else {
						data.writeInt(0);
					}
					
					data.writeStrongBinder(listener!=null ? listener.asBinder() : null);
					
					remote.transact(
							TRANSACTION_requestActivityTransitionCallback, data, reply,
							0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}
				
			}

			@Override
			public void removeActivityTransitionUpdates(
					ActivityRequest activityRequest) throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// A null request is sent as a lone 0 flag.
					if(activityRequest != null) {
						data.writeInt(1);
						activityRequest.writeToParcel(data, 0);
					}
					else {
						data.writeInt(0);
					}
					
					remote.transact(
							TRANSACTION_removeActivityTransitionUpdates, data,
							reply,
							0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}
				
			}

			@Override
			public void removeActivityUpdatesIntent(PendingIntent pi,
					StatusCallback statusCallback) throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// The PendingIntent is flagged and then followed by the status callback
					// binder.
					if(pi != null) {
						data.writeInt(1);
						pi.writeToParcel(data, 0);
					}
					else {
						data.writeInt(0);
					}
					
					data.writeStrongBinder(statusCallback!=null ? statusCallback.asBinder() : null);
					
					remote.transact(
							TRANSACTION_removeActivityUpdatesIntent, data,
							reply,
							0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}
				
			}

			@Override
			public void requestActivityTransitionIntent(
					com.elvefen.android.gms.location.ActivityRecognitionRequest activityRecognitionRequest,
					PendingIntent pendingIntent, StatusCallback statusCallback)
					throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// Recognition request, PendingIntent and status callback are written in that
					// order, each of the first two with its own flag.
					if(activityRecognitionRequest != null) {
						data.writeInt(1);
						activityRecognitionRequest.writeToParcel(data, 0);
					}
					else {
						data.writeInt(0);
					}
					
					if(pendingIntent != null) {
						data.writeInt(1);
						pendingIntent.writeToParcel(data, 0);
					}
					else {
						data.writeInt(0);
					}
					
					data.writeStrongBinder(statusCallback!=null? statusCallback.asBinder() : null);
					
					remote.transact(
							TRANSACTION_requestActivityTransitionIntent, data,
							reply,
							0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}
				
			}

			@Override
			public void checkLocationSettings(
					LocationSettingsRequest settingRequest,
					SettingsCallbacks settingsCallback, String packageName)
					throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// The settings request is flagged and then followed by the callbacks binder
					// and the package string.
					if(settingRequest != null) {
						data.writeInt(1);
						settingRequest.writeToParcel(data, 0);
					}
					else {
						data.writeInt(0);
					}
					
					// The stub decodes this binder through SettingsCallbacks, so it must come from
					// an object of that type.
					data.writeStrongBinder(settingsCallback!=null ? settingsCallback.asBinder(): null);
					
					data.writeString(packageName);
					remote.transact(
							TRANSACTION_checkLocationSettings, data, reply,
							0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}
				
			}

			@Override
			public void requestActivityUpdates(PendingIntent pi,
					StatusCallback statusCallback) throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// The PendingIntent flag and fields come first, then the status callback
					// binder.
					if(pi !=null) {
						data.writeInt(1);
						pi.writeToParcel(data, 0);
					}
					else {
						data.writeInt(0);
					}
					
					data.writeStrongBinder(statusCallback != null ? statusCallback.asBinder() : null);
					remote.transact(
							TRANSACTION_requestActivityUpdates, data,
							reply,
							0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}
				
			}

			@Override
			public void removeActivityUpdates(StatusCallback statusCallback)
					throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// Only the status callback binder is written, with no flag.
					data.writeStrongBinder(statusCallback != null ? statusCallback.asBinder() : null);
					remote.transact(
							TRANSACTION_removeActivityUpdates, data,
							reply, 0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}
				
			}

			@Override
			public void requestActivityUpdatesWithRequest(
					com.elvefen.android.gms.location.ActivityUpdatesRequest activityUpdatesRequest,
					PendingIntent pi, StatusCallback statusCallback)
					throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// Writing the flag with a conditional expression and then the fields only when
					// present produces the same bytes as the if/else form used elsewhere.
					data.writeInt(activityUpdatesRequest != null ? 1 : 0);
					if(activityUpdatesRequest!=null){
						activityUpdatesRequest.writeToParcel(data, 0);
					}
					data.writeInt(pi != null ? 1 : 0);
					if(pi!=null){
						pi.writeToParcel(data, 0);
					}
					data.writeStrongBinder(statusCallback != null ? statusCallback.asBinder() : null);
					remote.transact(
							TRANSACTION_requestActivityUpdatesWithRequest, data,
							reply, 0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}
			}

			@Override
			public void requestDelayedLocationUpdates(long delat, boolean str,
					PendingIntent pendingIntent) throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// The long is written before the boolean int and the intent flag, matching the
					// stub's read order.
					data.writeLong(delat);
					data.writeInt(str ? 1 : 0);
					if(pendingIntent !=null){
						data.writeInt(1);
						pendingIntent.writeToParcel(data, 0);
					}else {
						data.writeInt(0);
					}
					
					remote.transact(
							TRANSACTION_requestDelayedLocationUpdates, data,
							reply, 0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}
			}

			@Override
			public ActivityRecognitionResult getActivityRecognitionResult(String str) throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// The single string argument is written after the token.
					data.writeString(str);
					remote.transact(TRANSACTION_getActivityRecognitionResult, data, reply, 0);
					reply.readException();
					// Returns null when the reply flag is 0. Otherwise the result is built from
					// the reply before the parcel is recycled.
					return reply.readInt() != 0 ? ActivityRecognitionResult.CREATOR.createFromParcel(reply) : null;
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}
				
			}

			@Override
			public void requestSettingsCallback(
					com.elvefen.android.gms.location.SettingsRequest castRequest,
					GeofencerCallbacks geofencerCallbacks) throws RemoteException {
				Parcel data = null;
				Parcel reply = null;
				
				try {
					data = Parcel.obtain();
					reply = Parcel.obtain();
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGoogleLocationManagerService");
					// The request is flagged and then followed by the callback binder.
					if(castRequest!=null){
						data.writeInt(1);
						castRequest.writeToParcel(data, 0);
					}
					else {
						data.writeInt(0);
					}
					data.writeStrongBinder(geofencerCallbacks!=null ? geofencerCallbacks.asBinder() : null);
					remote.transact(TRANSACTION_requestSettingsCallback, data, reply, 0);
					reply.readException();
				} finally {
					if (reply != null) {
						reply.recycle();
					}
					if (data != null) {
						data.recycle();
					}
				}
				
			}

		}

		/**
		 * Each constant is the code shared by a proxy method and its stub case. Values are
		 * FIRST_CALL_TRANSACTION, which is 1, plus an offset, so this one is 1 + 58 = 59. Both
		 * ends must use the same numbers.
		 */
		private static final int TRANSACTION_removeActivityTransitionUpdates = (Binder.FIRST_CALL_TRANSACTION + 58);
		private static final int TRANSACTION_requestActivityTransitionCallback = (Binder.FIRST_CALL_TRANSACTION + 51);
		private static final int TRANSACTION_requestActivityTransitionUpdates = (Binder.FIRST_CALL_TRANSACTION + 52);
		private static final int TRANSACTION_getLocationAvailability = (Binder.FIRST_CALL_TRANSACTION + 33);
		private static final int TRANSACTION_flushLocationsIntent = (Binder.FIRST_CALL_TRANSACTION + 67);
		private static final int TRANSACTION_clearActivityUpdates = (Binder.FIRST_CALL_TRANSACTION + 68);
		private static final int TRANSACTION_requestActivityTransitionIntent = (Binder.FIRST_CALL_TRANSACTION + 69);
		private static final int TRANSACTION_removeActivityUpdates = (Binder.FIRST_CALL_TRANSACTION + 70);
		private static final int TRANSACTION_requestActivityUpdates = (Binder.FIRST_CALL_TRANSACTION + 72);
		/**
		 * Offset 71 gives code 72, one below requestActivityUpdates at 73. Only the values need to
		 * be distinct, not their declaration order.
		 */
		private static final int TRANSACTION_requestActivityUpdatesWithRequest = (Binder.FIRST_CALL_TRANSACTION + 71);
		/**
		 * Offset 4 gives code 5 for the delayed update request.
		 */
		private static final int TRANSACTION_requestDelayedLocationUpdates = (Binder.FIRST_CALL_TRANSACTION + 4);
		private static final int TRANSACTION_getActivityRecognitionResult = (Binder.FIRST_CALL_TRANSACTION + 63);
		private static final int TRANSACTION_requestSettingsCallback = (Binder.FIRST_CALL_TRANSACTION + 73);
		private static final int TRANSACTION_setGeofenceListener = (Binder.FIRST_CALL_TRANSACTION + 66);
		private static final int TRANSACTION_removeGeofencesIntent = (Binder.FIRST_CALL_TRANSACTION + 64);
		private static final int TRANSACTION_removeActivityUpdatesIntent = (Binder.FIRST_CALL_TRANSACTION + 65);
		private static final int TRANSACTION_checkLocationSettings = (Binder.FIRST_CALL_TRANSACTION + 62);
		private static final int TRANSACTION_addGeofences = (Binder.FIRST_CALL_TRANSACTION + 56);
		private static final int TRANSACTION_setMockLocationWithAccuracy = (Binder.FIRST_CALL_TRANSACTION + 25);
		private static final int TRANSACTION_getLastLocationForProvider = (Binder.FIRST_CALL_TRANSACTION + 20);
		private static final int TRANSACTION_requestLocationUpdatesCallbackTag = (Binder.FIRST_CALL_TRANSACTION + 19);
		private static final int TRANSACTION_removeLocationUpdatesByListener = (Binder.FIRST_CALL_TRANSACTION + 9);
		private static final int TRANSACTION_setMockLocation = (Binder.FIRST_CALL_TRANSACTION + 12);
		private static final int TRANSACTION_setMockMode = (Binder.FIRST_CALL_TRANSACTION + 11);
		/**
		 * Offset 0 makes this the lowest code, equal to FIRST_CALL_TRANSACTION itself.
		 */
		private static final int TRANSACTION_requestLocationUpdatesBatch = (Binder.FIRST_CALL_TRANSACTION);
		private static final int TRANSACTION_requestLocationUpdatesIntent = (Binder.FIRST_CALL_TRANSACTION + 1);
		private static final int TRANSACTION_getLastLocation = (Binder.FIRST_CALL_TRANSACTION + 6);
		private static final int TRANSACTION_requestLocationUpdatesCallback = (Binder.FIRST_CALL_TRANSACTION + 7);
		private static final int TRANSACTION_requestLocationUpdates = (Binder.FIRST_CALL_TRANSACTION + 8);
		private static final int TRANSACTION_removeLocationUpdatesIntent = (Binder.FIRST_CALL_TRANSACTION + 5);
		private static final int TRANSACTION_removeLocationUpdatesIntentOnly = (Binder.FIRST_CALL_TRANSACTION + 10);
		private static final int TRANSACTION_removeLocationUpdatesCallback = (Binder.FIRST_CALL_TRANSACTION + 3);
		private static final int TRANSACTION_removeGeofencesById = (Binder.FIRST_CALL_TRANSACTION + 2);
	}
}
