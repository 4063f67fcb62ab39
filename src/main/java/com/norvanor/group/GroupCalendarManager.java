/*
 * Keeps one Android calendar per group in the device calendar provider and mirrors group
 * appointments into it as events with optional reminders, writing as a sync adapter for the given
 * account. Calendars and events are matched by their _sync_id column, which holds the group URI or
 * the appointment URI. createCalendarEvent finds or creates the group's calendar, skips events
 * already present, and inserts the event and its reminder; for all-day events it then runs
 * editCalendarEvent. editCalendarEvent looks the event up and updates it only if it is not deleted
 * and has instances, then updates or removes its reminder. buildEventValues turns an appointment's
 * times and JSON recurrence into provider columns, including an RRULE and an EXDATE list.
 */
package com.norvanor.group;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.Time;

import com.crashlytics.android.Crashlytics;
import com.norvanor.Alaskaki;
import com.norvanor.log.Logger;
import com.norvanor.providers.GroupsCalendarProvider;
import com.norvanor.util.PermissionUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GroupCalendarManager
{
  /**
   * Produces the compact UTC date-time form used in UNTIL and EXDATE values; the static block pins
   * it to UTC so formatted values carry no local offset.
   */
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
  static { DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC")); }
  /**
   * Both fields are set once in the constructor; every provider URI built here carries this
   * account's name and type.
   */
  private final ContentResolver resolver;
  private final Account account;
  
  public GroupCalendarManager(ContentResolver resolver, Account account)
  {
    this.resolver = resolver;
    this.account = account;
  }
  
  /**
   * Inserts a new calendar row owned by the account and returns the provider URI of the new row,
   * or null when the resolver is missing or the provider rejects the insert. The group URI goes
   * into _sync_id, which is how findCalendar and removeGroupCalendar locate it later.
   */
  private Uri createCalendar(String name, String displayName, String groupUri)
  {
    Uri calendarUri = null;
    if (resolver == null)
    {
      Logger.error("mContentResolver is null cannot create calendar", new Object[0]);
    }
    else
    {
      Uri calendarsUri = buildCalendarsUri();
      // The GroupCalendar built here only carries the three strings into the values below; it is
      // not returned.
      GroupCalendar groupCalendar = new GroupCalendar();
      groupCalendar.name = name;
      groupCalendar.displayName = displayName;
      groupCalendar.uri = groupUri;
      String accountName = account.name;
      String accountType = account.type;
      ContentValues values = new ContentValues();
      values.put("account_name", accountName);
      values.put("account_type", accountType);
      values.put("name", groupCalendar.name);
      values.put("calendar_displayName", groupCalendar.displayName);
      values.put("calendar_access_level", Integer.valueOf(200));
      values.put("ownerAccount", accountName);
      values.put("sync_events", Integer.valueOf(1));
      values.put("maxReminders", Integer.valueOf(1));
      values.put("calendar_timezone", "UTC");
      Random random = new Random();
      // Each new calendar gets a random colour with each channel drawn from 0 to 255.
      values.put("calendar_color", Integer.valueOf(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256))));
      // The group URI stored as _sync_id is the key that every later lookup of this calendar
      // matches on.
      values.put("_sync_id", groupCalendar.uri);
      try
      {
        // The insert goes through the sync-adapter URI built above, which carries the account name
        // and type.
        calendarUri = resolver.insert(calendarsUri, values);
      }
      catch (IllegalArgumentException | SQLiteException e)
      {
        // insertion failed, null is returned
      }
    }
    return calendarUri;
  }
  
  /**
   * Returns the calendar whose _sync_id equals groupUri and creates it when none is found, so the
   * result is null only when creation fails. Name and display name come from the group settings,
   * or fall back to the URI itself when the group is unknown.
   */
  public final GroupCalendar getOrCreateCalendar(String groupUri)
  {
    GroupCalendar groupCalendar = findCalendar(groupUri);
    if (groupCalendar == null)
    {
      Logger.info("GroupCalendarManager: Unable to get GroupCalendar [ uri=%s ]. Creating Calendar...", groupUri);
      GroupSettings groupSettings = Alaskaki.getUiModels().getGroup(groupUri);
      String name;
      String displayName;
      if (groupSettings != null)
      {
        name = groupSettings.name;
        displayName = groupSettings.name;
      }
      else
      {
        displayName = groupUri;
        name = groupUri;
      }
      Uri calendarUri = createCalendar(name, displayName, groupUri);
      if (calendarUri == null)
      {
        Logger.error("GroupCalendarManager: Failed to create calendar for groupUri = %s", new Object[] { groupUri });
        groupCalendar = null;
      }
      else
      {
        // The new row's id is the last path segment of the URI returned by the insert, so a URI
        // ending in /42 gives id 42.
        groupCalendar = new GroupCalendar(Long.valueOf(calendarUri.getLastPathSegment()).longValue(), name, displayName, groupUri);
        Logger.info("GroupCalendarManager: Successfully created calendar for groupUri = %s", groupUri);
      }
    }
    return groupCalendar;
  }
  
  private Uri buildCalendarsUri()
  {
    // Marks the request as coming from a sync adapter and names the account. The calendar provider
    // requires these query parameters for sync-adapter writes such as creating calendars.
    return Uri.parse(CalendarContract.Calendars.CONTENT_URI.toString()).buildUpon().appendQueryParameter("caller_is_syncadapter", "true").appendQueryParameter("account_name", account.name).appendQueryParameter("account_type", account.type).build();
  }
  
  /**
   * Queries the account's calendars for a row whose _sync_id equals groupUri and maps the first
   * match to a GroupCalendar. Returns null when nothing matches, when the cursor is null, or when
   * any exception is caught; a SecurityException or any other general exception is also sent to
   * Crashlytics.
   */
  private GroupCalendar findCalendar(String groupUri)
  {
    // Used in the security message, and keeps this value if the package lookup below throws.
    int uid = -12345;
    try
    {
      Uri calendarsUri = buildCalendarsUri();
      if (calendarsUri == null)
      {
        Logger.warn("GroupCalendarManager: Unable to get CalendarProvider uri for Calendars.");
        return null;
      }
      String[] selectionArgs = { groupUri };
      Cursor cursor = resolver.query(calendarsUri, CalendarColumns.PROJECTION, "_sync_id = ?", selectionArgs, null);
      if (cursor == null)
      {
        Logger.info("GroupCalendarManager: Unable to find calendar for group with uri: %s", groupUri);
        return null;
      }
      // Moves to the first row before the count is checked, so the reads below use that row.
      cursor.moveToFirst();
      GroupCalendar groupCalendar;
      if (cursor.getCount() == 0)
      {
        Logger.info("GroupCalendarManager: Unable to find calendar for group with uri: %s", groupUri);
        groupCalendar = null;
      }
      else
      {
        if (cursor.getCount() > 1)
        {
          Logger.warn("GroupCalendarManager: More than one calendar found for group with uri: %s - using first occurence", groupUri);
        }
        // Columns are read by enum ordinal, which works because CalendarColumns.PROJECTION lists
        // them in declaration order.
        groupCalendar = new GroupCalendar(cursor.getLong(CalendarColumns.ID.ordinal()), cursor.getString(CalendarColumns.NAME.ordinal()), cursor.getString(CalendarColumns.DISPLAY_NAME.ordinal()), cursor.getString(CalendarColumns.URI.ordinal()));
      }
      cursor.close();
      return groupCalendar;
    }
    catch (SQLiteException e)
    {
      Logger.error(e, "GroupCalendarManager: Unable to find calendar for group with uri: %s", new Object[] { groupUri });
    }
    catch (SecurityException e)
    {
      try
      {
        // Looks up the app's own uid so the logged message shows which uid was refused calendar
        // access.
        uid = Alaskaki.getCtx().getPackageManager().getApplicationInfo(Alaskaki.getCtx().getPackageName(), 0).uid;
      }
      catch (PackageManager.NameNotFoundException nameNotFoundException)
      {
        Logger.error(nameNotFoundException, "GroupCalendarManager:  Error getting uid from application info ", new Object[0]);
      }
      String message = "GroupCalendarManager:  Group Calendar caused underlying content provider security exception, current uuid " + uid;
      // The wrapper keeps the original exception as its cause, while its message adds the uid.
      Throwable wrapped = new Throwable(message, e);
      Logger.error(e, message, new Object[0]);
      Crashlytics.logException(wrapped);
    }
    catch (Exception e)
    {
      Logger.error(e, "GroupCalendarManager:  Group Calendar caused uncaught general exception", new Object[0]);
      Crashlytics.logException(e);
    }
    return null;
  }
  
  /**
   * Deletes every calendar of this account whose _sync_id equals groupUri. Returns true only when
   * WRITE_CALENDAR is granted and at least one row was deleted; a missing permission, zero
   * deletions or an IllegalArgumentException all give false.
   */
  public final boolean removeGroupCalendar(String groupUri)
  {
    boolean removed = true;
    if (PermissionUtils.hasPermission(Alaskaki.getCtx().getApplicationContext(), "android.permission.WRITE_CALENDAR"))
    {
      Uri calendarsUri = buildCalendarsUri();
      String[] selectionArgs = { groupUri };
      try
      {
        if (resolver.delete(calendarsUri, "_sync_id = ?", selectionArgs) <= 0) {
          removed = false;
        }
      }
      catch (IllegalArgumentException e)
      {
        Logger.error(e, "GroupCalendarManager: removeGroupCalendar: IllegalArgumentException when trying to remove calendar for group with uri=%s", new Object[] { groupUri });
        removed = false;
      }
    }
    else
    {
      removed = false;
    }
    return removed;
  }
  
  /**
   * Adds the appointment's event to its group calendar and returns whether it was written. The
   * result is false when the appointment or its group is null, when WRITE_CALENDAR is missing,
   * when the calendar cannot be obtained, or when an event with the same URI already exists.
   */
  public final boolean createCalendarEvent(GroupsCalendarProvider.GroupAppointment appointment)
  {
    boolean created = false;
    if ((appointment != null) && (appointment.group != null))
    {
      if (PermissionUtils.hasPermission(Alaskaki.getCtx().getApplicationContext(), "android.permission.WRITE_CALENDAR"))
      {
        GroupCalendar groupCalendar = getOrCreateCalendar(appointment.groupUri);
        if (groupCalendar == null)
        {
          Logger.warn("GroupCalendarManager: Unable to get or create calendar for group " + appointment.groupUri + ". Aborting create event [" + appointment.group.uri + "]...");
        }
        else
        {
          CalendarEvent calendarEvent = appointment.group;
          // A matching _sync_id already in the events table means the event was added before, so
          // nothing is inserted.
          Cursor cursor = queryEventByUri(calendarEvent.uri);
          boolean exists;
          if (cursor != null)
          {
            exists = cursor.getCount() > 0;
            cursor.close();
          }
          else
          {
            exists = false;
          }
          if (exists)
          {
            Logger.info("GroupCalendarManager: Event for appointment with uri=" + calendarEvent.uri + " already exists! Aborting create...");
          }
          else
          {
            // Values are built against the calendar id found or created above, so the event lands
            // in the group's calendar.
            ContentValues values = buildEventValues(calendarEvent, groupCalendar.id);
            Uri eventUri = null;
            try
            {
              eventUri = resolver.insert(buildEventsUri(account.name, account.type), values);
            }
            catch (IllegalArgumentException e)
            {
              Logger.error(e, "GroupCalendarManager: createCalendarEvent: IllegalArgumentException when trying to add an event into calendar for appointment with uri %s", new Object[] { calendarEvent.uri });
            }
            boolean inserted;
            if (eventUri != null) {
              inserted = true;
            } else {
              inserted = false;
            }
            // A reminder is added only when the insert succeeded and reminderMinutes is zero or
            // more. The new event id is the last path segment of the returned URI.
            if ((inserted) && (calendarEvent.reminderMinutes > -1L))
            {
              boolean reminderCreated = createEventReminder(new EventReminder(Long.valueOf(eventUri.getLastPathSegment()).longValue(), calendarEvent.reminderMinutes));
              Logger.info("GroupCalendarManager: " + (reminderCreated ? "Success" : "Fail") + " adding reminder to event for appointment with uri= " + calendarEvent.uri);
            }
            Logger.info("GroupCalendarManager: " + (inserted ? "Successfully created event" : "Failed to create event") + " for appointment with uri= " + calendarEvent.uri);
            // all-day events are written once more through the edit path
            created = calendarEvent.allDayEvent && inserted ? editCalendarEvent(appointment) : inserted;
          }
        }
      }
    }
    else
    {
      // Reached only when the appointment or its group is null; a missing permission falls through
      // with created still false.
      Logger.info("GroupCalendarManager: Received null GroupCalendarAppointment to synchronize. Aborting create...");
    }
    return created;
  }
  
  /**
   * Inserts a reminder row for the event unless one already exists, in which case it reports
   * success without writing. Returns false only when the insert returns null or throws
   * IllegalArgumentException.
   */
  private boolean createEventReminder(EventReminder reminder)
  {
    boolean created = true;
    String[] selectionArgs = { String.valueOf(reminder.eventId) };
    Cursor cursor = resolver.query(CalendarContract.Reminders.CONTENT_URI, ReminderColumns.PROJECTION, "event_id = ?", selectionArgs, null);
    if ((cursor != null) && (cursor.getCount() > 0))
    {
      Logger.info("GroupCalendarManager: createCalendarEventReminder: reminder already exists for event with eventID: " + reminder.eventId + ". Returning success.");
    }
    else
    {
      ContentValues values = buildReminderValues(reminder);
      try
      {
        if (resolver.insert(CalendarContract.Reminders.CONTENT_URI, values) != null) {
          created = true;
        } else {
          created = false;
        }
      }
      catch (IllegalArgumentException e)
      {
        Logger.error(e, "GroupCalendarManager: createCalendarEventReminder: IllegalArgumentException when trying to create calendar event reminder", new Object[] { " for event withId: %s", Long.valueOf(reminder.eventId) });
        created = false;
      }
      Logger.info("GroupCalendarManager: " + (created ? "Successfully created event reminder" : "Failed to create event reminder") + " for event withId: " + reminder.eventId);
    }
    // The cursor is closed on both paths, after the existence check has used it.
    if (cursor != null) {
      cursor.close();
    }
    return created;
  }
  
  /**
   * Deletes this account's events whose _sync_id equals eventUri, and returns true only when at
   * least one row was removed.
   */
  public final boolean removeGroupCalendarEvent(String eventUri)
  {
    boolean removed = true;
    Uri eventsUri = buildEventsUri(account.name, account.type);
    String[] selectionArgs = { eventUri };
    try
    {
      if (resolver.delete(eventsUri, "_sync_id = ?", selectionArgs) <= 0) {
        removed = false;
      }
    }
    catch (IllegalArgumentException e)
    {
      Logger.warn(e, "GroupCalendarManager: removeGroupCalendarEvent: IllegalArgumentException when trying to remove event from calendar for event with uri=%s", new Object[] { eventUri });
      removed = false;
    }
    return removed;
  }
  
  /**
   * Rewrites an existing event from the appointment. It first builds an EventState from the event
   * row and from whether that event id has any instances. Only an event that is not deleted and
   * has instances is updated; every other case returns true without writing. The update falls back
   * to an insert when no row changed, and the reminder is then edited or removed to match
   * reminderMinutes.
   */
  public final boolean editCalendarEvent(GroupsCalendarProvider.GroupAppointment appointment)
  {
    String eventUri = appointment.group.uri;
    Cursor cursor = queryEventByUri(eventUri);
    EventState eventState;
    if (cursor == null)
    {
      Logger.warn("GroupCalendarManager: getCalendarEventId(): Event not found for appointment with uri: " + eventUri);
      eventState = null;
    }
    else
    {
      long eventId;
      boolean deleted;
      // moveToFirst fails on an empty cursor; eventId -1 then matches no instance, so exists ends
      // up false.
      if (cursor.moveToFirst())
      {
        if (cursor.getCount() > 1) {
          Logger.warn("GroupCalendarManager: More than one event found for uri: " + eventUri + " - using first occurence");
        }
        eventId = cursor.getLong(EventColumns.ID.ordinal());
        // A non-zero deleted flag means the provider has marked the row deleted.
        deleted = cursor.getInt(EventColumns.DELETED.ordinal()) != 0;
      }
      else
      {
        Logger.warn("GroupCalendarManager: getCalendarEventId(): Event not found for appointment with uri: " + eventUri);
        eventId = -1L;
        deleted = false;
      }
      // an event is only shown in the calendar if it has instances
      Uri.Builder builder = Uri.parse(CalendarContract.Instances.CONTENT_URI.toString()).buildUpon();
      // The instances URI needs begin and end bounds appended as path segments; the full long
      // range covers every instance of the event.
      ContentUris.appendId(builder, Long.MIN_VALUE);
      ContentUris.appendId(builder, Long.MAX_VALUE);
      Uri instancesUri = builder.build();
      String[] projection = { "_id" };
      String[] selectionArgs = { String.valueOf(eventId) };
      Cursor instancesCursor = resolver.query(instancesUri, projection, "event_id = ?", selectionArgs, null);
      boolean exists = (instancesCursor != null) && (instancesCursor.getCount() > 0);
      if (instancesCursor != null) {
        instancesCursor.close();
      }
      eventState = new EventState(eventId, deleted, exists);
      cursor.close();
    }
    boolean updated;
    // Only this branch writes; a null state, a deleted row or an event without instances goes to
    // the else branch.
    if ((eventState != null) && (!eventState.deleted) && (eventState.exists))
    {
      long eventId = eventState.eventId;
      GroupCalendar groupCalendar = getOrCreateCalendar(appointment.groupUri);
      if (groupCalendar == null)
      {
        Logger.info("GroupCalendarManager: Failed to update event for group uri=" + appointment.groupUri);
        updated = false;
      }
      else
      {
        CalendarEvent calendarEvent = appointment.group;
        ContentValues values = buildEventValues(appointment.group, groupCalendar.id);
        updated = false;
        // Holding the resolver's lock stops this update-then-insert pair from interleaving with
        // other blocks in this class that lock the same resolver.
        synchronized (resolver)
        {
          try
          {
            // Updates the single row addressed by its id. A count of 0 means that row was not
            // changed, so the same values are inserted as a new event instead.
            int count = resolver.update(ContentUris.withAppendedId(buildEventsUri(account.name, account.type), eventId), values, null, null);
            if (count > 0) {
              updated = true;
            } else {
              updated = false;
            }
            if (!updated)
            {
              if (resolver.insert(buildEventsUri(account.name, account.type), values) != null) {
                updated = true;
              } else {
                updated = false;
              }
            }
          }
          catch (NullPointerException e)
          {
            Logger.warn("GroupCalendarManager: editGroupCalendarEvent: NullPointerExeception for appointment with uri=" + appointment.group.uri + " [" + e.getMessage() + "]");
          }
        }
        boolean reminderUpdated = true;
        // With reminderMinutes of -1 or less, any existing reminder is removed. Neither reminder
        // result changes the returned value; each only affects the log line.
        if (appointment.group.reminderMinutes > -1L) {
          reminderUpdated = editReminder(new EventReminder(eventId, appointment.group.reminderMinutes));
        } else {
          removeReminder(eventId);
        }
        Logger.info("GroupCalendarManager: " + (updated && reminderUpdated ? "Successfully updated " : "Failed to update ") + "event for appointment with uri=" + calendarEvent.uri);
      }
    }
    else
    {
      Logger.warn("GroupCalendarManager: prvEditGroupCalendarEvent: event exists but has been deleted from the android calendar. Skipping update.");
      // Skipping still reports true, and this includes the case where no event was found at all.
      updated = true;
    }
    return updated;
  }
  
  /**
   * Updates every reminder row of the event to the new minutes and method, and inserts one when
   * none matched. Returns true when the update changed a row or the fallback insert returned a
   * URI; a NullPointerException leaves it false.
   */
  private boolean editReminder(EventReminder reminder)
  {
    boolean inserted = true;
    ContentValues values = buildReminderValues(reminder);
    String[] selectionArgs = { String.valueOf(reminder.eventId) };
    boolean updated;
    synchronized (resolver)
    {
      updated = false;
      try
      {
        int count = resolver.update(CalendarContract.Reminders.CONTENT_URI, values, "event_id = ?", selectionArgs);
        if (count > 0) {
          updated = true;
        } else {
          updated = false;
        }
        if (!updated)
        {
          if (resolver.insert(CalendarContract.Reminders.CONTENT_URI, values) == null) {
            inserted = false;
          }
        }
        else
        {
          inserted = updated;
        }
        updated = inserted;
      }
      catch (NullPointerException e)
      {
        Logger.warn("GroupCalendarManager: EditGroupCalendarEventReminder: NullPointerExeception for when trying to edit event reminder with id=" + reminder.eventId + " [" + e.getMessage() + "]");
      }
    }
    Logger.info("GroupCalendarManager: " + (updated ? "Successfully updated " : "Failed to update ") + "eventReminder for appointment with eventId = " + reminder.eventId);
    return updated;
  }
  
  /**
   * Maps an event to Events columns for calendarId. Start and end are seconds, which are converted
   * to milliseconds in the event's time zone; all-day events move to midnight UTC of the same
   * date. A recurrence with a frequency becomes an RRULE with a duration; otherwise the fixed
   * dtend and original_sync_id are written.
   */
  private static ContentValues buildEventValues(CalendarEvent calendarEvent, long calendarId)
  {
    String timeZone = calendarEvent.timeZone.toString();
    Time startTime = new Time(timeZone);
    Time endTime = new Time(timeZone);
    // Time.set fills the date fields as seen in the event's zone, so the all-day branch below
    // keeps that local date.
    startTime.set(calendarEvent.start * 1000L);
    endTime.set(calendarEvent.end * 1000L);
    long start;
    long end;
    if (calendarEvent.allDayEvent)
    {
      // all-day events are stored at midnight UTC
      timeZone = "UTC";
      startTime.hour = 0;
      startTime.minute = 0;
      startTime.second = 0;
      startTime.timezone = "UTC";
      // normalize(true) recomputes the fields and returns the milliseconds for midnight of that
      // date in UTC, ignoring daylight saving.
      start = startTime.normalize(true);
      endTime.hour = 0;
      endTime.minute = 0;
      endTime.second = 0;
      endTime.timezone = "UTC";
      end = endTime.normalize(true);
    }
    else
    {
      // toMillis(true) likewise ignores the daylight-saving flag when converting.
      start = startTime.toMillis(true);
      end = endTime.toMillis(true);
    }
    ContentValues values = new ContentValues();
    values.put("calendar_id", Long.valueOf(calendarId));
    values.put("_sync_id", calendarEvent.uri);
    values.put("title", calendarEvent.subject);
    values.put("description", calendarEvent.notes);
    values.put("dtstart", Long.valueOf(start));
    // For all-day events timeZone was replaced with UTC above, matching the midnight UTC times.
    values.put("eventTimezone", timeZone);
    values.put("eventLocation", calendarEvent.location);
    values.put("allDay", Boolean.valueOf(calendarEvent.allDayEvent));
    String availability = calendarEvent.availability.toString();
    Availability invalid = Availability.Invalid;
    // Availability is Free only when the text equals free, ignoring case; every other value is
    // stored as Busy.
    values.put("availability", Integer.valueOf((availability.equalsIgnoreCase("free") ? Availability.Free : Availability.Busy).value));
    // Private maps to 2 and every other access level maps to 3.
    values.put("accessLevel", Integer.valueOf(calendarEvent.accessLevel == CalendarEvent.AccessLevel.Private ? 2 : 3));
    JSONObject recurrence = calendarEvent.recurrence;
    String recurrenceTimeZone = calendarEvent.timeZone.toString();
    String rrule;
    // Without a frequency key the recurrence is ignored, and the event is written as a single
    // occurrence.
    if ((recurrence != null) && (recurrence.has("frequency")))
    {
      StringBuilder builder = new StringBuilder();
      String frequency = optString(recurrence, "frequency");
      String freq;
      int intervalFactor;
      // monthly-relative becomes a plain monthly rule whose day is set by BYDAY below.
      if (frequency.equals("monthly-relative"))
      {
        freq = "FREQ=MONTHLY";
        intervalFactor = 1;
      }
      else if (frequency.equals("yearly-relative"))
      {
        // yearly-relative is expressed as a monthly rule with a twelvefold interval
        freq = "FREQ=MONTHLY";
        intervalFactor = 12;
      }
      else
      {
        // Any other frequency is upper-cased as it stands, so weekly gives FREQ=WEEKLY.
        freq = "FREQ=" + frequency.toUpperCase(Locale.US);
        intervalFactor = 1;
      }
      builder.append(freq);
      Integer weekInMonth = optInteger(recurrence, "weekInMonth");
      if ((weekInMonth != null) && (weekInMonth.intValue() == 5)) {
        // the fifth week stands for the last week of the month
        weekInMonth = -1;
      }
      Integer dayInWeek = optInteger(recurrence, "dayInWeek");
      if (dayInWeek != null)
      {
        // BYDAY takes the optional week number as a prefix, so weekInMonth 2 with dayInWeek 4
        // gives BYDAY=2TU.
        builder.append(";WKST=SU;BYDAY=");
        if (weekInMonth != null) {
          builder.append(weekInMonth);
        }
        builder.append(Weekday.toByDayString(dayInWeek.intValue()));
      }
      Integer monthInYear = optInteger(recurrence, "monthInYear");
      if (monthInYear != null) {
        builder.append(";BYMONTH=").append(monthInYear);
      }
      Integer dayInMonth = optInteger(recurrence, "dayInMonth");
      if (dayInMonth != null) {
        builder.append(";BYMONTHDAY=").append(dayInMonth);
      }
      Integer interval = optInteger(recurrence, "interval");
      if (interval != null) {
        // The stored interval is multiplied by intervalFactor, so yearly-relative with interval 1
        // gives INTERVAL=12.
        builder.append(";INTERVAL=").append(intervalFactor * interval.intValue());
      }
      Long until = optLong(recurrence, "until");
      Integer numOccurrences = optInteger(recurrence, "numOccurrences");
      // UNTIL takes priority over COUNT when both are present. until is in seconds in the event's
      // zone and is written in UTC form.
      if (until != null) {
        builder.append(";UNTIL=").append(formatUtcTime(until.longValue(), recurrenceTimeZone));
      } else if (numOccurrences != null) {
        builder.append(";COUNT=").append(numOccurrences);
      }
      // Example: frequency yearly-relative, weekInMonth 5, dayInWeek 2, monthInYear 3, interval 1
      // and numOccurrences 4 yield FREQ=MONTHLY;WKST=SU;BYDAY=-1MO;BYMONTH=3;INTERVAL=12;COUNT=4.
      rrule = builder.toString();
    }
    else
    {
      rrule = null;
    }
    if (rrule == null)
    {
      // A single event stores an explicit end and no duration.
      values.put("duration", (String)null);
      values.put("dtend", Long.valueOf(end));
      values.put("original_sync_id", calendarEvent.originalUri);
    }
    else
    {
      long eventStart = calendarEvent.start;
      // Recurring events store a duration in seconds instead of dtend, so start 1000 and end 4600
      // give PT3600S.
      values.put("duration", "PT" + (calendarEvent.end - eventStart) + "S");
      values.put("rrule", rrule);
      // Exception dates are added only when the recurrence has an exception list that parses.
      String exdates = buildExdates(calendarEvent.recurrence, calendarEvent.timeZone.toString());
      if (exdates != null) {
        values.put("exdate", exdates);
      }
    }
    return values;
  }
  
  /**
   * Builds the reminder row for the event; the method comes from EventReminder, whose constructor
   * always sets 1.
   */
  private static ContentValues buildReminderValues(EventReminder reminder)
  {
    ContentValues values = new ContentValues();
    values.put("minutes", Long.valueOf(reminder.minutes));
    values.put("event_id", Long.valueOf(reminder.eventId));
    values.put("method", Integer.valueOf(reminder.method));
    return values;
  }
  
  /**
   * Each opt helper returns null instead of throwing when the key is missing or the value has the
   * wrong type, so callers can test for an absent recurrence field with a null check.
   */
  private static String optString(JSONObject object, String key)
  {
    String value = null;
    try
    {
      value = object.getString(key);
    }
    catch (JSONException e) {}
    return value;
  }
  
  private static Integer optInteger(JSONObject object, String key)
  {
    Integer value = null;
    try
    {
      value = object.getInt(key);
    }
    catch (JSONException e) {}
    return value;
  }
  
  private static Long optLong(JSONObject object, String key)
  {
    Long value = null;
    try
    {
      value = object.getLong(key);
    }
    catch (JSONException e) {}
    return value;
  }
  
  private static JSONArray optJSONArray(JSONObject object, String key)
  {
    JSONArray value = null;
    try
    {
      value = object.getJSONArray(key);
    }
    catch (JSONException e) {}
    return value;
  }
  
  /** Formats seconds given in the given time zone as a UTC date-time. */
  private static String formatUtcTime(long seconds, String timeZone)
  {
    // Shifts the instant by the zone's offset at that instant before formatting it in UTC.
    // Example: for a zone one hour ahead of UTC, seconds 3600 give 3600000 minus 3600000 = 0 ms,
    // formatted as 19700101T000000Z.
    return DATE_FORMAT.format(new Date(1000L * seconds - TimeZone.getTimeZone(timeZone).getOffset(1000L * seconds)));
  }
  
  /**
   * Joins the recurrence's exception times, each given in seconds, as comma-separated UTC
   * date-times. Returns null when there is no exception key or when any entry fails to read as a
   * long.
   */
  private static String buildExdates(JSONObject recurrence, String timeZone)
  {
    String exdates = null;
    if ((recurrence != null) && (recurrence.has("exception")))
    {
      StringBuilder builder = new StringBuilder();
      JSONArray exceptions = optJSONArray(recurrence, "exception");
      try
      {
        for (int i = 0; i < exceptions.length(); i++)
        {
          long exception = exceptions.getLong(i);
          if (i > 0) {
            builder.append(",");
          }
          builder.append(formatUtcTime(exception, timeZone));
        }
      }
      catch (JSONException e)
      {
        Logger.warn("GroupCalendarManager: Unable to read exceptions for recurrence rule: " + e.getMessage() + " [exceptions: " + exceptions.toString() + "]");
        return exdates;
      }
      exdates = builder.toString();
    }
    return exdates;
  }
  
  private static Uri buildEventsUri(String accountName, String accountType)
  {
    // Builds the events URI with the same sync-adapter and account query parameters as
    // buildCalendarsUri, so inserts, updates and deletes act as this account's sync adapter.
    return Uri.parse(CalendarContract.Events.CONTENT_URI.toString()).buildUpon().appendQueryParameter("caller_is_syncadapter", "true").appendQueryParameter("account_name", accountName).appendQueryParameter("account_type", accountType).build();
  }
  
  private Cursor queryEventByUri(String eventUri)
  {
    // Matches on the column named by CalendarColumns.URI, which is the same _sync_id column as
    // EventColumns.URI. It reads the columns in EventColumns order, so ordinals index the cursor.
    return resolver.query(buildEventsUri(account.name, account.type), GroupCalendarManager.EventColumns.PROJECTION, CalendarColumns.URI.columnName + " = ?", new String[] { eventUri }, null);
  }
  
  /**
   * Deletes all reminder rows of the event, and returns true only when at least one was removed.
   */
  private boolean removeReminder(long eventId)
  {
    boolean removed = true;
    String[] selectionArgs = { String.valueOf(eventId) };
    try
    {
      if (resolver.delete(CalendarContract.Reminders.CONTENT_URI, "event_id = ?", selectionArgs) <= 0) {
        removed = false;
      }
    }
    catch (IllegalArgumentException e)
    {
      Logger.error(e, "GroupCalendarManager: removeCalendarEventReminder: IllegalArgumentException when trying to remove calendar event reminder for event with id=%s", new Object[] { Long.valueOf(eventId) });
      removed = false;
    }
    return removed;
  }
  
  /**
   * Holds the result of the event lookup in editCalendarEvent: the row id, which is -1 when no row
   * was found, the row's deleted flag, and whether any instance exists.
   */
  public final class EventState
  {
    public long eventId;
    public boolean deleted;
    public boolean exists;
    
    public EventState(long eventId, boolean deleted, boolean exists)
    {
      this.eventId = eventId;
      this.deleted = deleted;
      this.exists = exists;
    }
  }
  
  /**
   * Describes a calendar row matched by uri, which is its _sync_id; id is the provider row id that
   * events reference through calendar_id.
   */
  public final class GroupCalendar
  {
    public long id;
    public String name;
    public String displayName;
    public String uri;
    
    public GroupCalendar() {}
    
    public GroupCalendar(long id, String name, String displayName, String uri)
    {
      this.id = id;
      this.name = name;
      this.displayName = displayName;
      this.uri = uri;
    }
  }
  
  /**
   * Describes the reminder to write for an event; minutes is how long before the event it fires,
   * and method is always 1.
   */
  public final class EventReminder
  {
    public final long eventId;
    public final long minutes;
    public final int method;
    
    public EventReminder(long eventId, long minutes)
    {
      this.eventId = eventId;
      this.minutes = minutes;
      method = 1;
    }
  }
  
  /**
   * Lists the values written to the availability column; Busy is used for everything that is not
   * Free.
   */
  private static enum Availability
  {
    Busy(0),
    Free(1),
    Invalid(-1);
    
    private final int value;
    
    private Availability(int value)
    {
      this.value = value;
    }
  }
  
  /** Days of the week as bit flags. */
  private static enum Weekday
  {
    SUNDAY(1),
    MONDAY(2),
    TUESDAY(4),
    WEDNESDAY(8),
    THURSDAY(16),
    FRIDAY(32),
    SATURDAY(64);
    
    private final int value;
    
    private Weekday(int value)
    {
      this.value = value;
    }
    
    /**
     * Writes each set bit as a two-letter day, Sunday first, then drops the trailing comma.
     * Example: days 5 has the SUNDAY and TUESDAY bits, giving SU,TU, which is trimmed to SU,TU; 0
     * gives an empty string.
     */
    public static final String toByDayString(int days)
    {
      StringBuilder builder = new StringBuilder();
      if ((SUNDAY.value & days) != 0) {
        builder.append("SU,");
      }
      if ((MONDAY.value & days) != 0) {
        builder.append("MO,");
      }
      if ((TUESDAY.value & days) != 0) {
        builder.append("TU,");
      }
      if ((WEDNESDAY.value & days) != 0) {
        builder.append("WE,");
      }
      if ((THURSDAY.value & days) != 0) {
        builder.append("TH,");
      }
      if ((FRIDAY.value & days) != 0) {
        builder.append("FR,");
      }
      if ((SATURDAY.value & days) != 0) {
        builder.append("SA,");
      }
      int length = builder.length();
      String result;
      if (length > 0)
      {
        length--;
        result = builder.deleteCharAt(length).toString();
      }
      else
      {
        result = "";
      }
      return result;
    }
  }
  
  public static enum ReminderColumns
  {
    ID("_id"),
    EVENT_ID("event_id"),
    MINUTES("minutes"),
    METHOD("method");
    
    /**
     * PROJECTION follows declaration order, so each constant's ordinal is its cursor column index.
     */
    public static final String[] PROJECTION = { ID.columnName, EVENT_ID.columnName, MINUTES.columnName, METHOD.columnName };
    public final String columnName;
    
    private ReminderColumns(String columnName)
    {
      this.columnName = columnName;
    }
  }
  
  public static enum EventColumns
  {
    ID("_id"),
    CALENDAR_ID("calendar_id"),
    URI("_sync_id"),
    TITLE("title"),
    DESCRIPTION("description"),
    DTSTART("dtstart"),
    DTEND("dtend"),
    TIMEZONE("eventTimezone"),
    LOCATION("eventLocation"),
    ALL_DAY("allDay"),
    AVAILABILITY("availability"),
    /**
     * Read by editCalendarEvent to skip events marked deleted.
     */
    DELETED("deleted");
    
    /**
     * PROJECTION follows declaration order, so EventColumns ordinals such as ID and DELETED index
     * the cursor from queryEventByUri.
     */
    public static final String[] PROJECTION = { ID.columnName, CALENDAR_ID.columnName, URI.columnName, TITLE.columnName, DESCRIPTION.columnName, DTSTART.columnName, DTEND.columnName, TIMEZONE.columnName, LOCATION.columnName, ALL_DAY.columnName, AVAILABILITY.columnName, DELETED.columnName };
    public final String columnName;
    
    private EventColumns(String columnName)
    {
      this.columnName = columnName;
    }
  }
  
  public static enum CalendarColumns
  {
    ID("_id"),
    URI("_sync_id"),
    NAME("name"),
    DISPLAY_NAME("calendar_displayName"),
    ACCOUNT_TYPE("account_type"),
    ACCOUNT_NAME("account_name"),
    OWNER_ACCOUNT("ownerAccount");
    
    /**
     * PROJECTION follows declaration order, so findCalendar can read ID, NAME, DISPLAY_NAME and
     * URI by their ordinals.
     */
    public static final String[] PROJECTION = { ID.columnName, URI.columnName, NAME.columnName, DISPLAY_NAME.columnName, ACCOUNT_TYPE.columnName, ACCOUNT_NAME.columnName, OWNER_ACCOUNT.columnName };
    public final String columnName;
    
    private CalendarColumns(String columnName)
    {
      this.columnName = columnName;
    }
  }
}
