/*
 * Screen that lists invites in a single-column sticky-header grid and lets the user act on
 * sponsored entries. onCreate injects the dependencies and asks InvitesLoader for an observable
 * list driven by the ads flag, searchQuery and the upload preference. It also wires the grid, the
 * buttons and the contact-upload switch. The search view writes into searchQuery, while
 * emptyStateUpdater chooses between the grid and the no-contacts layout; it runs from onResume
 * until onPause or onDestroy. The contextual-menu callbacks act only on a single selected
 * IncomingAds item, and onResume clears the new-invite flags in the ads model, data source and
 * group store.
 */
package com.norvanor.invite;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.norvanor.Alaskaki;
import com.norvanor.phone.LocalContactEnhancer;
import com.norvanor.PreferenceStore;
import com.norvanor.R;
import com.norvanor.ads.AdRepository;
import com.norvanor.ads.AdsModel;
import com.norvanor.ads.AdUtils;
import com.norvanor.ads.Promotion;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.Value;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.bali.ui.visibility.ListVisibilityTracker;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupStore;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.nativeservice.ServiceException;
import com.norvanor.ui.ContextualMenuHandler;
import com.norvanor.ui.Section;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.activities.SettingsCategoriesActivity;
import com.norvanor.ui.activities.SponsoredAdActivity;
import com.norvanor.ui.dialogs.InfoDialog;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.Passphrases;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class InvitesActivity extends BaliChildActivity implements ContextualMenuHandler.ContextualMenuCallback {
    /**
     * These fields are left non-private so the activity component's inject call in onCreate can
     * set them; they are null before that call.
     */
    BbmdsModel dataSource;
    AdsModel adsModel;
    GroupStore contactSync;
    PreferenceStore preferences;
    LocalContactEnhancer pykManager;
    InvitesLoader inviteDataSource;
    SafeValidator messageCache;
    private StickyGridHeadersGridView contactsGrid;
    private View noContactsLayout;
    private ObservableMonitor emptyStateUpdater;
    private InviteListAdapter inviteAdapter;
    private ContextualMenuHandler<InviteItem> selectionHelper;
    private SwitchCompat allowPykSwitch;
    private Toolbar toolbar;
    /**
     * Assigned once in onCreate; the upload preference is read only at that moment, so loadAll
     * gets the value that held when the screen was created.
     */
    private Value<List<Section<InviteItem, InviteSection>>> inviteItems;
    /**
     * Starts empty, so the no-contacts label begins INVISIBLE. The search view's listeners replace
     * its value as the user types, and this same instance is handed to loadAll.
     */
    private final ObservableValue<String> searchQuery = new ObservableValue<>("");
    /**
     * Built in onCreate; onCreateOptionsMenu uses it without a null check, so it must exist before
     * the menu is created.
     */
    private ToolbarStyler toolbarStyler = null;
    /**
     * Acts only when cloud is not enabled. Turning the switch on without READ_CONTACTS starts a
     * permission request with code 15 and puts the switch back off, so false is stored;
     * onRequestPermissionsResult turns it on again if the permission is granted. The
     * emptyStateUpdater's setChecked calls also reach this listener whenever they change the
     * switch state.
     */
    private final CompoundButton.OnCheckedChangeListener allowUploadListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public final void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
            Logger.info("allow contact upload onCheckedChanged", SettingsCategoriesActivity.class);
            if (!Passphrases.isCloudEnabled()) {
                if (isChecked && !PermissionUtils.checkOrRequestPermission(InvitesActivity.this, "android.permission.READ_CONTACTS", 15, R.string.rationale_read_contacts)) {
                    switchView.setChecked(false);
                    isChecked = false;
                }
                Alaskaki.getInstance();
                Alaskaki.setIcebergUploadAllowed(isChecked);
            }
        }
    };
    /**
     * Shared by the add-contact button and the no-contacts button, so both open the same invite
     * options.
     */
    private View.OnClickListener addContactListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            InviteHelper.getInstance(Alaskaki.getInstance()).showInviteOptions(InvitesActivity.this, true, true, true, null, null);
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_add_contacts);
        // Injection must come before the next line, which reads inviteDataSource, adsModel and
        // preferences.
        getActivityComponent().inject(this);
        this.inviteItems = this.inviteDataSource.loadAll(this.adsModel.isAdsEnabled(), this.searchQuery, this.preferences.isIcebergUploadAllowed());
        // The old toolbar is hidden and the new one is shown.
        findViewById(R.id.toolbar_invites).setVisibility(View.GONE);
        findViewById(R.id.new_toolbar_invites).setVisibility(View.VISIBLE);
        this.toolbar = (Toolbar) findViewById(R.id.main_toolbar_search_new);
        this.toolbarStyler = new ToolbarStyler(this, this.toolbar);
        this.toolbarStyler.applyToolbarTheme();
        setupToolbarWithTitle(this.toolbar, getResources().getString(R.string.invites));
        // The same tracker instance goes to the adapter and is installed as the grid's scroll
        // listener below, so the adapter reads state fed by the grid's scrolling.
        ListVisibilityTracker scrollTracker = new ListVisibilityTracker();
        this.inviteAdapter = new InviteListAdapter(this, this.inviteItems, scrollTracker, this.dataSource);
        this.noContactsLayout = findViewById(R.id.nocontactsfound_layout);
        this.contactsGrid = (StickyGridHeadersGridView) findViewById(R.id.addContactsList);
        // One column with no spacing makes the sticky-header grid lay out like a plain list.
        this.contactsGrid.setNumColumns(1);
        this.contactsGrid.setHorizontalSpacing(0);
        this.contactsGrid.setVerticalSpacing(0);
        this.contactsGrid.setAdapter(this.inviteAdapter);
        this.contactsGrid.setOnScrollListener(scrollTracker);
        // This activity is both the host and the callback, so the contextual-menu methods below
        // receive the grid's selection events.
        this.selectionHelper = new ContextualMenuHandler<>(this, this, this.contactsGrid, R.id.main_toolbar);
        findViewById(R.id.barcode_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Request code 1000 is matched in onActivityResult, which passes the scan result
                // to InviteHelper.
                InviteHelper.startBarcodeScan(InvitesActivity.this, 1000, InvitesActivity.this.dataSource.getLocalUri());
            }
        });
        findViewById(R.id.add_contact).setOnClickListener(this.addContactListener);
        Button noContactsButton = (Button) findViewById(R.id.no_contacts_found_button);
        noContactsButton.setOnClickListener(this.addContactListener);
        View noContactsLabel = findViewById(R.id.no_contacts_found_label);
        // Captured by the anonymous monitor below, as are noContactsButton and noContactsLabel, so
        // none of them may be reassigned.
        final View allowPykLabel = findViewById(R.id.allow_pyk_label);
        this.allowPykSwitch = (SwitchCompat) findViewById(R.id.allow_pyk_switch);
        this.allowPykSwitch.setOnCheckedChangeListener(this.allowUploadListener);
        // Created here but only active between start() in onResume and stop() in onPause or
        // onDestroy. Its evaluate() reads inviteItems, searchQuery and the upload preference, then
        // sets the visibility of the grid, the empty-state views and the switch.
        this.emptyStateUpdater = new ObservableMonitor((byte) 0) {
            @Override
            protected final void evaluate() throws ObservableException {
                // For an empty list the grid is hidden and the no-contacts layout shown; any
                // non-empty list reverses this.
                if (((List) InvitesActivity.this.inviteItems.get()).size() == 0) {
                    InvitesActivity.this.noContactsLayout.setVisibility(View.VISIBLE);
                    // When upload is not allowed and cloud is off, the switch is offered unchecked
                    // and the add button is hidden; otherwise the switch is hidden and forced on,
                    // and the button is shown. Example: preference false, cloud off and zero items
                    // give a visible label and switch, the switch off, and the button gone.
                    if (!InvitesActivity.this.preferences.isIcebergUploadAllowed() && !Passphrases.isCloudEnabled()) {
                        allowPykLabel.setVisibility(View.VISIBLE);
                        InvitesActivity.this.allowPykSwitch.setVisibility(View.VISIBLE);
                        if (InvitesActivity.this.allowPykSwitch.isChecked()) {
                            InvitesActivity.this.allowPykSwitch.setChecked(false);
                        }
                        noContactsButton.setVisibility(View.GONE);
                    } else {
                        allowPykLabel.setVisibility(View.GONE);
                        InvitesActivity.this.allowPykSwitch.setVisibility(View.GONE);
                        // setChecked(true) fires allowUploadListener only if the switch was off;
                        // with cloud off, that listener may then request the contacts permission.
                        InvitesActivity.this.allowPykSwitch.setChecked(true);
                        noContactsButton.setVisibility(View.VISIBLE);
                    }
                    InvitesActivity.this.contactsGrid.setVisibility(View.GONE);
                } else {
                    InvitesActivity.this.noContactsLayout.setVisibility(View.GONE);
                    InvitesActivity.this.contactsGrid.setVisibility(View.VISIBLE);
                }
                // INVISIBLE keeps the label's space while no query is entered.
                if (TextUtils.isEmpty((CharSequence) InvitesActivity.this.searchQuery.get())) {
                    noContactsLabel.setVisibility(View.INVISIBLE);
                } else {
                    noContactsLabel.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug("requestCode=" + requestCode + " " + PermissionUtils.describeResults(permissions, grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty pair of permissions and results is only logged; no switch change follows.
        if (permissions.length == 0 && grantResults.length == 0) {
            Logger.info("empty permissions and/or grantResults");
        } else if (requestCode == 15) {
            if (PermissionUtils.isGranted(grantResults)) {
                this.allowPykSwitch.setChecked(true);
            } else {
                PermissionUtils.showDeniedRationale(this, "android.permission.READ_CONTACTS", R.string.rationale_read_contacts_denied);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Any open contextual action mode is closed before the screen leaves the foreground.
        if (this.selectionHelper != null) {
            this.selectionHelper.finishActionMode();
        }
        // Paired with start() and resume() in onResume, so the monitor and adapter are only active
        // while the activity is resumed.
        this.emptyStateUpdater.stop();
        this.inviteAdapter.pause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.emptyStateUpdater.start();
        this.inviteAdapter.resume();
        // Clears the ads model's new-invite flag by sending a global list-change request whose
        // single entry is {"name":"hasNewInvite","value":false}.
        if (this.adsModel.hasNewInvite()) {
            AdsModel model = this.adsModel;
            Boolean hasNewInvite = false;
            try {
                List<JSONObject> list = new ArrayList<>();
                list.add(new JSONObject().put("name", "hasNewInvite").put("value", hasNewInvite));
                model.fetchAds(AdsModel.ChatListAdFactory.createRequestListChange(list, "global"));
            } catch (JSONException e) {
                throw new ServiceException(e);
            }
        }
        // The same flag is cleared in the data source, but only when it is currently set.
        if (this.dataSource.hasNewInvite()) {
            this.dataSource.sendGlobalProperty("hasNewInvite", Boolean.valueOf(false));
        }
        // Unseen invites in the group store are cleared by sending a GroupClearSplat request with
        // setInvites applied.
        if (this.contactSync.hasUnseenInvites()) {
            this.contactSync.sendRequest(new GroupService.Requests.GroupClearSplat().setInvites());
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Tear-down order: stop the monitor, pause then release the adapter, detach and release
        // the grid's views, listener and adapter, then release the selection helper.
        this.emptyStateUpdater.stop();
        this.emptyStateUpdater = null;
        this.inviteAdapter.pause();
        this.inviteAdapter.release();
        this.inviteAdapter = null;
        this.contactsGrid.removeAllViewsInLayout();
        this.contactsGrid.setOnScrollListener(null);
        this.contactsGrid.releaseAdapter();
        this.contactsGrid = null;
        this.selectionHelper.release();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.invites_search_bar_menu, menu);
        // The menu is handed to the styler through its primaryMenu field and read back from there
        // before the search icon is swapped for the light variant.
        ToolbarStyler styler = this.toolbarStyler;
        styler.primaryMenu = menu;
        Menu stylerMenu = styler.primaryMenu;
        if (stylerMenu != null) {
            MenuItem searchItem = stylerMenu.findItem(R.id.invite_search);
            if (searchItem != null) {
                searchItem.setIcon(R.drawable.ic_light_search);
            }
        }
        // Both submit and every text change write into searchQuery, the observable given to
        // loadAll and read by the monitor; returning false leaves the search view's default
        // handling in place.
        if (menu.findItem(R.id.invite_search) != null) {
            SearchView inviteSearchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.invite_search));
            inviteSearchView.setQueryHint(getString(R.string.search));
            inviteSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public final boolean onQueryTextSubmit(String query) {
                    InvitesActivity.this.searchQuery.setValue(query);
                    return false;
                }

                @Override
                public final boolean onQueryTextChange(String query) {
                    InvitesActivity.this.searchQuery.setValue(query);
                    return false;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and unknown request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 1000 belongs to the barcode scan started in onCreate; InviteHelper reads
                // the result intent.
                case 1000:
                    InviteHelper.getInstance(getApplicationContext()).handleBarcodeResult(data, this);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final String toTitle(Object headerItem) {
        // This callback supplies no title for any header item.
        return null;
    }

    @Override
    public final boolean handleItemClick(MenuItem item, ArrayList items) {
        InviteItem inviteItem;
        // Only a single selection is handled; zero or several selected items return false without
        // any action.
        if (items.size() != 1) {
            return false;
        }
        inviteItem = (InviteItem) items.get(0);
        // For IncomingAds items, invite.source is cast to Promotion; items from other sections
        // fall through to false.
        if (inviteItem.section == InviteSection.IncomingAds) {
            final Promotion promotion = (Promotion) inviteItem.invite.source;
            switch (item.getItemId()) {
                case R.id.actionmode_menu_invites_block_ad:
                    InfoDialog bar = InfoDialog.newInstance(true);
                    bar.title = getResources().getString(R.string.update_list_menu_ads_block_sponsor, new Object[]{promotion.sponsorName});
                    // The first info line depends on placement: Display and Channel each get their
                    // own sponsor text, and any other placement leaves it unset.
                    switch (promotion.placement) {
                        case Display:
                            bar.setFirstInfo(getResources().getString(R.string.ad_block_sponsor, new Object[]{promotion.sponsorName}));
                            break;
                        case Channel:
                            bar.setFirstInfo(getResources().getString(R.string.ad_block_channel, new Object[]{promotion.sponsorName}));
                            break;
                        default:
                            break;
                    }
                    bar.setNegativeText(getString(R.string.button_cancel));
                    bar.setPositiveText(getString(R.string.button_block));
                    bar.positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Confirming sends a block-sponsor request for this promotion id with
                            // the Banner context.
                            InvitesActivity.this.adsModel.fetchAds(AdsModel.ChatListAdFactory.createBlockSponsor(AdRepository.EventFactory.BlockSponsor.BlockSponsorContext.Banner, promotion.id));
                        }
                    };
                    bar.negativeListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    };
                    bar.showDialog(this);
                    // The action mode is closed at once; the dialog stays up and its buttons act
                    // on their own.
                    this.selectionHelper.finishActionMode();
                    return true;
                case R.id.actionmode_menu_invites_join_ad:
                    // DisplayInvite opens the browse URL and then deletes the ad, SponsoredInvite
                    // renders it, and any other category does nothing. In every case the action
                    // mode still closes and true is returned.
                    switch (AdUtils.getAdCategory(promotion)) {
                        case DisplayInvite:
                            AdUtils.openAdUrl(promotion, promotion.browseUrl, AdUtils.bannerContext, 0, this);
                            AdUtils.deleteAd(promotion.id);
                            break;
                        case SponsoredInvite:
                            AdUtils.renderAd(promotion, AdUtils.bannerContext, this, 0);
                            break;
                        default:
                            break;
                    }
                    this.selectionHelper.finishActionMode();
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public final void populateMenu(ActionMode actionMode, Menu menu, ArrayList items) {
        int selectionCount = items.size();
        // An empty selection leaves the menu untouched; otherwise the menu is cleared and only a
        // single selection refills it, so two or more selected items show an empty menu.
        if (selectionCount > 0) {
            InviteItem inviteItem = (InviteItem) items.get(0);
            menu.clear();
            if (selectionCount == 1) {
                actionMode.getMenuInflater().inflate(R.menu.actionmode_invites, menu);
                if (inviteItem.section == InviteSection.IncomingAds) {
                    final Promotion promotion = (Promotion) inviteItem.invite.source;
                    if (!promotion.blockable) {
                        menu.findItem(R.id.actionmode_menu_invites_block_ad).setVisible(false);
                    }
                    // Rendered and Viewed are recorded for the Banner context each time this menu
                    // is populated for an ad.
                    this.adsModel.adsCache.recordAction(promotion, AdRepository.EventFactory.TrackAd.AdAction.Rendered, AdRepository.EventFactory.TrackAd.AdContext.Banner);
                    this.adsModel.adsCache.recordAction(promotion, AdRepository.EventFactory.TrackAd.AdAction.Viewed, AdRepository.EventFactory.TrackAd.AdContext.Banner);
                    // An empty sponsor name leaves the title null rather than blank.
                    String title = null;
                    if (!StringUtils.isEmpty(promotion.sponsorName)) {
                        title = promotion.sponsorName;
                    }
                    this.selectionHelper.setTitle(title);
                    // The label falls back to the open string when callToAction is empty or the
                    // marker "NO_BUTTON". For example, "Install" stays "Install", while
                    // "NO_BUTTON" shows the open text.
                    String callToAction = (TextUtils.equals(promotion.callToAction, "NO_BUTTON") || StringUtils.isEmpty(promotion.callToAction)) ? getString(R.string.open) : promotion.callToAction;
                    switch (AdUtils.getAdCategory(promotion)) {
                        case DisplayInvite:
                            menu.add(Menu.NONE, R.id.actionmode_menu_invites_join_ad, Menu.NONE, callToAction).setIcon(R.drawable.open_ad_menu);
                            return;
                        case SponsoredInvite:
                            // For SponsoredInvite the join entry starts hidden, with an icon
                            // chosen by hasOffer, and its visibility is left to the condition
                            // below.
                            menu.add(Menu.NONE, R.id.actionmode_menu_invites_join_ad, Menu.NONE, callToAction).setIcon(promotion.hasOffer ? R.drawable.download_channel_overflow_ic : R.drawable.addchannel_icon).setVisible(false);
                            // Shows the join action once the channel's join state is known
                            ConditionalMonitor.startWatching(new Condition() {
                                @Override
                                public final boolean test() throws ObservableException {
                                    TriState joinButton = InvitesActivity.this.dataSource.getChannelUri(promotion.channelUri);
                                    // MAYBE shows the entry and returns false; NO shows it and
                                    // returns true; any other value hides it and returns true.
                                    if (joinButton == TriState.MAYBE) {
                                        menu.findItem(R.id.actionmode_menu_invites_join_ad).setVisible(true);
                                    } else if (joinButton == TriState.NO) {
                                        menu.findItem(R.id.actionmode_menu_invites_join_ad).setVisible(true);
                                        return true;
                                    } else {
                                        menu.findItem(R.id.actionmode_menu_invites_join_ad).setVisible(false);
                                        return true;
                                    }
                                    return false;
                                }
                            });
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    @Override
    public final void onItemClicked(Object objItem) {
        InviteItem inviteItem = (InviteItem) objItem;
        // Null items and items outside IncomingAds are ignored; only ad items open
        // SponsoredAdActivity.
        if (inviteItem != null && inviteItem.section == InviteSection.IncomingAds) {
            final Promotion promotion = (Promotion) inviteItem.invite.source;
            Intent intent = new Intent(this, SponsoredAdActivity.class);
            // The extras carry the ad id, placement, promotion type, whether the ad has
            // interstitial content, and the interstitial call-to-action, which defaults to an
            // empty string when that key is absent.
            intent.putExtra("sponsored_ad_id", promotion.id);
            intent.putExtra("sponsored_ad_subtype", promotion.placement);
            intent.putExtra("sponsored_ad_type", promotion.promotionType);
            intent.putExtra("sponsored_ad_has_interstitial", AdUtils.hasAdContent(promotion));
            intent.putExtra("sponsored_ad_interstitial_cta", promotion.interstitial.optString("callToAction", ""));
            SponsoredAdActivity.LaunchSource.INVITE.writeTo(intent);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_and_scale_in, R.anim.fade_out);
            // Opened is recorded for the Banner context after the new activity has been started.
            this.adsModel.adsCache.recordAction(promotion, AdRepository.EventFactory.TrackAd.AdAction.Opened, AdRepository.EventFactory.TrackAd.AdContext.Banner);
        }
    }
}
