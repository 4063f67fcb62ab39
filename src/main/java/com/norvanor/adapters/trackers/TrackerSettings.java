/*
 * Collects properties that describe the app and device for tracking. Some are fixed values stored
 * at build time, and others are providers read each time toMap runs. SettingsBuilder fills both
 * maps and defaults tracking to on through a provider that returns true, and callers can add more
 * dynamic properties. isEnabled asks the enabled provider on each call rather than reading the
 * enabled field.
 */
package com.norvanor.adapters.trackers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public final class TrackerSettings {
   Map<String, Object> extras;
   Map<String, ValueProvider> providers;
   public boolean enabled;
   ValueProvider<Boolean> enabledProvider;

   TrackerSettings(byte marker) {
      this();
   }

   private TrackerSettings() {
   }

   /**
    * Starts from a copy of extras and then writes each provider's current value. A dynamic key
    * therefore overrides a static key of the same name. Providers run on the calling thread and
    * may query system services each time.
    */
   public final Map<String, Object> toMap() {
      Map<String, Object> properties = new HashMap<>(this.extras);
      for (Map.Entry<String, ValueProvider> entry : this.providers.entrySet()) {
         properties.put(entry.getKey(), entry.getValue().get());
      }

      return properties;
   }

   /**
    * Unboxes the provider's result, so a null return throws NullPointerException.
    */
   public final boolean isEnabled() {
      return (Boolean)this.enabledProvider.get();
   }

   public static final class SettingsBuilder {
      public boolean trackingEnabled = false;
      public Map<String, Object> staticProperties = new HashMap<>();
      Map<String, ValueProvider> dynamicProviders = new HashMap<>();
      public ValueProvider<Boolean> enabledProvider;
      final Context context;

      /**
       * context must be non-null, since the constructor dereferences it.
       */
      public SettingsBuilder(final Context context) {
         this.enabledProvider = new ValueProvider<Boolean>() {
            public final Boolean get() {
               return true;
            }
         };
         // Stores the application context for the factories; the providers below capture the
         // context argument as it was passed.
         this.context = context.getApplicationContext();
         this.staticProperties.put("app_name", "bbm");
         this.staticProperties.put("platform", "app-android");
         // Stores the integer SDK level, not a release name.
         this.staticProperties.put("os_version", Build.VERSION.SDK_INT);
         this.staticProperties.put("app_version", DeviceInfo.getAppVersion(context));
         this.staticProperties.put("width_resolution", DeviceInfo.getDisplayMetrics(context).widthPixels);
         this.staticProperties.put("height_resolution", DeviceInfo.getDisplayMetrics(context).heightPixels);
         this.staticProperties.put("device_brand", Build.MANUFACTURER);
         this.staticProperties.put("device_model", Build.MODEL);
         // Reported as 1 when an enabled NFC adapter is present, else 0
         this.dynamicProviders.put("has_nfc", new ValueProvider() {
            public final Object get() {
               int hasNfc = 0;
               Context ctx = context;
               if (ctx != null && ctx.getApplicationContext() != null) {
                  NfcAdapter adapter = NfcAdapter.getDefaultAdapter(ctx);
                  if (adapter != null && adapter.isEnabled()) {
                     hasNfc = 1;
                  }
               }
               return hasNfc;
            }
         });
         // Reports the default time zone ID, not a city name.
         this.dynamicProviders.put("city", new ValueProvider() {
            public final Object get() {
               return TimeZone.getDefault().getID();
            }
         });
         this.dynamicProviders.put("connection", new ValueProvider() {
            public final Object get() {
               // The index is only used by the pre-Lollipop loop.
               int index = 0;
               Context ctx = context;
               // Assumes the connectivity service is available; a null manager would throw here.
               ConnectivityManager connectivityManager = (ConnectivityManager)ctx.getSystemService("connectivity");
               DeviceInfo.ConnectionType type = null;
               // The first network that reports a connection type wins
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                  Network[] networks = connectivityManager.getAllNetworks();
                  if (networks != null) {
                     for (Network network : networks) {
                        type = DeviceInfo.getConnectionType(connectivityManager.getNetworkInfo(network), ctx);
                        if (type != null) {
                           break;
                        }
                     }
                  }
               } else {
                  NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
                  if (networkInfos != null) {
                     int length = networkInfos.length;

                     for(; index < length; ++index) {
                        type = DeviceInfo.getConnectionType(networkInfos[index], ctx);
                        if (type != null) {
                           break;
                        }
                     }
                  }
               }
               // When no network yields a type, or the network list is null, the NONE default
               // reports "N/A".
               if (type == null) {
                  type = DeviceInfo.ConnectionType.NONE;
               }

               String connection;
               // Any type other than the four listed, including NONE, maps to "N/A".
               switch (type) {
                  case WIFI:
                     connection = "Wifi";
                     break;
                  case MOBILE_2G:
                     connection = "2G";
                     break;
                  case MOBILE_3G:
                     connection = "3G";
                     break;
                  case MOBILE_4G:
                     connection = "4G";
                     break;
                  default:
                     connection = "N/A";
                     break;
               }

               return connection;
            }
         });
         this.dynamicProviders.put("carrier", new ValueProvider() {
            public final Object get() {
               // Reads the operator name on every toMap call; "phone" is the telephony service
               // name.
               return ((TelephonyManager)context.getSystemService("phone")).getNetworkOperatorName();
            }
         });
      }

      /**
       * Replaces any provider already stored under key, including the built-in ones such as city
       * or carrier.
       */
      public final TrackerSettings.SettingsBuilder addDynamicProperty(String key, ValueProvider provider) {
         this.dynamicProviders.put(key, provider);
         return this;
      }
   }

   /**
    * Computes its value when get() is called, which is why dynamic properties are re-read on each
    * toMap.
    */
   public interface ValueProvider<T> {
      T get();
   }
}
