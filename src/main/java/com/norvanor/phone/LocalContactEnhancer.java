/*
 * Builds an enhanced contact list by matching each device contact's emails and normalized phone
 * numbers against lookup results cached in IcebergCache. LocalContactList loads the raw contacts
 * on the worker pool and publishes them on the handler's thread. ContactsTask then reads them,
 * attaches PINs and regIds, drops the user's own contact and asks the uploader about keys marked
 * as no match. uploadSyncState reports whether that list is loaded and processed, and syncTask
 * reloads the source. Both cached objects are held weakly and rebuilt on demand.
 */
package com.norvanor.phone;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.Value;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.DerivedList;
import com.norvanor.log.Logger;
import com.norvanor.util.HandlerExecutor;
import com.norvanor.util.TriState;
import com.google.common.base.Optional;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class LocalContactEnhancer
{
  private static final Object NO_MATCH_MARKER = new Object();
  private final Context context;
  public final IcebergCache uploader;
  private final ThreadPoolExecutor executor;
  private final Handler handler;
  public WeakReference<LocalContactList> mLocalContactList = new WeakReference<>(null);
  private WeakReference<DerivedList<LocalContact>> cachedContacts = new WeakReference<>(null);
  // False while contacts are loading or some contact has not been enhanced yet
  public final ComputedValue<Boolean> uploadSyncState = new ComputedValue<Boolean>()
  {
    // Remembers where the last not-enabled contact was found, so the next scan starts there
    // instead of at the front.
    private int lastIndex = 0;
    
    @Override
    protected final Boolean compute()
      throws ObservableException
    {
      LocalContactList localContactList = LocalContactEnhancer.this.getLocalContactList();
      // Calling getContacts starts the first load if none was requested yet; its returned value is
      // not used here.
      localContactList.getContacts();
      if (localContactList.loading.get().booleanValue()) {
        return false;
      }
      // With uploads disallowed the value becomes true as soon as loading ends.
      if (Alaskaki.getSetupConfig().isIcebergUploadAllowed())
      {
        List<LocalContact> localList = LocalContactEnhancer.this.getContacts().get();
        int size = localList.size();
        for (int j = 0; j < size; j++)
        {
          // The index wraps around: with size 5 and lastIndex 3 the scan visits 3, 4, 0, 1, 2, so
          // a contact that is still not enabled is found on the first step. An empty list skips
          // the loop and gives true.
          int i = (lastIndex + j) % size;
          if (!localList.get(i).enabled)
          {
            lastIndex = i;
            return false;
          }
        }
      }
      return true;
    }
  };
  
  /**
   * Reloads the device contacts each time it is started; the enhanced list is recomputed from
   * them.
   */
  public final ObservableMonitor syncTask = new ObservableMonitor((byte) 0)
  {
    @Override
    protected final void evaluate()
    {
      // The refresh is ignored while a load is already queued or running.
      LocalContactEnhancer.this.getLocalContactList().refresh();
    }
  };
  
  public LocalContactEnhancer(Context context)
  {
    this.context = context;
    // Binds to the constructing thread's looper, so the enhancer must be created on a thread that
    // has one; load results are posted back there.
    handler = new Handler(Looper.myLooper());
    HandlerExecutor handlerExecutor = new HandlerExecutor(handler);
    // With core size 1 and a queue of 4, a second thread starts only when four tasks are waiting.
    // Beyond that, the default policy rejects tasks with RejectedExecutionException.
    executor = new ThreadPoolExecutor(1, 2, 30L, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(4));
    uploader = new IcebergCache(context, Alaskaki.getAppModel(), executor, handlerExecutor);
  }
  
  private LocalContactList getLocalContactList()
  {
    LocalContactList localContactList = mLocalContactList.get();
    // If the list was garbage collected, a new one is built; it registers another content observer
    // and reloads on its next getContacts call.
    if (localContactList == null)
    {
      localContactList = new LocalContactList(context, executor, handler);
      mLocalContactList = new WeakReference<>(localContactList);
    }
    return localContactList;
  }
  
  public final Value<List<LocalContact>> getContacts()
  {
    DerivedList<LocalContact> contacts = cachedContacts.get();
    if (contacts == null)
    {
      contacts = new ContactsTask();
      cachedContacts = new WeakReference<>(contacts);
    }
    return contacts;
  }
  
  private final class ContactsTask extends DerivedList<LocalContact>
  {
    private IcebergCache.EnhancementSnapshot mIcebergResultMap;
    private List<LocalContact> result;
    private Map<String, Object> mLookup;
    
    private ContactsTask() {}
    
    @Override
    protected final List<LocalContact> compute()
    {
      long startTime = System.currentTimeMillis();
      String ownPin = Alaskaki.getDataModel().getLocalPin();
      List<LocalContact> localList = LocalContactEnhancer.this.getLocalContactList().getContacts().get();
      Logger.debug("LocalContactEnhancer.getContacts: compute: have " + localList.size()
          + " LocalContacts to process");
      // With uploads disallowed the raw list is returned as is, with enabled left false, and no
      // enhancements are requested.
      if (!Alaskaki.getSetupConfig().isIcebergUploadAllowed())
      {
        Logger.debug("LocalContactEnhancer.getContacts: compute: setting disabled, not allowed to upload contacts, stopping.");
        return localList;
      }
      mIcebergResultMap = uploader.getEnhancements();
      result = new ArrayList<>();
      mLookup = new HashMap<>();
      int processed = 0;
      boolean anyMissing = false;
      for (LocalContact localContact : localList)
      {
        processed++;
        if (localContact.hasEmails()) {
          anyMissing |= resolveEmails(localContact);
        }
        if (localContact.hasPhones()) {
          resolvePhones(localContact);
        }
        // A contact with neither emails nor phones is copied and given empty lookups and regId 0,
        // leaving the list's object untouched. Other contacts are changed in place, so the objects
        // LocalContactList holds also gain lookups, regId and enabled.
        if (!localContact.hasEmails() && !localContact.hasPhones())
        {
          localContact = new LocalContact(localContact);
          localContact.lookups = new ArrayList<>();
          localContact.regId = 0L;
        }
        localContact.enabled = true;
        // Skip the contact that resolves to the user's own PIN
        boolean isOwnContact = false;
        // The own-PIN match ignores case; with no local PIN every contact is kept.
        if (!TextUtils.isEmpty(ownPin))
        {
          for (String pin : localContact.lookups)
          {
            if (ownPin.equalsIgnoreCase(pin))
            {
              isOwnContact = true;
              break;
            }
          }
        }
        if (!isOwnContact) {
          result.add(localContact);
        }
      }
      // Only keys whose status was NO are in mLookup, and those are the ones passed to
      // requestEnhancements.
      if (!mLookup.keySet().isEmpty()) {
        uploader.requestEnhancements(new ArrayList<>(mLookup.keySet()));
      }
      // If any email resolved to a user whose shareState is MAYBE, the whole result is emptied and
      // this compute returns an empty list.
      if (anyMissing) {
        result.clear();
      }
      long elapsed = System.currentTimeMillis() - startTime;
      String message = "LocalContactEnhancer.getContacts: compute: took " + elapsed + " ms. to process " + processed
          + " result.size=" + result.size() + " mLookup.size()=" + mLookup.size()
          + " mIcebergResultMap.getResolvedEmails().size=" + mIcebergResultMap.entries.size()
          + " anyMissing=" + anyMissing;
      if (elapsed > 100L) {
        Logger.warn(message);
      } else {
        Logger.debug(message);
      }
      return result;
    }
    
    private boolean resolveEmails(LocalContact localContact)
    {
      boolean anyMissing = false;
      for (String email : localContact.emails)
      {
        // Statuses other than NO and YES leave the contact unchanged for this email.
        TriState status = mIcebergResultMap.getStatus(email);
        if (status == TriState.NO)
        {
          mLookup.put(email, LocalContactEnhancer.NO_MATCH_MARKER);
          continue;
        }
        if (status == TriState.YES)
        {
          ContactEnhancement enhancement = mIcebergResultMap.getEntry(email);
          ArrayList<String> pins = new ArrayList<>();
          pins.addAll(enhancement.pins);
          localContact.addLookups(pins);
          if (!TextUtils.isEmpty(enhancement.regId))
          {
            // Each matched email with a regId overwrites regId, so with several matches the last
            // one parsed wins.
            localContact.regId = parseRegId(enhancement);
            if (localContact.regId != 0L)
            {
              if (Alaskaki.getDataModel().isContact(Long.valueOf(localContact.regId)))
              {
                Logger.debug("found regId=" + localContact.regId + "in contact list, continue");
                continue;
              }
              Optional<UserProfile> user = ConversationText.loadContactById(localContact.regId);
              if (user.isPresent())
              {
                if (user.get().shareState == TriState.YES && user.get().contact)
                {
                  Logger.debug("User with %s RegId exists in contact", Long.valueOf(user.get().regId), getClass());
                  continue;
                }
                // Only email matches can set anyMissing; resolvePhones has no such case.
                if (user.get().shareState == TriState.MAYBE) {
                  anyMissing = true;
                }
              }
            }
          }
        }
      }
      return anyMissing;
    }
    
    /**
     * Matches on normalizedNumber rather than the number as stored; unlike resolveEmails it
     * returns nothing, and a found user is only logged.
     */
    private void resolvePhones(LocalContact localContact)
    {
      for (PhoneNumberInfo phone : localContact.phones)
      {
        String number = phone.normalizedNumber;
        TriState status = mIcebergResultMap.getStatus(number);
        if (status == TriState.NO)
        {
          mLookup.put(number, LocalContactEnhancer.NO_MATCH_MARKER);
          continue;
        }
        if (status == TriState.YES)
        {
          ContactEnhancement enhancement = mIcebergResultMap.getEntry(number);
          ArrayList<String> pins = new ArrayList<>();
          pins.addAll(enhancement.pins);
          localContact.addLookups(pins);
          if (!TextUtils.isEmpty(enhancement.regId))
          {
            localContact.regId = parseRegId(enhancement);
            if (localContact.regId != 0L)
            {
              if (Alaskaki.getDataModel().isContact(Long.valueOf(localContact.regId)))
              {
                Logger.debug("found regId=" + localContact.regId + "in contact list, continue");
                continue;
              }
              Optional<UserProfile> user = ConversationText.loadContactById(localContact.regId);
              if (user.isPresent() && user.get().shareState == TriState.YES && user.get().contact) {
                Logger.debug("User with %s RegId exists in contact", Long.valueOf(user.get().regId), getClass());
              }
            }
          }
        }
      }
    }
    
    /**
     * Any parse failure, e.g. "abc" or a value beyond the long range, yields 0, which callers
     * treat as having no regId.
     */
    private long parseRegId(ContactEnhancement enhancement)
    {
      long regId = 0L;
      try
      {
        regId = Long.parseLong(enhancement.regId);
      }
      catch (Exception e) {}
      return regId;
    }
  }
}
