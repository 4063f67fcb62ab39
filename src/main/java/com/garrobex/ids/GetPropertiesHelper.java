/*
 * Fetches the named claims from the userInfo endpoint using the stored refresh token. It decodes
 * the reply into Property objects in the same order as the requested names. The properties are
 * saved to storage with their expiry and then passed to the callback. Failures go straight to the
 * failure callback without the status argument.
 */
package com.garrobex.ids;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Map;

/**
 * Request helper that fetches user properties from the userInfo endpoint.
 */
final class GetPropertiesHelper implements IDS.AzRequestHelper {
	
	/**
	 * Their order fixes the order of the properties array and of the positional claims fallback.
	 */
	private final String[] propertyNames;
	private final IGetPropertiesCallback callback;
	private final RequestId requestId;
	private final IFailureCallback failureCallback;
	
	GetPropertiesHelper(String[] propertyNames, IGetPropertiesCallback callback, RequestId requestId, IFailureCallback failureCallback) {
		this.propertyNames = propertyNames;
		this.callback = callback;
		this.requestId = requestId;
		this.failureCallback = failureCallback;
	}

	@Override
	public final Uri.Builder buildUri(Uri.Builder uriBuilder) {
		return uriBuilder.appendPath("userInfo");
	}

	@Override
	public final PostBody addParams(PostBody post) {
		// For example, names {"a","b"} send claims=a;b.
		return post.add("grant_type", "id_token")
				.add("refresh_token", IDS.getStorage().getRefreshToken())
				.add("claims", StringUtils.join(propertyNames, ";"));
	}

	@Override
	public final void success(String responseBody, Map<String, String> params) {
		Property[] properties = new Property[propertyNames.length];
		// Stays -1 when expires_in is missing or not a number.
		long expiresIn = -1;

		// Get expiry params; used in the final setProperties call
		String expiresInStr = params.get("expires_in");
		if (expiresInStr!= null && !expiresInStr.isEmpty()) {
			try {
				expiresIn = Long.parseLong(expiresInStr);
			} catch (NumberFormatException e) {
				Ln.w("do_get_properties - in success call - error "
						+ "while parsing expiry param : %s", expiresInStr);
			}
		}
		
		String backOff = params.get("server_backoff");
		if (backOff != null && !backOff.isEmpty()) {
			IDS.getBlockedTokenList().setServerBackoff(backOff);
		}

		// One valid name is enough to use the per-name values. Names missing from params then get
		// an empty value.
		boolean validParams = false;
		for (int i = 0; i < propertyNames.length; i++) {
			//check that the property name is valid and has an entry in params
			if ((!TextUtils.isEmpty( propertyNames[ i ]) && ( params.get( propertyNames[ i ] ) != null )))
				validParams = true;
			else {
				Ln.e("do_get_properties - in success call " +
						"- invalid or missing property: " + propertyNames[ i ]);
			}
		}

		// Extract UserInfo from params and fills the "properties" array.
		if (validParams) {
			for (int i = 0; i < propertyNames.length; i++) {
				String property = propertyNames[i];
				String value = params.get(property);
				if (value == null) {
					value = "";
				}
				// Values are base64 and are decoded. A missing value becomes "" first.
				String propValue = StringUtils.fromBytes(StringUtils.base64decode(value));
				
				properties[i] = new Property(property, propValue);
				
				if (property.equals("urn:bbid:uid")) {
					Ln.i("UID from server (hashed) : " + CryptoUtils.hashEcoid(propValue));
				}
			}
		}
		else {
			//Action on params received from server in "claims" parameter
			StringBuilder sb = new StringBuilder();

			sb.append("do_get_properties - in success call - ").append("No valid mapping for propertyNames: ")
			.append(Arrays.toString(propertyNames))
			.append(" - found in responseParams: ").append(Arrays.toString(params.keySet().toArray()));
			Ln.e(sb.toString());

			String responseClaims = params.get("claims");
			String claims = IDS.removeEcoidPartFromLibResponseClaims(responseClaims);

			if (claims != null) {
				// The split limit keeps extra separators in the last element. With two names,
				// "x;y;z" gives "x" and "y;z", and missing positions get "". If claims is null,
				// the array stays all nulls but is still saved and passed on.
				String[] claimsArray = claims.split(";", propertyNames.length);
				for (int i = 0; i < propertyNames.length; i++ ) {
					String propertyName = propertyNames[i];
					String value = i < claimsArray.length ? claimsArray[i] : "";
					properties[i] = new Property(propertyName, value);
				}
			}
		}
		// Locks the same storage object as EditActivity's reads.
		synchronized (IDS.getStorage()) {
			IDS.getStorage().setProperties(properties, expiresIn);
		}

		callback.call(requestId.getRequestId(), properties);
	}

	@Override
	public final void failure(int httpError, int resultError, String resultErrorDescription, int status) {
		// The status argument is dropped; only the HTTP error, result error and description are
		// passed on.
		failureCallback.call(httpError, resultError, resultErrorDescription);
	}
}
