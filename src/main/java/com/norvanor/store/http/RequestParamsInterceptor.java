/*
 * Decorates every outgoing OkHttp request with device metadata sent as query parameters. The
 * constructor computes screen resolution, locale, carrier and country once and stores them in
 * final fields, so later locale or SIM changes are not reflected. intercept copies the request URL
 * and appends country, platform, lang, carrier, resolution and a cap flag, skipping empty optional
 * values. It then proceeds with the rebuilt request. readCarrier chooses between the SIM operator
 * code and CDMA-specific sources.
 */
package com.norvanor.store.http;

import android.Manifest;
import android.content.Context;
import android.graphics.Point;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.norvanor.Alaskaki;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.log.Logger;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.UiUtils;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Interceptor that attaches useful metadata to outgoing requests
 */
public final class RequestParamsInterceptor implements Interceptor {
    /**
     * Matched as a plain substring anywhere in the URL text.
     */
    private static final CharSequence subscriptionMarker = "subscription";

    /**
     * Cap value sent whenever the free custom PIN case does not apply.
     */
    private final String capValue = "gif_stk";
    private final String resolution;
    private final String language;
    private final String carrier;
    private final String country;

    public RequestParamsInterceptor(BbmdsModel model, Alaskaki context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        String resolution;
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            if (UiUtils.isJellyBeanMr1OrLater()) {
                // getRealSize includes system decoration areas such as the navigation bar, which
                // getSize leaves out, so on API 17 and later the full panel size is reported.
                display.getRealSize(size);
            } else {
                display.getSize(size);
            }
            // Putting the short side first makes the value independent of rotation: a 1080x1920
            // portrait display and a 1920x1080 landscape display both give 1080x1920.
            resolution = String.format(Locale.US, "%sx%s", Math.min(size.x, size.y), Math.max(size.x, size.y));
        } else {
            // If for some reason, we can't get the window manager, setting the min resolution.
            resolution = String.format(Locale.US, "%sx%s", 240, 320);
        }
        this.resolution = resolution;
        // Locale.toString gives forms such as en_US, which are sent unchanged.
        this.language = context.getResources().getConfiguration().locale.toString();
        this.carrier = readCarrier(context);
        // The result may be empty, in which case intercept omits the country parameter.
        this.country = model.presenceModel.getCountryCode(true);
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        // Add query parameters (if non-empty)
        HttpUrl.Builder builder = chain.request().url().newBuilder();

        // Lower-casing with Locale.US keeps the result independent of the device locale, for
        // example avoiding the Turkish dotless i.
        if (!TextUtils.isEmpty(country)) {
            builder.addQueryParameter("country", country.toLowerCase(Locale.US));
        }
        builder.addQueryParameter("platform", "android");
        // lang is added on every request, with no emptiness check, unlike the other device values.
        builder.addQueryParameter("lang", language);
        if (!TextUtils.isEmpty(carrier)) {
            builder.addQueryParameter("carrier", carrier);
        }
        if (!TextUtils.isEmpty(resolution)) {
            builder.addQueryParameter("resolution", resolution);
        }

        // The check runs on the URL including the parameters already added above; exactly one cap
        // parameter is added, FREE_CPIN only when the marker is present and the feature is
        // enabled.
        if (builder.toString().contains(subscriptionMarker) && UiUtils.isFreeCustomPinEnabled()) {
            builder.addQueryParameter("cap", "FREE_CPIN");
        } else {
            builder.addQueryParameter("cap", capValue);
        }

        HttpUrl url = builder.build();

        // The original request is rebuilt with only its URL replaced, keeping its method, headers
        // and body.
        return chain.proceed(chain.request().newBuilder().url(url).build());
    }

    /**
     * Starts from the SIM operator code when the SIM is ready. On CDMA phones, a known system id
     * replaces that code; when the phone is roaming or lacks coarse location permission, the home
     * operator system property replaces it instead.
     */
    private static String readCarrier(Alaskaki context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = null;
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            try {
                String simOperator = telephonyManager.getSimOperator();
                // At least three characters, the length of a mobile country code, are required;
                // shorter operator strings leave carrier null.
                if (simOperator != null && simOperator.length() >= 3) {
                    carrier = simOperator;
                }
            } catch (NullPointerException e) {
                Logger.warn(e, "SimOperator is null");
            } catch (NumberFormatException e) {
                Logger.warn(e, "Cannot parse SIM");
            }
        }

        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
            if (!telephonyManager.isNetworkRoaming() && PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                CellLocation cellLocation = telephonyManager.getCellLocation();
                if (cellLocation == null) {
                    Logger.warn("getCellLocation() returns null");
                } else {
                    if (cellLocation instanceof CdmaCellLocation) {
                        CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
                        int id = cdmaCellLocation.getSystemId();
                        // -1 marks an unknown system id, so the SIM value is kept.
                        if (id != -1) {
                            carrier = String.valueOf(id);
                        } else {
                            Logger.warn("CDMA getSystemId() returns unknown");
                        }
                    } else {
                        Logger.warn("CDMA cast failed by getCellLocation() returns %s type", cellLocation.getClass().toString());
                    }
                }
            } else {
                try {
                    // SystemProperties is not public API, so it is looked up by reflection; invoke
                    // receives the Class object as its receiver, which a static get ignores. The
                    // returned string replaces any SIM value, and each reflection failure is
                    // logged and leaves carrier unchanged.
                    Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
                    Method method = SystemProperties.getMethod("get", new Class[]{String.class});
                    Object[] params = new Object[]{"ro.cdma.home.operator.numeric"};
                    carrier = (String) method.invoke(SystemProperties, params);
                } catch (ClassNotFoundException e1) {
                    Logger.warn(e1);
                } catch (NoSuchMethodException e1) {
                    Logger.warn(e1);
                } catch (IllegalAccessException e1) {
                    Logger.warn(e1);
                } catch (IllegalArgumentException e1) {
                    Logger.warn(e1);
                } catch (InvocationTargetException e1) {
                    Logger.warn(e1);
                }
            }
        }
        return carrier;
    }
}
