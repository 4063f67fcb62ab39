/*
 * Lists the organisation and account policies that apply to the signed-in user, split into "turned
 * on" and "turned off" sections. While the activity is resumed, policyRefresher reads flags from
 * the data model and the media call service, stores each one through setPolicy into the entries
 * map keyed by PolicyType, and then calls run(). run() filters the entries by the current filter
 * value, sorts each group by enum order, and flattens the groups with section headers into rows,
 * which PolicyAdapter renders. For protected users a toolbar spinner switches between the default
 * filter and the filter that lists every entry. onCreate must run before any refresh, because
 * run() notifies the adapter that onCreate creates.
 */
package com.norvanor.ui.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.bali.ui.toolbar.SpinnerToolbar;
import com.norvanor.call.MediaCallManager;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.BbmdsModel.FeatureEntitlement;
import com.norvanor.chat.UserProfile;
import com.norvanor.util.ChannelUtil.ServiceStatus;
import com.norvanor.util.Passphrases;
import com.norvanor.util.StringUtils;
import com.brarovia.bbm.BbmMediaCallService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

public class ProtectedPolicyActivity extends BaliChildActivity {
    /**
     * Selects which entries run() shows: 1 lists every entry, 2 lists active entries, and 3 lists
     * active entries of a fixed group of six core types.
     */
    int filter;
    /**
     * Holds one PolicyEntry per type. setPolicy changes entries in place, so rows built earlier
     * keep pointing at the current state.
     */
    HashMap<PolicyType, PolicyEntry> entries;
    /**
     * Flattened list read by PolicyAdapter: for each non-empty section, a header ListItem followed
     * by that section's entries.
     */
    ArrayList<ListItem> rows;
    /**
     * Set by setPolicy and by a spinner change. run() rebuilds rows only while this is set, and
     * clears it afterwards.
     */
    boolean dirty;
    PolicyAdapter adapter;
    private SpinnerToolbar toolbar;
    private Spinner spinner;
    /**
     * Filter used for spinner position 0 and on first display. onCreate sets it to 2 for protected
     * users and to 3 otherwise.
     */
    int mode;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Orders entries by PolicyType declaration order. For example, within a section VOICE_CALL
     * (ordinal 4) comes before SECURE_CALL (ordinal 6).
     */
    Comparator<PolicyEntry> entryComparator;
    private final ObservableMonitor policyRefresher;

    public ProtectedPolicyActivity() {
        this.mode = 2;
        this.filter = this.mode;
        this.entries = new HashMap();
        this.rows = new ArrayList();
        this.dirty = false;
        this.itemClickListener = new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are skipped, so tapping a section title does nothing.
                ListItem li = (ListItem) parent.getAdapter().getItem(position);
                if (!li.isHeader()) {
                    String uri = li.policy.getUrl();
                    if (!StringUtils.isEmpty(null)) {
                        new AlertDialog.Builder(ProtectedPolicyActivity.this, R.style.BBMAppTheme_dialog).setMessage(null).setPositiveButton(R.string.button_ok, null).create().show();
                    } else if (!StringUtils.isEmpty(uri)) {
                        // Reached only when the branch above is not taken. It opens the in-app
                        // browser for an entry with a non-empty URL, and in PolicyEntry.getUrl
                        // only PROTECTED returns one.
                        BrowserActivity.startInAppBrowser(uri, ProtectedPolicyActivity.this, "Protected Policy");
                    }
                }
            }
        };
        this.entryComparator = new Comparator<PolicyEntry>() {
            public final int compare(PolicyEntry p1, PolicyEntry p2) {
                int leftOrdinal = p1.type.ordinal();
                int rightOrdinal = p2.type.ordinal();
                // Both lists are built from entries.values(), which is keyed by type, so two
                // entries in one list never tie.
                return leftOrdinal == rightOrdinal ? 0 : leftOrdinal < rightOrdinal ? -1 : 1;
            }
        };
        this.policyRefresher = new ObservableMonitor((byte) 0) {
            // Each pass re-reads every flag and ends with a single run(), so the rows reflect the
            // values read in that pass.
            public final void evaluate() throws ObservableException {
                BbmdsModel dm = Alaskaki.getDataModel();
                UserProfile self = dm.getSelfUser();
                boolean isFeatureEnabled = Passphrases.isAutoPassphraseEnabled(self);
                ProtectedPolicyActivity.this.setPolicy(PolicyType.AUTOPASSPHRASE, isFeatureEnabled);
                isFeatureEnabled = Passphrases.isProtectionEnabled(self);
                ProtectedPolicyActivity.this.setPolicy(PolicyType.PROTECTED_PLUS, isFeatureEnabled);
                // Organisation policies come from this JSON object: the cloud directory, team
                // chat, copy, shop and message expiry flags are all read from it.
                JSONObject orgPol = dm.policies.get();
                isFeatureEnabled = Passphrases.isCloudDirectory(orgPol);
                // ACTIVE_DIRECTORY is on only when the cloud directory flag is on and
                // Passphrases.isReadOnly accepts the user's org. For example, cloud directory true
                // with isReadOnly false gives CLOUD_DS on and ACTIVE_DIRECTORY off.
                boolean legacyActiveDirectoryEnabled = isFeatureEnabled && Passphrases.isReadOnly(self.org);
                ProtectedPolicyActivity.this.setPolicy(PolicyType.CLOUD_DS, isFeatureEnabled);
                ProtectedPolicyActivity.this.setPolicy(PolicyType.ACTIVE_DIRECTORY, legacyActiveDirectoryEnabled);
                isFeatureEnabled = Passphrases.isTeamChat(orgPol);
                ProtectedPolicyActivity.this.setPolicy(PolicyType.TEAM_CHAT, isFeatureEnabled);
                isFeatureEnabled = Passphrases.isCopyDisabled(orgPol);
                ProtectedPolicyActivity.this.setPolicy(PolicyType.DISABLE_COPY, isFeatureEnabled);
                isFeatureEnabled = Passphrases.isShopDisabled(orgPol);
                ProtectedPolicyActivity.this.setPolicy(PolicyType.DISABLE_SHOP, isFeatureEnabled);
                isFeatureEnabled = Passphrases.hasMessageExpiry(orgPol);
                ProtectedPolicyActivity.this.setPolicy(PolicyType.MESSAGE_EXPIRY, isFeatureEnabled);
                // Each entitlement's disabled flag is stored as it is, so disabled true marks the
                // matching DISABLE_* entry as enabled, which makes it active.
                FeatureEntitlement ent = dm.recallEntitlement.get();
                ProtectedPolicyActivity.this.setPolicy(PolicyType.DISABLE_RECALL, ent.disabled);
                ent = dm.privateChatEntitlement.get();
                ProtectedPolicyActivity.this.setPolicy(PolicyType.DISABLE_PRIVATE_CHAT, ent.disabled);
                ent = dm.ephemeralEntitlement.get();
                ProtectedPolicyActivity.this.setPolicy(PolicyType.DISABLE_EPHEMERAL, ent.disabled);
                ent = dm.shredEntitlement.get();
                ProtectedPolicyActivity.this.setPolicy(PolicyType.DISABLE_SHRED, ent.disabled);
                ServiceStatus channelState = dm.channelsState.get();
                // DISABLE_CHANNELS is on only when the channel state equals
                // STATUS_BLOCKED_BY_POLICY. Every other status leaves it off.
                isFeatureEnabled = channelState == ServiceStatus.STATUS_BLOCKED_BY_POLICY;
                ProtectedPolicyActivity.this.setPolicy(PolicyType.DISABLE_CHANNELS, isFeatureEnabled);
                BbmMediaCallService instance = BbmMediaCallService.getInstance();
                // SECURE_CALL follows the media call manager's video service flag.
                isFeatureEnabled = MediaCallManager.getInstance(ProtectedPolicyActivity.this).isVideoServiceEnabled();
                ProtectedPolicyActivity.this.setPolicy(PolicyType.SECURE_CALL, isFeatureEnabled);
                isFeatureEnabled = instance.isPolicyEnabled(0);
                // The call policy flags are negated. If isPolicyEnabled(0) returns true,
                // VOICE_CALL is stored as disabled, and isTurnedOff then lists it under "turned
                // off". VIDEO_CALL is handled the same way below with flag 1.
                ProtectedPolicyActivity.this.setPolicy(PolicyType.VOICE_CALL, !isFeatureEnabled);
                isFeatureEnabled = instance.isPolicyEnabled(1);
                ProtectedPolicyActivity.this.setPolicy(PolicyType.VIDEO_CALL, !isFeatureEnabled);
                ProtectedPolicyActivity.this.run();
            }
        };
    }

    /**
     * Views and the adapter are created here. The refresher starts only in onResume, so the
     * adapter already exists when run() first notifies it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protected_policies);
        ListView lv = (ListView) findViewById(R.id.policy_listView);
        // Protected users get the filter spinner and default filter 2. Other users get filter 3
        // and no spinner.
        boolean hasFilter = Passphrases.isProtected(Alaskaki.getDataModel().getSelfUser());
        this.mode = hasFilter ? 2 : 3;
        this.filter = this.mode;
        this.toolbar = (SpinnerToolbar) findViewById(R.id.counts_toolbar);
        setupToolbar(this.toolbar, getPolicyString(R.string.title_applied_policies), true, false);
        this.spinner = this.toolbar.getSpinner();
        if (hasFilter) {
            // Position 0 maps to mode and position 1 maps to filter 1, which lists every entry.
            ArrayList<String> spinnerValues = new ArrayList();
            spinnerValues.add(getPolicyString(R.string.policy_category_applied));
            spinnerValues.add(getPolicyString(R.string.update_all));
            ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.nav_spinner_item, spinnerValues) {
                public final View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v.findViewById(android.R.id.text1)).setText("");
                    return v;
                }
            };
            adapter.setDropDownViewResource(R.layout.nav_spinner_dropdown_item);
            this.spinner.setAdapter(adapter);
            this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public final void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                    int newFilter;
                    // Example: a protected user has mode 2. Choosing position 1 sets filter 1 and
                    // rebuilds; choosing position 0 again restores 2. Selecting position 0 while
                    // filter already equals mode changes nothing.
                    if (pos == 0) {
                        newFilter = ProtectedPolicyActivity.this.mode;
                    } else {
                        newFilter = 1;
                    }
                    if (ProtectedPolicyActivity.this.filter != newFilter) {
                        ProtectedPolicyActivity.this.filter = newFilter;
                        ProtectedPolicyActivity.this.updateTitle();
                        // dirty must be set before run(), or run() skips the rebuild.
                        ProtectedPolicyActivity.this.dirty = true;
                        ProtectedPolicyActivity.this.run();
                    }
                }

                public final void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } else {
            this.toolbar.setTitle(getPolicyString(R.string.title_applied_policies));
            // GONE, so the hidden spinner also takes no toolbar space.
            this.spinner.setVisibility(View.GONE);
        }
        updateTitle();
        // Created after filter is set. run() calls notifyDataSetChanged on this adapter.
        this.adapter = new PolicyAdapter();
        lv.setAdapter(this.adapter);
        lv.setOnItemClickListener(this.itemClickListener);
    }

    private String getPolicyString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Sets the same title whatever the filter value is.
     */
    void updateTitle() {
        this.toolbar.setTitle(getPolicyString(R.string.title_applied_policies));
    }

    // Adds the policy or updates its state; returns whether anything changed.
    boolean setPolicy(PolicyType type, boolean enabled) {
        boolean changed;
        // The first call for a type inserts an entry. Later calls change the stored entry in
        // place, so ListItems already in rows see the new state.
        if (!this.entries.containsKey(type)) {
            this.entries.put(type, new PolicyEntry(type, enabled));
            changed = true;
        } else if (this.entries.get(type).enabled != enabled) {
            this.entries.get(type).enabled = enabled;
            changed = true;
        } else {
            changed = false;
        }
        // dirty ends up set after every call, whether or not changed is true, so the next run()
        // rebuilds rows.
        this.dirty |= true;
        return changed;
    }

    void run() {
        // When dirty is false, rows and the adapter stay as they are. dirty is cleared in both
        // cases.
        if (this.dirty) {
            ArrayList<PolicyEntry> on = new ArrayList();
            ArrayList<PolicyEntry> off = new ArrayList();
            for (PolicyEntry p : this.entries.values()) {
                switch (this.filter) {
                    // Filter 1 keeps every entry and splits by isTurnedOff alone. Inactive entries
                    // appear here, and getView greys them out.
                    case 1:
                        if (p.isTurnedOff()) {
                            off.add(p);
                            break;
                        } else {
                            on.add(p);
                            break;
                        }
                    // Filter 2 drops inactive entries. For example, DISABLE_COPY with enabled
                    // false is inactive and omitted; with enabled true it is active and turned
                    // off, so it lands in the off group.
                    case 2:
                        if (p.isActive()) {
                            if (!p.isTurnedOff()) {
                                on.add(p);
                                break;
                            } else {
                                off.add(p);
                                break;
                            }
                        }
                        break;
                    // Filter 3 also requires one of the six types listed below. Every other type
                    // is left out, including VOICE_CALL and VIDEO_CALL even though they are always
                    // active.
                    case 3:
                        if (p.isActive()) {
                            int i;
                            switch (p.type) {
                                case CLOUD_DS:
                                case PROTECTED:
                                case PROTECTED_PLUS:
                                case TEAM_CHAT:
                                case ARCHIVING:
                                case SECURE_CALL:
                                    i = 1;
                                    break;
                                default:
                                    i = 0;
                                    break;
                            }
                            // i is 1 only for CLOUD_DS, PROTECTED, PROTECTED_PLUS, TEAM_CHAT,
                            // ARCHIVING and SECURE_CALL.
                            if (i != 0) {
                                if (!p.isTurnedOff()) {
                                    on.add(p);
                                    break;
                                } else {
                                    off.add(p);
                                    break;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            Collections.sort(on, this.entryComparator);
            Collections.sort(off, this.entryComparator);
            // Rows are rebuilt from scratch, and an empty group gets no header. Example: three on
            // entries and zero off entries give four rows, one header plus three entries.
            this.rows.clear();
            if (on.size() > 0) {
                this.rows.add(new ListItem(Section.ENABLED));
                for (PolicyEntry entry : on) {
                    this.rows.add(new ListItem(entry));
                }
            }
            if (off.size() > 0) {
                this.rows.add(new ListItem(Section.DISABLED));
                for (PolicyEntry entry : off) {
                    this.rows.add(new ListItem(entry));
                }
            }
            // Makes the ListView re-query getCount and getView for the new rows.
            this.adapter.notifyDataSetChanged();
        }
        this.dirty = false;
    }

    public void onResume() {
        super.onResume();
        // The refresher runs only between onResume and onPause.
        this.policyRefresher.start();
    }

    public void onPause() {
        // Stopped before super.onPause, so no refresh runs while the activity is pausing.
        this.policyRefresher.stop();
        super.onPause();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Renders rows as two view kinds, section headers and policy entries. Each reuses recycled
     * views through a holder object stored in the view tag.
     */
    private final class PolicyAdapter extends BaseAdapter {
        /**
         * "layout_inflater" is the system service name that returns a LayoutInflater.
         */
        private LayoutInflater inflater = (LayoutInflater) ProtectedPolicyActivity.this.getSystemService("layout_inflater");

        public PolicyAdapter() {
        }

        @Override
        public final Object getItem(int position) {
            return getRow(position);
        }

        // View type 0 is a section header, 1 a policy row.
        @Override
        public final int getItemViewType(int position) {
            return getRow(position).isHeader() ? 0 : 1;
        }

        @Override
        public final int getViewTypeCount() {
            // Must match the two values returned by getItemViewType. The ListView then hands back
            // only a recycled view of the same kind, which keeps the tag matched to the holder
            // cast below.
            return 2;
        }

        @Override
        public final int getCount() {
            return ProtectedPolicyActivity.this.rows.size();
        }

        private ListItem getRow(int position) {
            return ProtectedPolicyActivity.this.rows.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The position serves as the id, so ids change whenever rows are rebuilt.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case 0: {
                    // Header rows carry section ENABLED or DISABLED. Any value other than ENABLED
                    // shows the turned-off title.
                    boolean turnedOn = getRow(position).section == Section.ENABLED;
                    HeaderHolder holder;
                    if (convertView == null) {
                        holder = new HeaderHolder();
                        convertView = this.inflater.inflate(R.layout.list_item_protected_policy_category, parent, false);
                        holder.category = (TextView) convertView.findViewById(R.id.category);
                        convertView.setTag(holder);
                    } else {
                        holder = (HeaderHolder) convertView.getTag();
                    }
                    // Headers are disabled and given no click listener.
                    convertView.setEnabled(false);
                    convertView.setOnClickListener(null);
                    holder.category.setText(getPolicyString(turnedOn ? R.string.features_turned_on
                            : R.string.features_turned_off));
                    break;
                }
                case 1: {
                    ListItem item = getRow(position);
                    EntryHolder holder;
                    if (convertView == null) {
                        holder = new EntryHolder();
                        convertView = this.inflater.inflate(R.layout.list_item_protected_policy, parent, false);
                        holder.name = (TextView) convertView.findViewById(R.id.entitlement);
                        holder.info = (ImageView) convertView.findViewById(R.id.info);
                        convertView.setTag(holder);
                    } else {
                        holder = (EntryHolder) convertView.getTag();
                    }
                    PolicyEntry entry = item.policy;
                    String label;
                    // Each PolicyType gets its own label. The empty default is reached only by a
                    // type without a case here.
                    switch (entry.type) {
                        case PROTECTED:
                            label = getPolicyString(R.string.policy_protected);
                            break;
                        case AUTOPASSPHRASE:
                            label = getPolicyString(R.string.policy_autopassphrase);
                            break;
                        case PROTECTED_PLUS:
                            label = getPolicyString(R.string.policy_protected_plus);
                            break;
                        case CLOUD_DS:
                            label = getPolicyString(R.string.policy_cloud_directory_service);
                            break;
                        case ARCHIVING:
                            label = getPolicyString(R.string.policy_message_logging);
                            break;
                        case SECURE_CALL:
                            label = getPolicyString(R.string.policy_protected_voice);
                            break;
                        case TEAM_CHAT:
                            label = getPolicyString(R.string.policy_team_chat);
                            break;
                        case DISABLE_COPY:
                            label = getPolicyString(R.string.policy_disable_copy);
                            break;
                        case DISABLE_EPHEMERAL:
                            label = getPolicyString(R.string.entitlement_ephemeral);
                            break;
                        case DISABLE_PRIVATE_CHAT:
                            label = getPolicyString(R.string.entitlement_private_chat);
                            break;
                        case DISABLE_RECALL:
                            label = getPolicyString(R.string.entitlement_recall);
                            break;
                        case DISABLE_SHRED:
                            label = getPolicyString(R.string.entitlement_shred);
                            break;
                        case ACTIVE_DIRECTORY:
                            label = getPolicyString(R.string.policy_active_directory);
                            break;
                        case DISABLE_CHANNELS:
                            label = getPolicyString(R.string.policy_disable_channels);
                            break;
                        case DISABLE_SHOP:
                            label = getPolicyString(R.string.policy_disable_shop);
                            break;
                        case MESSAGE_EXPIRY:
                            label = getPolicyString(R.string.policy_message_expiry);
                            break;
                        case VOICE_CALL:
                            label = getPolicyString(R.string.policy_voice);
                            break;
                        case VIDEO_CALL:
                            label = getPolicyString(R.string.policy_video);
                            break;
                        default:
                            label = "";
                            break;
                    }
                    holder.name.setText(label);
                    // INVISIBLE rather than GONE keeps the icon's space, so labels line up whether
                    // or not an entry has a URL.
                    holder.info.setVisibility(entry.getUrl() != null ? View.VISIBLE : View.INVISIBLE);
                    // In the "all" view, policies that do not apply are greyed out.
                    if (ProtectedPolicyActivity.this.filter == 1 && !entry.isActive()) {
                        holder.name.setTextColor(ProtectedPolicyActivity.this.getResources()
                                .getColor(R.color.profile_header_field_desc_color));
                        holder.name.setTypeface(null, Typeface.ITALIC);
                        break;
                    }
                    // Both branches set colour and typeface, because a recycled row may still
                    // carry the grey italic style from another position.
                    holder.name.setTextColor(ProtectedPolicyActivity.this.getResources().getColor(R.color.black));
                    holder.name.setTypeface(null, Typeface.NORMAL);
                    break;
                }
                default:
                    break;
            }
            return convertView;
        }

        public final class HeaderHolder {
            TextView category;
        }

        public final class EntryHolder {
            TextView name;
            ImageView info;
        }
    }

    /**
     * One row of rows: either a section header with a null policy, or an entry whose section is
     * ENTRY.
     */
    public final class ListItem {
        public int section;
        public PolicyEntry policy;

        public ListItem(PolicyEntry policy) {
            this.section = Section.ENTRY;
            this.policy = policy;
        }

        public ListItem(int section) {
            this.section = section;
            this.policy = null;
        }

        public final boolean isHeader() {
            // Any section other than ENTRY is a header, which is the only kind built with a null
            // policy.
            return this.section != Section.ENTRY;
        }
    }

    /**
     * Int constants for ListItem.section. ENTRY marks policy rows; ENABLED and DISABLED mark the
     * two section headers.
     */
    public static final class Section {
        public static final int ENTRY = 1;
        public static final int ENABLED = 2;
        public static final int DISABLED = 3;
        private static final int[] VALUES = {ENTRY, ENABLED, DISABLED};

        protected Section() {
        }
    }

    /**
     * State of one policy type. enabled holds the flag as stored by setPolicy, and isActive and
     * isTurnedOff derive from it per type.
     */
    public final class PolicyEntry {
        PolicyType type;
        boolean enabled;

        public PolicyEntry(PolicyType type, boolean enabled) {
            this.type = type;
            this.enabled = enabled;
        }

        /**
         * Only PROTECTED returns a URL. That URL makes the row's info icon visible and lets a tap
         * open the browser.
         */
        public final String getUrl() {
            switch (this.type) {
                case PROTECTED:
                    return "http://web.vendor.example/enterprise/products/protected.html";
                default:
                    return null;
            }
        }

        // True when the feature is listed under "turned off".
        public final boolean isTurnedOff() {
            // The four plain on/off types follow the flag: for example, AUTOPASSPHRASE with
            // enabled false goes to the off group. The seven DISABLE_* types always go to the off
            // group whatever enabled holds. Every remaining type, such as PROTECTED_PLUS or
            // MESSAGE_EXPIRY, always goes to the on group.
            switch (this.type) {
                case AUTOPASSPHRASE:
                case SECURE_CALL:
                case VOICE_CALL:
                case VIDEO_CALL:
                    return !this.enabled;
                case DISABLE_COPY:
                case DISABLE_EPHEMERAL:
                case DISABLE_PRIVATE_CHAT:
                case DISABLE_RECALL:
                case DISABLE_SHRED:
                case DISABLE_CHANNELS:
                case DISABLE_SHOP:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * The four plain on/off types are always active, so filters 1 and 2 list them either way.
         * Any other type is active only when enabled is true.
         */
        public final boolean isActive() {
            switch (this.type) {
                case AUTOPASSPHRASE:
                case SECURE_CALL:
                case VOICE_CALL:
                case VIDEO_CALL:
                    return true;
                default:
                    return this.enabled;
            }
        }
    }

    /**
     * Declaration order decides row order within each section through entryComparator, so
     * reordering these constants reorders the list.
     */
    public enum PolicyType {
        PROTECTED,
        AUTOPASSPHRASE,
        PROTECTED_PLUS,
        ARCHIVING,
        VOICE_CALL,
        VIDEO_CALL,
        SECURE_CALL,
        CLOUD_DS,
        ACTIVE_DIRECTORY,
        TEAM_CHAT,
        MESSAGE_EXPIRY,
        DISABLE_COPY,
        DISABLE_CHANNELS,
        DISABLE_SHOP,
        DISABLE_EPHEMERAL,
        DISABLE_PRIVATE_CHAT,
        DISABLE_RECALL,
        DISABLE_SHRED
    }
}
