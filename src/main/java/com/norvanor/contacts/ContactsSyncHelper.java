/*
 * Static helpers that link app users with the Android contacts provider. They start the sync
 * manager through the app singleton, look up a user URI from a contacts data row, and look up an
 * aggregate contact id from a user URI. They also stamp a contact's last-contacted time in the
 * background and keep the device-contacts-sync preference in step with the running manager.
 * Lookups are synchronous and close their cursor in finally. Failures are logged and mapped to
 * null or -1.
 */
package com.norvanor.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import com.norvanor.Alaskaki;
import com.norvanor.chat.UserProfile;
import com.norvanor.log.Logger;
import com.norvanor.util.StreamUtils;

public final class ContactsSyncHelper {
  /**
   * Calls init only when both the singleton and its sync manager exist. Otherwise it warns and
   * returns, so calling it before either is ready is harmless but does nothing.
   */
  public static void initialize() {
    Alaskaki alaskaki = Alaskaki.getInstance();
    if (alaskaki != null) {
      ContactsSyncManager manager = alaskaki.getContactsSyncManager();
      if (manager != null) {
        manager.init();
      } else {
        Logger.warn("Could not init ContactsSyncManager since it is null");
      }
    } else {
      Logger.warn("Could not init ContactsSyncManager, Alaska is null");
    }
  }

  /**
   * Synchronous attempt to get a BBM UserUri from a device Contact
   */
  public static String getUserUriFromContactUri(Context context, Uri contactsDbUri) {
    Cursor cursor = null;
    try {
      ContentResolver contentResolver = context.getContentResolver();
      // The caller's URI is queried with the sync manager's shared projection. Only the first row
      // is read, so any further matching rows are ignored.
      cursor =
          contentResolver.query(contactsDbUri, ContactsSyncManager.DATA1_PROJECTION, null, null,
              null);
      if (cursor != null && cursor.moveToFirst()) {
        String bbmUri = cursor.getString(cursor.getColumnIndex("data1"));
        Logger.debug("found bbmUri=" + bbmUri + " for contactsDbUri=" + contactsDbUri
            + " cursor.getCount=" + cursor.getCount());
        return bbmUri;
      }
      Logger.debug("getUserUriFromContactUri: didn't find custom data for contactsDbUri="
          + contactsDbUri + " cursor=" + cursor);
      // A null cursor and an empty cursor both end here with null, the same result the catch gives
      // for any exception.
      return null;
    } catch (Exception e) {
      Logger.warn(e, "failed to get BBM User URI for contactsDbUri=" + contactsDbUri);
      return null;
    } finally {
      // Runs on every path, including the early returns inside try, so the cursor is released even
      // when a value has already been returned.
      StreamUtils.closeQuietly(cursor);
    }
  }

  /**
   * Synchronous attempt to get the Android Contacts Provider ID for the specified contact
   *
   * @return the contactID or else -1
   */
  public static long getContactsProviderId(Context context, UserProfile contact) {
    // A null contact gives -1 without any query. Otherwise the lookup uses this app's user
    // mimetype and the contact's uri as data1.
    if (contact != null) {
      long contactID =
          queryContactsProviderId(context, "vnd.android.cursor.item/com.norvanor.contact.user", contact.uri);
      return contactID;
    }
    Logger.warn("Can not get ContactsProviderId for Null user");
    return -1;
  }

  /**
   * Synchronous query to find the Android Contacts Provider ID for the record matching the given
   * mimetype and uri string
   *
   * @return the contactID or else -1
   */
  public static long queryContactsProviderId(Context context, String mimeType, String uri) {
    Cursor cursor = null;
    try {
      ContentResolver contentResolver = context.getContentResolver();
      // Searches the generic Data table for rows whose mimetype and data1 both equal the
      // arguments, asking only for contact_id. If several rows match, the first one the provider
      // returns wins.
      cursor =
          contentResolver.query(ContactsContract.Data.CONTENT_URI, new String[] {"contact_id"},
              "mimetype=? and data1=?",
              // looking for our mime type and user URI
              new String[] {
              mimeType, uri}, null);
      if (cursor != null && cursor.moveToFirst()) {
        // This is the aggregate contact id of the first matching data row.
        long contactID = cursor.getLong(cursor.getColumnIndex("contact_id"));
        Logger.debug("contactID=" + contactID + " for uri=" + uri + " mimeType=" + mimeType);
        return contactID;
      }
      // -1 is the not-found value. It is also what the catch returns, so callers cannot tell a
      // missing row from a failed query.
      return -1;
    } catch (Exception e) {
      Logger.warn(e, "failed to get contactsProviderId for uri=" + uri + " mimeType=" + mimeType);
      return -1;
    } finally {
      StreamUtils.closeQuietly(cursor);
    }
  }

  /**
   * Sets the last-contacted time of the matching Contact in the system contacts DB to now,
   * in the background
   */
  public static void markContacted(final Context context, final long contactId) {
    // Any negative id, including the -1 the lookups return, is dropped here, so a failed lookup's
    // result can be passed straight in.
    if (contactId < 0) {
      Logger.debug("Ignoring invalid contactId=" + contactId);
      return;
    }
    // The update runs on the sync manager's shared thread pool and this method returns at once.
    // Errors are only logged, and nothing reports back to the caller.
    new AsyncTask() {
      @Override
      protected final Object doInBackground(Object[] params) {
        try {
          ContentResolver contentResolver = context.getContentResolver();
          Uri uri =
              ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
          ContentValues cv = new ContentValues();
          // The value is the current wall-clock time in epoch milliseconds.
          cv.put("last_time_contacted", System.currentTimeMillis());

          long startMs = System.currentTimeMillis();
          // rowsUpdated is only logged; zero rows, for example for an id that no longer exists, is
          // not treated as an error.
          int rowsUpdated = contentResolver.update(uri, cv, null, null);
          Logger.debug("took=" + (System.currentTimeMillis() - startMs)
                  + "ms to update LAST_TIME_CONTACTED in contacts DB for contactId=" + contactId
                  + " rowsUpdated="+rowsUpdated);

        } catch (Exception e) {
          Logger.warn(e, "failed to get contactsProviderId for contactId=%d",
                  new Object[] { Long.valueOf(contactId) });
        }
        return null;
      }
    }
            .executeOnExecutor(ContactsSyncManager.threadPool);
  }

  /**
   * Permission setting from off to on or on to off
   */
  public static void setDeviceContactsSyncEnabled(Context context, boolean newSetting) {
    boolean previousSetting = isDeviceContactsSyncEnabled(context);
    // When the value does not change, nothing is written and the manager is not told, so repeated
    // calls with the same setting do not re-enable or re-disable sync.
    if (previousSetting != newSetting) {
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
      Logger.debug("changing allow_device_contacts_sync pref from " + previousSetting + " to "
          + newSetting);
      // Modify pref !
      SharedPreferences.Editor editor = pref.edit();
      editor.putBoolean("allow_device_contacts_sync", newSetting);
      // apply writes to disk asynchronously, but the in-memory preference changes at once, so
      // isDeviceContactsSyncEnabled returns the new value straight after this call.
      editor.apply();
      // tell running ContactsSyncManager to pick up changes
      ContactsSyncManager manager = Alaskaki.getInstance().getContactsSyncManager();
      // With no manager, the preference is still saved but no running sync is switched on or off.
      if (manager == null) {
        Logger.warn("Could not set ContactsSyncManager enabled state to " + newSetting
            + " since it is null");
      } else if (newSetting) {
        manager.enable();
      } else {
        manager.disable();
      }
    }
  }

  public static boolean isDeviceContactsSyncEnabled(Context context) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    // Defaults to true, so device contacts sync counts as enabled until the preference is first
    // saved as false.
    return pref.getBoolean("allow_device_contacts_sync", true);
  }

}
