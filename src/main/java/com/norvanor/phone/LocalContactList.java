/*
 * Loads the device's visible contacts that have an email or phone row into LocalContact objects
 * and publishes them through the observable contacts and loading values. The first getContacts
 * call starts a load. refresh runs queryContacts on the executor and posts the result to the
 * handler, which updates contacts, loading and the loaded flag together. A content observer on the
 * contacts data table calls refresh on each change, holds the list weakly, and is unregistered
 * once the list is gone or finalized.
 */
package com.norvanor.phone;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.async.Value;
import com.norvanor.log.Logger;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.PermissionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public final class LocalContactList
{
  private static final String[] CONTACT_PROJECTION = { "_id", "photo_thumb_uri", "photo_uri", "lookup", "display_name", "mimetype", "data1", "data2", "data4" };
  private final ObservableValue<List<LocalContact>> contacts = new ObservableValue<List<LocalContact>>(Collections.<LocalContact>emptyList()) {};
  private final Executor executor;
  private final Handler handler;
  /**
   * Starts true and becomes false when the first load finishes; refresh never sets it back to
   * true.
   */
  final ObservableValue<Boolean> loading = new ObservableValue<>(true);
  private final ContentResolver resolver;
  private final ContactsChangeObserver observer;
  private boolean loadRequested;
  // Set while a refresh is queued or running
  private boolean loaded;
  
  public LocalContactList(Context context, Executor executor, Handler handler)
  {
    this.executor = executor;
    this.handler = handler;
    resolver = context.getContentResolver();
    observer = new ContactsChangeObserver(handler, this, resolver);
    // notifyForDescendants is false, so only changes reported for this exact URI reach onChange.
    resolver.registerContentObserver(ContactsContract.Data.CONTENT_URI, false, observer);
  }
  
  @Override
  protected final void finalize()
    throws Throwable
  {
    // The observer holds the list only weakly, so it does not keep the list alive until this runs.
    if (observer != null) {
      observer.unregister();
    }
    super.finalize();
  }
  
  public final Value<List<LocalContact>> getContacts()
  {
    // Only the first call loads; later calls return the same observable value, updated by the
    // observer or by explicit refresh calls.
    if (!loadRequested)
    {
      loadRequested = true;
      refresh();
    }
    return contacts;
  }
  
  public final void refresh()
  {
    // A refresh requested while one is pending or running is dropped, not queued; the flag is
    // cleared only on the handler thread after the results are set.
    if (!loaded)
    {
      loaded = true;
      executor.execute(refreshTask);
    }
  }
  
  private final Runnable refreshTask = new Runnable()
  {
    @Override
    public final void run()
    {
      // Without READ_CONTACTS an empty list is published and loading still ends.
      if (!PermissionUtils.hasPermission(Alaskaki.getInstance().getApplicationContext(), "android.permission.READ_CONTACTS"))
      {
        final List<LocalContact> localList = Collections.emptyList();
        handler.post(new Runnable()
        {
          @Override
          public final void run()
          {
            loaded = false;
            contacts.setValue(localList);
            loading.setValue(Boolean.valueOf(false));
          }
        });
        return;
      }
      // queryContacts runs on the executor thread; only the posted runnable touches the observable
      // values, keeping them on the handler's thread.
      final List<LocalContact> localList = queryContacts(resolver);
      Logger.info("BBM Contacts updated");
      handler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          loaded = false;
          contacts.setValue(localList);
          loading.setValue(Boolean.valueOf(false));
        }
      });
    }
  };
  
  public static List<LocalContact> queryContacts(ContentResolver contentResolver)
  {
    long loadStart = System.currentTimeMillis();
    Cursor cursor = null;
    try
    {
      // Each Data row is one email or phone entry, so a contact with two emails and a phone gives
      // three rows. Empty names, hidden groups and empty values are filtered in the query.
      cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, CONTACT_PROJECTION, "display_name<>'' AND in_visible_group=1  AND ((data1<>'' AND mimetype = 'vnd.android.cursor.item/email_v2') OR (data1<>'' AND mimetype = 'vnd.android.cursor.item/phone_v2'))", null, "display_name ASC");
      long queryEnd = System.currentTimeMillis();
      if (cursor == null)
      {
        Logger.warn("LocalContactList.loadLocalContacts: null cursor");
        return Collections.emptyList();
      }
      int lookupColumn = cursor.getColumnIndex("lookup");
      int mimetypeColumn = cursor.getColumnIndex("mimetype");
      int dataColumn = cursor.getColumnIndex("data1");
      int typeColumn = cursor.getColumnIndex("data2");
      int normalizedNumberColumn = cursor.getColumnIndex("data4");
      int displayNameColumn = cursor.getColumnIndex("display_name");
      int photoThumbColumn = cursor.getColumnIndex("photo_thumb_uri");
      int photoColumn = cursor.getColumnIndex("photo_uri");
      int rows = 0;
      Map<String, LocalContact> contactsByLookup = new HashMap<>();
      long convertStart = System.currentTimeMillis();
      while (cursor.moveToNext())
      {
        String lookupKey = cursor.getString(lookupColumn);
        LocalContact localContact = contactsByLookup.get(lookupKey);
        if (localContact == null)
        {
          localContact = new LocalContact(lookupKey);
          contactsByLookup.put(lookupKey, localContact);
        }
        String mimetype = cursor.getString(mimetypeColumn);
        String data = cursor.getString(dataColumn);
        if (mimetype.equals("vnd.android.cursor.item/email_v2"))
        {
          localContact.emails.add(data);
        }
        else if (mimetype.equals("vnd.android.cursor.item/phone_v2"))
        {
          int type = cursor.getInt(typeColumn);
          String normalizedNumber = cursor.getString(normalizedNumberColumn);
          // Skip service codes and very short numbers
          if (!data.startsWith("#") && !data.startsWith("*") && data.length() > 3 && type >= 0) {
            localContact.phones.add(new PhoneNumberInfo(type, data, normalizedNumber));
          }
        }
        String displayName = cursor.getString(displayNameColumn);
        if (!TextUtils.isEmpty(displayName)) {
          localContact.displayName = displayName;
        }
        String photoUri = cursor.getString(photoThumbColumn);
        // The thumbnail is preferred and the full photo is used when it is missing or empty; if
        // both are null the constructor's empty string remains.
        if (photoUri == null || photoUri.equals("")) {
          photoUri = cursor.getString(photoColumn);
        }
        if (photoUri != null) {
          localContact.photoUri = photoUri;
        }
        rows++;
        // Checked after each row, so the loop stops once the 2000th distinct contact is added;
        // later rows, even for contacts already collected, are not read.
        if (contactsByLookup.size() >= 2000)
        {
          Logger.warn("Found max of " + contactsByLookup.size() + " contacts after checking " + rows + " rows will stop adding more, any remaining local contacts will be ignored");
          break;
        }
      }
      Logger.debug("LocalContactList.convertCursorToContacts: took " + (System.currentTimeMillis() - convertStart) + " ms for " + rows + " rows, found " + contactsByLookup.size() + " contacts");
      // Order comes from HashMap iteration, so the query's display-name sort is not kept.
      List<LocalContact> result = new ArrayList<>(contactsByLookup.values());
      Logger.debug("LocalContactList.loadLocalContacts: took " + (System.currentTimeMillis() - loadStart) + " ms to find " + result.size() + " contacts. Query took " + (queryEnd - loadStart));
      return result;
    }
    catch (Exception e)
    {
      // Any exception while reading yields an empty list rather than partial results.
      Logger.warn("LocalContactList.loadLocalContacts: failed to process contacts in cursor", e);
      return Collections.emptyList();
    }
    finally
    {
      // The cursor is closed on every path, and a failure to close is only logged.
      if (cursor != null)
      {
        try
        {
          cursor.close();
        }
        catch (Exception closeException)
        {
          Logger.warn(closeException, "LocalContactList.loadLocalContacts:  failed to close cursor", new Object[0]);
        }
      }
    }
  }
  
  private static final class ContactsChangeObserver
    extends ContentObserver
  {
    private final WeakReference<LocalContactList> owner;
    private final ContentResolver resolver;
    
    public ContactsChangeObserver(Handler handler, LocalContactList list, ContentResolver resolver)
    {
      super(handler);
      owner = new WeakReference<>(list);
      this.resolver = resolver;
    }
    
    @Override
    public final void onChange(boolean selfChange)
    {
      super.onChange(selfChange);
      Logger.debug("LocalContactList: selfChange -> " + selfChange);
      Logger.info("LocalContactList: System-level contacts updated");
      LocalContactList contactList = owner.get();
      // If the list has been collected, the observer removes itself so it stops receiving changes.
      if (contactList == null)
      {
        unregister();
        Logger.debug("LocalContactList: observer unregistered");
        return;
      }
      contactList.refresh();
      Logger.debug("LocalContactList: contact list refreshed");
    }
    
    public final void unregister()
    {
      resolver.unregisterContentObserver(this);
    }
  }
}
