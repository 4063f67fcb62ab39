/*
 * Keeps an observable map from e-mail address to the pins and regId a PykEnhancer lookup returned,
 * backed by a JSON file in the app's files directory, and fills it by looking up queued e-mails in
 * batches. Callers queue e-mails with requestEnhancements, which marks each one as pending in the
 * snapshot. When the 14-day interval has passed, or upload is called, fetchNextBatch hands a batch
 * to a FetchTask on the background executor. The task posts its results to mainDispatcher, which
 * merges and saves them, publishes completed/queued progress and starts the next batch until the
 * queue is empty. The file is read lazily by the first getCache call, and no batch starts until
 * that read has been merged in and a local pin is known. Each finished batch stores the upload
 * time and sets an alarm for the next pull.
 */
package com.norvanor.phone;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.garrobex.bbid.Log2;
import com.garrobex.bbid.PykEnhancer;
import com.crashlytics.android.Crashlytics;
import com.norvanor.Alaskaki;
import com.norvanor.BadgeCounts;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.util.ObjectUtil;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.StreamUtils;
import com.norvanor.util.TaskExecutor;
import com.norvanor.util.TriState;
import com.google.common.base.Optional;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class IcebergCache {
    /**
     * Both the due check and the alarm delay use this interval, so an update becomes due once 14
     * days have passed since the stored last_iceberg_upload time.
     */
    private static long cacheMaxAge = TimeUnit.DAYS.toMillis(14);
    private final BadgeCounts userAccount;
    private final Context context;
    private String environment;
    private final Executor executor;
    private final TaskExecutor mainDispatcher;
    /**
     * Set when a batch is handed to a FetchTask and cleared, together with currentFetch, only when
     * that task's results are posted back; while it is set, fetchNextBatch starts nothing.
     */
    private boolean lookupRunning;
    /**
     * Absent until the first getCache call, which fills it with an empty snapshot and starts the
     * file read.
     */
    private Optional<ObservableValue<EnhancementSnapshot>> cacheHolder;
    /**
     * Becomes true once the file contents have been merged in; until then fetchNextBatch returns
     * at once.
     */
    private boolean cacheLoaded;
    /**
     * E-mails waiting for lookup, taken from the front by fetchNextBatch.
     */
    private final List<String> pendingEmails;
    private boolean fetchStarted;
    /**
     * queuedCount and completedCount feed the progress value. Both are set to 1 when the queue
     * empties, so a finished run reads 1/1.
     */
    private int queuedCount;
    private int completedCount;
    private final ObservableValue<Fraction> progress;
    /**
     * Size of the next batch: 25 when the last take emptied the queue, 50 while e-mails remained.
     */
    private int batchSize;
    /**
     * The pin that requestClient was built for; an empty string means there is no client, and
     * fetchNextBatch stops at its pin check.
     */
    private String pin;
    private PykEnhancer requestClient;
    private FetchTask currentFetch;
    private final ObservableMonitor updateTask;

    public IcebergCache(Context context, BadgeCounts userAccount, Executor executor, TaskExecutor mainDispatcher) {
        super();
        this.cacheHolder = Optional.absent();
        this.pendingEmails = new ArrayList<String>();
        this.fetchStarted = false;
        this.batchSize = 25;
        this.pin = "";
        this.requestClient = null;
        // Started once, by fetchNextBatch. Its evaluate compares the local pin from the data model
        // with the stored one. On a change it builds a new client for the new pin, or drops the
        // client when the pin is empty, and then tries the next batch if an update is due.
        this.updateTask = new ObservableMonitor((byte) 0) {
            @Override
            protected final void evaluate() throws ObservableException {
                BadgeCounts badgeCounts = IcebergCache.this.userAccount;
                String s = Alaskaki.getDataModel().getLocalPin();
                if (!ObjectUtil.equal(IcebergCache.this.pin, s)) {
                    if (!s.isEmpty()) {
                        Log2.debug("Requesting fetch");
                        IcebergCache.this.requestClient = new PykEnhancer(IcebergCache.this.context, IcebergCache.resolveEnvironment(IcebergCache.this), s);
                        IcebergCache.this.pin = s;
                    }
                    else {
                        IcebergCache.this.requestClient = null;
                        IcebergCache.this.pin = "";
                    }
                    if (IcebergCache.this.isUpdateDue()) {
                        Log2.debug("Requesting fetch from 1");
                        IcebergCache.this.fetchNextBatch();
                    }
                }
            }
        };
        this.environment = null;
        // queuedCount starts at 1 and completedCount at 0, while progress reads 0/0 until the
        // first publishProgress.
        this.queuedCount = 1;
        this.completedCount = 0;
        this.progress = new ObservableValue<Fraction>(new Fraction(0, 0));
        this.executor = executor;
        this.context = context;
        this.userAccount = userAccount;
        this.mainDispatcher = mainDispatcher;
        // This check runs after every field is assigned, because isUpdateDue reads preferences
        // through context and resetCache uses executor and mainDispatcher. An overdue update
        // starts from an empty snapshot, which is saved to disk and set as the cache value.
        if (this.isUpdateDue()) {
            this.resetCache();
        }
    }

    /**
     * Returns the observable cache at once and creates it on the first call. Its value stays an
     * empty snapshot until the background read posts back.
     */
    private ObservableValue<EnhancementSnapshot> getCache() {
        if (!this.cacheHolder.isPresent()) {
            final File cacheFile = new File(this.context.getFilesDir().getAbsolutePath() + File.separator + "iceberg.json");
            this.cacheHolder = Optional.of(new ObservableValue<EnhancementSnapshot>(new EnhancementSnapshot()));
            this.executor.execute(new Runnable() {
                @Override
                public final void run() {
                    // The file is parsed on the executor; a read error keeps the entries parsed
                    // before it.
                    final EnhancementSnapshot snapshot = new EnhancementSnapshot(cacheFile);
                    IcebergCache.this.mainDispatcher.post(new Runnable() {
                        @Override
                        public final void run() {
                            // E-mails queued before the read finished that the file already
                            // resolves to pins (YES) are removed from the queue, and queuedCount
                            // drops by their number, floored at 0. Example: queuedCount 5 with 2
                            // such e-mails leaves 3.
                            IcebergCache.this.cacheLoaded = true;
                            final Iterator<String> iterator = IcebergCache.this.pendingEmails.iterator();
                            int removedCount = 0;
                            while (iterator.hasNext()) {
                                if (snapshot.getStatus(iterator.next()) == TriState.YES) {
                                    iterator.remove();
                                    ++removedCount;
                                }
                            }
                            IcebergCache.this.queuedCount = Math.max(0, IcebergCache.this.queuedCount - removedCount);
                            final ObservableValue<EnhancementSnapshot> cacheValue = IcebergCache.this.cacheHolder.get();
                            // Loaded entries plus the still queued e-mails, which are marked as pending.
                            final Map<String, ContactEnhancement> merged = new HashMap<String, ContactEnhancement>();
                            merged.putAll(snapshot.entries);
                            for (final String email : IcebergCache.this.pendingEmails) {
                                if (!snapshot.entries.containsKey(email)) {
                                    merged.put(email, null);
                                }
                            }
                            // This replaces the whole value, so anything set on the cache before
                            // the read finished gives way to the file contents plus the pending
                            // e-mails.
                            cacheValue.setValue(new EnhancementSnapshot(merged));
                            if (IcebergCache.this.isUpdateDue()) {
                                Log2.debug("Requesting fetch from 2");
                                IcebergCache.this.fetchNextBatch();
                            }
                            IcebergCache.this.publishProgress(IcebergCache.this.completedCount, IcebergCache.this.queuedCount);
                        }
                    });
                }
            });
        }
        return this.cacheHolder.get();
    }

    /**
     * The update is due when the stored last_iceberg_upload time plus cacheMaxAge is not later
     * than now. With no stored time the default is 0, so the first run is due; scheduleNextPull
     * writes this time after each batch.
     */
    private boolean isUpdateDue() {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        final boolean due = defaultSharedPreferences.getLong("last_iceberg_upload", 0L) + IcebergCache.cacheMaxAge <= System.currentTimeMillis();
        Log2.info("ICE: do update: " + due);
        return due;
    }

    /**
     * The value is set at once, while the matching empty file write runs on the executor.
     */
    public final void resetCache() {
        final EnhancementSnapshot enhancementSnapshot = new EnhancementSnapshot();
        this.saveToDisk(enhancementSnapshot);
        this.getCache().setValue(enhancementSnapshot);
    }

    /**
     * The snapshot is empty until the file read has been merged in.
     */
    public final EnhancementSnapshot getEnhancements() throws ObservableException {
        return this.getCache().get();
    }

    private void publishProgress(final int completed, final int queued) {
        this.progress.setValue(new Fraction(completed, queued));
    }

    /**
     * Each early return leaves the queue as it is. The checks run in order: file loaded, then no
     * lookup running and a non-empty queue, then a pin present, then no task in flight. It is
     * called from the load handler, requestEnhancements, upload, the pin monitor and each finished
     * FetchTask.
     */
    private void fetchNextBatch() {
        // Starts the file read if it has not begun, so a very first call returns below and the
        // load handler calls again later.
        this.getCache();
        if (!this.cacheLoaded) {
            return;
        }
        if (this.lookupRunning || this.pendingEmails.isEmpty()) {
            Log2.debug("Lookup running " + this.lookupRunning + "- queue size is " + this.pendingEmails.size() + " - Done, exiting from 1st check");
            return;
        }
        // The pin monitor starts here, once, and only when there is something to fetch.
        if (!this.fetchStarted) {
            this.fetchStarted = true;
            this.updateTask.start();
        }
        if (TextUtils.isEmpty(this.pin)) {
            Log2.debug("Pin is not ready, exiting from 2nd check");
            return;
        }
        if (this.currentFetch != null) {
            Log2.debug("Uploading already running exit. - Done, exiting from 3rd check");
            return;
        }
        this.lookupRunning = true;
        final ArrayList<String> list = new ArrayList<String>();
        // E-mails are taken from the front of the queue up to batchSize, so they keep the order in
        // which they were queued.
        while (list.size() < this.batchSize && !this.pendingEmails.isEmpty()) {
            final Iterator<String> iterator = this.pendingEmails.iterator();
            final String s = iterator.next();
            iterator.remove();
            list.add(s);
        }
        Log2.debug("Iceberg results: About to do next batch of fetches. Queue size = " + this.pendingEmails.size() + ", batch size = " + list.size());
        // Example: with 120 queued and batchSize 25, this batch takes 25 and leaves 95, so the
        // next size is 50. That batch leaves 45, and the last batch of 45 empties the queue and
        // sets the size back to 25.
        if (this.pendingEmails.isEmpty()) {
            this.batchSize = 25;
        }
        else {
            this.batchSize = 50;
        }
        // currentFetch is assigned before the task can run. The task keeps the requestClient of
        // this moment, even if the pin changes later.
        this.executor.execute(this.currentFetch = new FetchTask(list, this.requestClient, this.mainDispatcher));
    }

    /**
     * Starts uploading the queued lookups, batch by batch.
     */
    public final void upload() {
        // Unlike the other callers, this path does not check isUpdateDue.
        this.fetchNextBatch();
    }

    /**
     * Only e-mails with status NO, meaning absent from the snapshot, are queued; YES and MAYBE
     * e-mails are skipped. The status comes from the snapshot taken before the loop, so an e-mail
     * listed twice in one call is queued twice. Before the file read finishes that snapshot is
     * empty, so every e-mail is queued, and the load handler later removes those the file already
     * resolves.
     */
    public final void requestEnhancements(final List<String> emails) {
        final EnhancementSnapshot enhancements = this.getEnhancements();
        try {
            final HashMap<String, ContactEnhancement> queued = new HashMap<String, ContactEnhancement>();
            for (final String email : emails) {
                if (enhancements.getStatus(email) != TriState.NO) {
                    continue;
                }
                this.pendingEmails.add(email);
                ++this.queuedCount;
                queued.put(email, null);
            }
            // The null values mark the queued e-mails as pending (MAYBE), also when no update is
            // due, so a later call does not queue them again.
            this.getCache().setValue(enhancements.merge(queued));
            // When no update is due, the e-mails wait in the queue for a later trigger, such as
            // upload or a finished batch.
            if (this.isUpdateDue()) {
                Log2.debug("Requesting fetch from 3");
                this.fetchNextBatch();
                this.publishProgress(this.completedCount, this.queuedCount);
            }
        }
        catch (OutOfMemoryError outOfMemoryError) {
            // On OutOfMemoryError the error is logged and reported to Crashlytics, and the
            // caller's list is cleared; e-mails already queued stay in the queue.
            Log2.error(outOfMemoryError, "oom in pyk fetch", new Object[0]);
            Crashlytics.logException(new OutOfMemoryError("oom in pyk fetch, lookupData size:" + emails.size() + "mQueue side" + this.pendingEmails.size()));
            emails.clear();
        }
    }

    /**
     * The write runs on the executor while it holds this cache's monitor, so two saveToDisk writes
     * do not interleave on the file. The snapshot passed in is written, not whatever value the
     * cache holds later.
     */
    private void saveToDisk(final EnhancementSnapshot enhancementSnapshot) {
        final File cacheFile = new File(this.context.getFilesDir().getAbsolutePath() + File.separator + "iceberg.json");
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                final IcebergCache lock = IcebergCache.this;
                synchronized (lock) {
                    writeCacheFile(cacheFile, enhancementSnapshot);
                }
            }
        });
    }

    // Maps each source e-mail of the lookup response to its pins and regId.
    static Map parseEnhancements(final String json) throws JSONException {
        final HashMap<String, ContactEnhancement> enhancements = new HashMap<String, ContactEnhancement>();
        final JSONArray jsonArray = new JSONArray(json);
        final int length = jsonArray.length();
        int i = 0;
        int regIdCount = 0;
        int pinCount = 0;
        while (i < length) {
            final JSONObject contact = jsonArray.optJSONObject(i);
            if (contact != null) {
                final JSONArray attributes = contact.optJSONArray("attributes");
                // Each contact's attributes are walked, and the key e-mail is the value of the
                // attribute's first source. The entry is created before the kind is checked, so an
                // e-mail whose attributes are all of other kinds still maps to a blank
                // enhancement.
                for (int attributeCount = attributes.length(), j = 0; j < attributeCount; ++j) {
                    final JSONObject attribute = attributes.optJSONObject(j);
                    if (attribute != null) {
                        final String email = attribute.optJSONArray("sources").getJSONObject(0).optString("value");
                        ContactEnhancement contactEnhancement = enhancements.get(email);
                        if (contactEnhancement == null) {
                            contactEnhancement = new ContactEnhancement();
                            enhancements.put(email, contactEnhancement);
                        }
                        // Example: kind instant_messaging, subkind bbm_pin, value AB12 adds ab12
                        // to that e-mail's pins unless it is already there. Subkind regId replaces
                        // regId instead, so the last one seen wins.
                        if (attribute.optString("kind").equals("instant_messaging") && attribute.optString("subkind").equals("bbm_pin")) {
                            final String pin = attribute.optString("value").toLowerCase(Locale.US);
                            if (contactEnhancement.pins == null) {
                                contactEnhancement.pins = new ArrayList<String>();
                            }
                            if (!contactEnhancement.pins.contains(pin)) {
                                contactEnhancement.pins.add(pin);
                            }
                            ++pinCount;
                        }
                        else {
                            if (!attribute.optString("kind").equals("instant_messaging") || !attribute.optString("subkind").equals("regId")) {
                                continue;
                            }
                            contactEnhancement.regId = attribute.optString("value");
                            ++regIdCount;
                        }
                    }
                }
            }
            ++i;
        }
        // length counts contact objects, not attributes.
        Log2.info("LCE: Processed %d enhancements and %d pins and %d regId", length, pinCount, regIdCount);
        return enhancements;
    }

    /**
     * When enabled, this stores now as last_iceberg_upload, which makes isUpdateDue false for the
     * next cacheMaxAge, and sets a wake-up alarm cacheMaxAge later that broadcasts to
     * ContactsManagerUpdates. Request code 0 and the same intent make the PendingIntent match
     * across calls, so set replaces an earlier alarm and the cancel in the other branch removes
     * it.
     */
    static void scheduleNextPull(final IcebergCache icebergCache) {
        if (Alaskaki.isPykEnabled()) {
            final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(icebergCache.context).edit();
            edit.putLong("last_iceberg_upload", System.currentTimeMillis());
            edit.apply();
            AlarmManager alarmManager = (AlarmManager)icebergCache.context.getSystemService(Context.ALARM_SERVICE);
            Intent pIntent = new Intent(icebergCache.context, ContactsManagerUpdates.class);
            PendingIntent broadcast = PendingIntent.getBroadcast(icebergCache.context, 0, pIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            long nextPullTime = System.currentTimeMillis() + IcebergCache.cacheMaxAge;
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextPullTime, broadcast);
            Log2.info("LCE: Scheduled next pyk pull at " + nextPullTime + " date = " + new Date(nextPullTime));
        }
        else {
            AlarmManager alarmManager = (AlarmManager)icebergCache.context.getSystemService(Context.ALARM_SERVICE);
            Intent pIntent = new Intent(icebergCache.context, ContactsManagerUpdates.class);
            alarmManager.cancel(PendingIntent.getBroadcast(icebergCache.context, 0, pIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            Log2.info("LCE: Canceled scheduled pyk pull");
        }
    }

    /**
     * Sets environment to production the first time it is null, then returns it.
     */
    private static String resolveEnvironment(final IcebergCache cache) {
        final IcebergCache icebergCache = cache;
        if (icebergCache.environment == null) {
            icebergCache.environment = "production";
        }
        return icebergCache.environment;
    }

    /**
     * Writes only e-mails whose status is not MAYBE, which for stored keys means those with at
     * least one pin. Pending and pinless entries are left out, so after a reload they read as NO
     * and can be queued again. The file is an array of objects with email, pins and regId.
     */
    static void writeCacheFile(final File file, final EnhancementSnapshot snapshot) {
        final List<String> knownEmails = snapshot.getKnownEmails();
        Log2.info("LCE: Caching " + knownEmails.size() + " enhancements to disk");
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            final JsonWriter jsonWriter = new JsonWriter(new OutputStreamWriter(bufferedOutputStream, "UTF-8"));
            jsonWriter.beginArray();
            for (final String s : knownEmails) {
                final ContactEnhancement contactEnhancement = snapshot.getEntry(s);
                jsonWriter.beginObject();
                jsonWriter.name("email");
                jsonWriter.value(s);
                jsonWriter.name("pins");
                jsonWriter.beginArray();
                final Iterator<?> pins = contactEnhancement.pins.iterator();
                while (pins.hasNext()) {
                    jsonWriter.value((String)pins.next());
                }
                jsonWriter.endArray();
                jsonWriter.name("regId");
                jsonWriter.value(contactEnhancement.regId);
                jsonWriter.endObject();
            }
            jsonWriter.endArray();
            // Closing the JsonWriter closes the writer and streams beneath it; closeQuietly in
            // finally covers the paths where an exception skipped these closes.
            jsonWriter.close();
            bufferedOutputStream.close();
            fileOutputStream.close();
        }
        catch (IOException ex) {
            // An IOException is only logged, and the file may then end partway through the array.
            Log2.debug("Could not write to pyk cache file.");
        }
        finally {
            StreamUtils.closeQuietly(fileOutputStream);
        }
        Log2.info("LCE: Done caching " + knownEmails.size() + " enhancements to disk");
    }

    /**
     * Wraps a map from e-mail to enhancement, where a key mapped to null stands for a pending
     * lookup. merge builds a new snapshot rather than changing this one.
     */
    public static final class EnhancementSnapshot
    {
        final Map<String, ContactEnhancement> entries;

        public EnhancementSnapshot() {
            super();
            this.entries = new HashMap<String, ContactEnhancement>();
        }

        /**
         * Keeps the given map itself, not a copy.
         */
        EnhancementSnapshot(final Map<String, ContactEnhancement> entries) {
            super();
            this.entries = entries;
        }

        /**
         * Parses the array that writeCacheFile writes. Objects without an email or pins are
         * skipped, and pins are lowercased. A missing or empty regId is logged and left at the
         * empty default. Read and format errors are logged and end the read but keep the entries
         * parsed before them, and a missing file gives an empty snapshot.
         */
        public EnhancementSnapshot(final File file) {
            final HashMap<String, ContactEnhancement> loaded = new HashMap<String, ContactEnhancement>();
            if (file.exists()) {
                FileInputStream fileInputStream = null;
                InputStreamReader inputStreamReader = null;
                JsonReader jsonReader = null;
                try {
                    fileInputStream = new FileInputStream(file);
                    inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
                    jsonReader = new JsonReader(inputStreamReader);
                    jsonReader.beginArray();
                    while (jsonReader.hasNext()) {
                        jsonReader.beginObject();
                        String email = null;
                        List<String> pins = null;
                        String regId = null;
                        while (jsonReader.hasNext()) {
                            final String nextName = jsonReader.nextName();
                            if (nextName.equals("email")) {
                                email = jsonReader.nextString();
                            }
                            else if (nextName.equals("pins")) {
                                pins = new ArrayList<String>();
                                jsonReader.beginArray();
                                while (jsonReader.hasNext()) {
                                    pins.add(jsonReader.nextString().toLowerCase(Locale.US));
                                }
                                jsonReader.endArray();
                            }
                            else if (nextName.equals("regId")) {
                                regId = jsonReader.nextString();
                            }
                        }
                        jsonReader.endObject();
                        if (email == null || pins == null) {
                            continue;
                        }
                        if (TextUtils.isEmpty(regId)) {
                            Log2.warn("Iceberg result (email: %s, pins: %s) has missing regId", email, pins.toString());
                            final ContactEnhancement contactEnhancement = new ContactEnhancement();
                            contactEnhancement.email = email;
                            contactEnhancement.pins = pins;
                            loaded.put(email, contactEnhancement);
                        }
                        else {
                            final ContactEnhancement contactEnhancement = new ContactEnhancement();
                            contactEnhancement.email = email;
                            contactEnhancement.pins = pins;
                            contactEnhancement.regId = regId;
                            loaded.put(email, contactEnhancement);
                        }
                    }
                    jsonReader.endArray();
                    Log2.info("LCE: Loaded " + loaded.size() + " enhancements from disk");
                }
                catch (NullPointerException ex) {
                    Log2.error(ex, "Error empty file stream", new Object[0]);
                }
                catch (IllegalStateException ex) {
                    Log2.error(ex, "Error json reader closed: ", new Object[0]);
                }
                catch (IOException ex) {
                    Log2.error(ex, "Error loading PKY contacts", new Object[0]);
                }
                catch (AssertionError assertionError) {
                    Log2.error(assertionError, "Unknown Error occured", new Object[0]);
                }
                finally {
                    StreamUtils.closeQuietly(fileInputStream);
                    StreamUtils.closeQuietly(inputStreamReader);
                    StreamUtils.closeQuietly(jsonReader);
                }
            }
            else {
                Log2.info("No saved PYK contacts found. Will fetch everything from scratch.");
            }
            this.entries = loaded;
        }

        /**
         * Entries from map win on shared keys, and neither input is changed. Example: if this maps
         * a to pins [x] and map has a→null, the result maps a to null, so a reads MAYBE.
         */
        public final EnhancementSnapshot merge(final Map<String, ContactEnhancement> map) {
            final HashMap<String, ContactEnhancement> merged = new HashMap<String, ContactEnhancement>();
            merged.putAll(this.entries);
            merged.putAll(map);
            return new EnhancementSnapshot(merged);
        }

        /**
         * NO when the e-mail is not a key, and YES when its entry has at least one pin. MAYBE when
         * the key maps to null or to an entry without pins, which covers both pending lookups and
         * lookups that found no single pin.
         */
        public final TriState getStatus(final String s) {
            TriState triState;
            if (this.entries.containsKey(s)) {
                final ContactEnhancement entry = this.getEntry(s);
                if (entry.pins != null && !entry.pins.isEmpty()) {
                    triState = TriState.YES;
                }
                else {
                    triState = TriState.MAYBE;
                }
            }
            else {
                triState = TriState.NO;
            }
            return triState;
        }

        /**
         * Since a key that is present never reads NO, this collects exactly the YES keys.
         */
        public final List<String> getKnownEmails() {
            final ArrayList<String> list = new ArrayList<String>();
            for (final String s : this.entries.keySet()) {
                if (this.getStatus(s) != TriState.MAYBE) {
                    list.add(s);
                }
            }
            return list;
        }

        /**
         * Never returns null: a missing key or a null value yields a new blank entry, which is not
         * stored in the map.
         */
        public final ContactEnhancement getEntry(final String s) {
            ContactEnhancement contactEnhancement = this.entries.get(s);
            if (contactEnhancement == null) {
                contactEnhancement = new ContactEnhancement();
            }
            return contactEnhancement;
        }

        /**
         * hashCode and equals depend only on entries, so two snapshots holding equal maps are
         * equal.
         */
        @Override
        public final int hashCode() {
            int hashCode;
            if (this.entries == null) {
                hashCode = 0;
            }
            else {
                hashCode = this.entries.hashCode();
            }
            return 31 + hashCode;
        }

        @Override
        public final boolean equals(final Object o) {
            boolean equal;
            if (this == o) {
                equal = true;
            }
            else if (o == null) {
                equal = false;
            }
            else {
                equal = false;
                if (this.getClass() == o.getClass()) {
                    final EnhancementSnapshot enhancementSnapshot = (EnhancementSnapshot)o;
                    if (this.entries == null) {
                        equal = false;
                        if (enhancementSnapshot.entries != null) {
                            return equal;
                        }
                    }
                    else {
                        equal = false;
                        if (!this.entries.equals(enhancementSnapshot.entries)) {
                            return equal;
                        }
                    }
                    equal = true;
                }
            }
            return equal;
        }
    }

    // Looks up the e-mails in requests of at most 100 and merges the results into the cache.
    private final class FetchTask implements Runnable
    {
        final List<String> emails;
        final PykEnhancer requestClient;
        final TaskExecutor dispatcher;

        FetchTask(final List<String> emails, final PykEnhancer requestClient, final TaskExecutor dispatcher) {
            super();
            this.emails = emails;
            this.requestClient = requestClient;
            this.dispatcher = dispatcher;
        }

        @Override
        public final void run() {
            // Every e-mail in the batch starts with a blank entry, so after the merge it reads
            // MAYBE unless the response gives it pins; e-mails whose request fails are still
            // marked as looked up.
            final HashMap<String, ContactEnhancement> results = new HashMap<String, ContactEnhancement>();
            for (final String s : this.emails) {
                results.put(s, new ContactEnhancement());
            }
            Log2.debug("Lookup start time: " + System.currentTimeMillis() + " Batch size: " + results.size());
            int i = 0;
        // The inner loop gathers up to 100 non-empty e-mails and sends them in one blocking
        // enhance call. Batches hold at most 50, so each run makes a single request.
        Label_0048:
            while (i < this.emails.size()) {
                try {
                    final ArrayList<String> list = new ArrayList<String>();
                    while (true) {
                        if (i >= this.emails.size() || list.size() >= 100) {
                            final String enhance = this.requestClient.enhance(list);
                            final int size = list.size();
                            // Progress rises by the chunk size as soon as the response arrives,
                            // capped at queuedCount, and the counters are changed on the
                            // dispatcher rather than on this thread.
                            this.dispatcher.post(new Runnable() {
                                @Override
                                public final void run() {
                                    completedCount = Math.min(completedCount + size, IcebergCache.this.queuedCount);
                                    IcebergCache.this.publishProgress(completedCount, IcebergCache.this.queuedCount);
                                }
                            });
                            // Parsed entries replace the blank ones, and e-mails missing from the
                            // response keep their blank entry. Keys taken from response sources
                            // that are not in the batch are added too.
                            results.putAll(parseEnhancements(enhance));
                            continue Label_0048;
                        }
                        final List<String> emails = this.emails;
                        final int next = i + 1;
                        final String email = emails.get(i);
                        if (!TextUtils.isEmpty(email)) {
                            list.add(email);
                        }
                        i = next;
                    }
                }
                catch (Exception ex) {
                    Log2.debug("Iceberg enhancement request failed. We ignore this and will retry in a couple weeks.");
                    continue Label_0048;
                }
            }
            // An e-mail that resolves to more than one pin is ambiguous, so its pins are dropped.
            for (final String email : results.keySet()) {
                final ContactEnhancement contactEnhancement = results.get(email);
                // Example: pins [ab, cd] become an empty list, so the e-mail reads MAYBE; a single
                // pin is kept.
                if (contactEnhancement.pins != null && contactEnhancement.pins.size() > 1) {
                    contactEnhancement.pins = Collections.emptyList();
                    results.put(email, contactEnhancement);
                }
            }
            this.dispatcher.post(new Runnable() {
                @Override
                public final void run() {
                    // The merge runs on the dispatcher against the cache value at that moment, so
                    // pending nulls added since the batch began survive unless the results hold
                    // the same key. The flags are cleared before the next batch is tried.
                    final EnhancementSnapshot merge = IcebergCache.this.getCache().get().merge(results);
                    IcebergCache.this.saveToDisk(merge);
                    IcebergCache.this.getCache().setValue(merge);
                    IcebergCache.this.lookupRunning = false;
                    IcebergCache.this.currentFetch = null;
                    // The next batch starts without an isUpdateDue check, so the queue keeps
                    // draining after scheduleNextPull has recorded this upload.
                    if (!IcebergCache.this.pendingEmails.isEmpty()) {
                        Log2.debug("Is queue empty:" + IcebergCache.this.pendingEmails.isEmpty() + " Process next batch size: " + IcebergCache.this.pendingEmails.size() + " Calling fetch from current thread");
                        IcebergCache.this.fetchNextBatch();
                    }
                    else {
                        // Both counters become 1, so progress reads 1/1, and later requests count
                        // on from there: queuing 4 more e-mails gives 1/5.
                        IcebergCache.this.completedCount = 1;
                        IcebergCache.this.queuedCount = 1;
                        Log2.debug("All Queued items processed !!");
                    }
                    IcebergCache.this.publishProgress(IcebergCache.this.completedCount, IcebergCache.this.queuedCount);
                }
            });
            // This runs on the worker thread right after the post, so the upload time is stored
            // whether or not any request succeeded.
            scheduleNextPull(IcebergCache.this);
        }
    }
}
