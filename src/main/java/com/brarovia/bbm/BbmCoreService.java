/*
 * Bridges Java and a native service: callers start and stop it, queue byte messages for it, and
 * receive readiness, stop and message events through Callbacks. Native code calls into the private
 * prv_* methods to read settings copied from Options in the constructor and to drain the message
 * queue. It also uses them to query device facts such as time of week, display size, SIM and
 * locale country, and DNS servers. Outgoing messages are handed off in two steps: msgToService
 * enqueues a copy, then prompts the native side, which pulls entries with prv_getNextMessage.
 */
package com.brarovia.bbm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

// The private prv_* methods are reached from native code.

public class BbmCoreService {

	public enum MessageType {
		/**
		 * These numeric codes cross the native boundary both ways, through Message.m_type and
		 * prv_msgFromService, so they must stay stable.
		 */
		Core(0), Groups(1), Ads(2);
		public final int ordinal;
		private MessageType(final int ordinal) {
			this.ordinal = ordinal;
		}
		/**
		 * Any code outside 0 to 2 falls back to Core rather than failing.
		 */
		public static MessageType fromOrdinal(final int ordinal) {
			switch (ordinal) {
			 case 0: return Core;
			 case 1: return Groups;
			 case 2: return Ads;
			 default: return Core;
			}
		}
	}

	public interface Callbacks {
		public void serviceReady();
		public void msgFromService(MessageType mt, byte[] msg);
		public void serviceStopped(boolean restart, String rtasFilename);
	}

	public static class Options {
		/**
		 * Zero and empty strings are the defaults for any setting the caller leaves unset; each
		 * setter returns this so calls can be chained.
		 */
		private long m_ccl = 0;
		private String m_databaseKey = "";
		private String m_whitelabelId = "";

		public Options setCcl(long value) {
			m_ccl = value;
			return this;
		}
		public Options setDatabaseKey(String value) {
			m_databaseKey = value;
			return this;
		}
		public Options setWhitelabelId(String value) {
			m_whitelabelId = value;
			return this;
		}
	}

	private class Message {
		private final int m_type;
		private final byte[] m_msg;

		public Message(MessageType mt, byte[] msg) {
			m_type = mt.ordinal;
			// Cloning means later changes to the caller's array do not alter the queued message.
			m_msg = msg.clone();
		}

	}

	private final Context m_context;
	private final Callbacks m_callbacks;
	private final String m_homeDir;
	private long m_ccl = 0;
	private String m_appVersion = "0.0.0.0";
	private String m_databaseKey = "";
	private String m_whitelabelId = "";

	/**
	 * A concurrent queue lets msgToService add entries while native code removes them through
	 * prv_getNextMessage without extra locking.
	 */
	private ConcurrentLinkedQueue<Message> m_messageQueue = new ConcurrentLinkedQueue<>();

	public BbmCoreService(Context context, Callbacks callbacks, String homeDir, Options options) {
		m_context = context;
		m_callbacks = callbacks;
		m_homeDir = homeDir;
		// A null options object leaves every field at its default.
		if (options != null) {
			m_ccl = options.m_ccl;
			m_databaseKey = options.m_databaseKey;
			m_whitelabelId = options.m_whitelabelId;
		}
	}

	public void setAppVersion(String appVersion) {
		m_appVersion = appVersion;
	}

	public boolean startService() {
		return prv_startService();
	}

	public boolean stopService() {
		return prv_stopService();
	}

	public boolean msgToService(MessageType mt, byte[] msg) {
		// The message is queued before the native call so it is already available when native code
		// polls for it.
		m_messageQueue.add(new Message(mt, msg));
		return prv_msgToService();
	}

	public static boolean encryptFileForRtas(String rtasFilename, String encryptedRtasFilename,
		String encryptionKey, boolean removeUnencrypted) {
		return prv_encryptFile(rtasFilename, encryptedRtasFilename, encryptionKey,
			removeUnencrypted);
	}

	private String prv_getHomeDir() {
		return m_homeDir;
	}
	private String prv_getAppVersion() {
		return m_appVersion;
	}
	private String prv_getDatabaseKey() {
		return m_databaseKey;
	}
	private String prv_getWhitelabelId() {
		return m_whitelabelId;
	}

	private Message prv_getNextMessage() {
		// Returns null when the queue is empty.
		return m_messageQueue.poll();
	}

	private void prv_serviceReady() {
		m_callbacks.serviceReady();
	}

	private void prv_serviceStopped(boolean restart, String rtasFilename) {
		m_callbacks.serviceStopped(restart, rtasFilename);
	}

	private void prv_msgFromService(int mt, byte[] msg) {
		// Converts the int code back to the enum, mapping unknown codes to Core.
		m_callbacks.msgFromService(MessageType.fromOrdinal(mt), msg);
	}

	private int prv_secondsSinceSunday(String timeZoneId, long utcSeconds) {
		final long utcSecondsMax = 9223372036854775L;
		if ((utcSeconds < 0) && (utcSeconds > utcSecondsMax)) {
			return -1;
		} else {
			// An empty zone id selects the device's default time zone.
			final Calendar calendar = Calendar.getInstance((timeZoneId.isEmpty()) ?
				TimeZone.getDefault() : TimeZone.getTimeZone(timeZoneId), Locale.US);
			// The input is in seconds, so it is scaled to milliseconds.
			calendar.setTimeInMillis(utcSeconds * 1000);
			if (!calendar.isSet(Calendar.DAY_OF_WEEK) || !calendar.isSet(Calendar.HOUR_OF_DAY) ||
				!calendar.isSet(Calendar.MINUTE) || !calendar.isSet(Calendar.SECOND)) {
				return -2;
			} else {
				// Calendar numbers Sunday as 1, so subtracting 1 makes Sunday 0 and Saturday 6,
				// and the result lies from 0 to 604799; for example, Monday 01:00:30 gives 1*86400
				// + 3600 + 30 = 90030.
				final int dow = calendar.get(Calendar.DAY_OF_WEEK) - 1;
				final int hour = calendar.get(Calendar.HOUR_OF_DAY);
				final int minute = calendar.get(Calendar.MINUTE);
				final int second = calendar.get(Calendar.SECOND);
				final int daySeconds = 24 * 60 * 60;
				final int hourSeconds = 60 * 60;
				final int minuteSeconds = 60;
				return (dow * daySeconds + hour * hourSeconds + minute * minuteSeconds + second);
			}
		}
	}

	private int prv_getDisplayWidth() {
		int width = m_context.getResources().getDisplayMetrics().widthPixels;
		int height = m_context.getResources().getDisplayMetrics().heightPixels;
		// Returns the shorter side, so the value does not change with orientation; 1920x1080 and
		// 1080x1920 both give 1080.
		return (width >= height) ? height : width;
	}

	private int prv_getDisplayHeight() {
		int width = m_context.getResources().getDisplayMetrics().widthPixels;
		int height = m_context.getResources().getDisplayMetrics().heightPixels;
		// Returns the longer side; both orientations of a 1080x1920 screen give 1920.
		return (width <= height) ? height : width;
	}

	private int prv_getDisplayDensity() {
		return m_context.getResources().getDisplayMetrics().densityDpi;
	}

	private String prv_getUiccHomeCountry() {
		// This empty default is returned when no telephony service is available or the cast fails.
		String country = "";
		try {
			TelephonyManager tm = (TelephonyManager)m_context.getSystemService(
				Context.TELEPHONY_SERVICE);
			if (tm != null) {
				country = tm.getSimCountryIso();
			}
		} catch(ClassCastException cce){
			
		}
		return country;
	}

	private String prv_getUiccHomeCarrier() {
		String carrier = "";
		try {
			TelephonyManager tm = (TelephonyManager)m_context.getSystemService(
				Context.TELEPHONY_SERVICE);
			if (tm != null) {
				carrier = tm.getSimOperatorName();
			}
		} catch(ClassCastException cce){
			
		}
		return carrier;
	}

	private String prv_getLocaleCountry() {
		if (Locale.getDefault() != null) {
			return Locale.getDefault().getCountry();
		} else {
			return "";
		}
	}

	private long prv_getCcl() {
		return m_ccl;
	}

	private String[] prv_addDnsServersForNetwork(ConnectivityManager cm, Network network) {
		String[] currDnsServers = null;
		// Returns null, not an empty array, when the network has no link properties.
		LinkProperties linkProperties = cm.getLinkProperties(network);
		if (linkProperties != null) {
			List<InetAddress> dnsAddresses = linkProperties.getDnsServers();
			currDnsServers = new String[dnsAddresses.size()];
			int idx = 0;
			Iterator<InetAddress> iterator = dnsAddresses.iterator();
			while (iterator.hasNext()) {
				currDnsServers[idx++] = iterator.next().getHostAddress();
			}
		}
		return currDnsServers;
	}

	private String[] prv_getDnsServers() {
		String[] dnsServers = null;
		String[] currDnsServers;
		// Below Lollipop, or with no active network, the result is null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			ConnectivityManager cm = (ConnectivityManager)
				m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
			if (activeNetworkInfo != null) {
				// Picks networks whose type and subtype match the active one; if several match,
				// the last one's servers replace the earlier ones.
				for (Network network : cm.getAllNetworks()) {
					NetworkInfo networkInfo = cm.getNetworkInfo(network);
					if ((networkInfo != null) &&
						(networkInfo.getType() == activeNetworkInfo.getType()) &&
						(networkInfo.getSubtype() == activeNetworkInfo.getSubtype())) {
						currDnsServers = prv_addDnsServersForNetwork(cm, network);
						dnsServers = currDnsServers;
					}
				}
				// Appends the servers of each connected VPN network after those found so far, so
				// the active network's servers come first.
				for (Network network : cm.getAllNetworks()) {
					NetworkInfo networkInfo = cm.getNetworkInfo(network);
					if ((networkInfo != null) &&
						(networkInfo.getType() == ConnectivityManager.TYPE_VPN) &&
						(networkInfo.isConnected())) {
						currDnsServers = prv_addDnsServersForNetwork(cm, network);
						// A VPN network without link properties is skipped.
						if (currDnsServers == null) {
							continue;
						}
						if (dnsServers != null) {
							String[] mergedDnsServers = new String[dnsServers.length +
								currDnsServers.length];
							System.arraycopy(dnsServers, 0, mergedDnsServers, 0,
								dnsServers.length);
							System.arraycopy(currDnsServers, 0, mergedDnsServers,
								dnsServers.length, currDnsServers.length);
							dnsServers = mergedDnsServers;
						} else {
							dnsServers = currDnsServers;
						}
					}
				}
			}
		}
		return dnsServers;
	}

	// Native methods

	private native boolean prv_startService();
	private native boolean prv_stopService();
	private native boolean prv_msgToService();

	private static native boolean prv_encryptFile(String rtasFilename,
		String encryptedRtasFilename, String encryptionKey, boolean removeUnencrypted);

}
