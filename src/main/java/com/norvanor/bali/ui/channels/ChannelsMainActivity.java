/*
 * Hosts the channels home screen: a themed search toolbar, a single channels fragment, and an
 * options menu for creating, joining or editing channels. On first creation the fragment is added
 * under a fixed tag; after recreation the same tag is used to find the fragment again. While the
 * screen is resumed, a monitor keeps a "new channel" dot on one tab in sync with the data model.
 * Menu actions start other screens with request codes 101 and 1000, and onActivityResult matches
 * on those same codes to switch tabs or hand a scanned barcode to the invite helper.
 */
package com.norvanor.bali.ui.channels;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.activities.ChannelOwnerProfileActivity;
import com.norvanor.ui.activities.NewChannelActivity;
import com.norvanor.ui.activities.SearchResultsChannelsActivity;
import com.norvanor.ui.dialogs.DateOfBirthDialog;
import com.norvanor.util.ChannelUtil;

public final class ChannelsMainActivity extends BaliChildActivity {
    ChannelsMainFragment channelsFragment;
    SafeValidator messageManager;
    private boolean showLocationService = true;
    private ToolbarStyler searchToolbarHelper = null;
    private Toolbar toolbar;
    /**
     * Evaluates the data model's new-channel flag and puts it on the tab whose page type is 2. It
     * runs only between onResume and onPause, where it is started and stopped.
     */
    private ObservableMonitor lifecycleTask = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            boolean hasNewChannel = Alaskaki.getDataModel().hasNewChannelNotification();
            if (ChannelsMainActivity.this.channelsFragment != null) {
                ChannelsMainFragment fragment = ChannelsMainActivity.this.channelsFragment;
                // reverseIfRtl maps the pager position to a page type, so the check below still
                // works in right-to-left layouts. With no pager yet the result is -1, which counts
                // as "not on tab 2", so the dot is still updated.
                int pageType = fragment.viewPager == null ? -1 : fragment.pagerAdapter.reverseIfRtl(fragment.viewPager.getCurrentItem());
                // The dot is left unchanged while the user is already viewing that tab.
                if (pageType != 2) {
                    ChannelsMainFragment target = ChannelsMainActivity.this.channelsFragment;
                    if (!(target.pagerAdapter == null || target.tabStrip == null)) {
                        // The tab index is mapped back through reverseIfRtl, so the dot lands on
                        // the same logical tab in either layout direction.
                        target.tabStrip.setNotificationVisible(target.pagerAdapter.reverseIfRtl(2), hasNewChannel);
                    }
                }
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must follow super.onCreate and come before any use of messageManager.
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_channels_main);
        // The old toolbar is hidden and the new one shown.
        findViewById(R.id.toolbar_channel).setVisibility(View.GONE);
        findViewById(R.id.new_toolbar_channel).setVisibility(View.VISIBLE);
        toolbar = (Toolbar) findViewById(R.id.main_toolbar_search_new);
        this.searchToolbarHelper = new ToolbarStyler(this, this.toolbar);
        this.searchToolbarHelper.applyToolbarTheme();
        setupToolbarWithTitle(this.toolbar, getResources().getString(R.string.channels, Boolean.valueOf(true)));
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up by tag rather than created again; creating it again would stack a second copy in the
        // frame.
        if (savedInstanceState != null) {
            this.showLocationService = savedInstanceState.getBoolean("mShowLocationService", true);
            this.channelsFragment = (ChannelsMainFragment) getSupportFragmentManager().findFragmentByTag("bbm_channels_main_frag");
        } else {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            this.channelsFragment = new ChannelsMainFragment();
            // The tag given here must match the one used in the lookup above.
            fragmentTransaction.replace((int) R.id.channel_main_content_frame, this.channelsFragment, "bbm_channels_main_frag");
            fragmentTransaction.commit();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the location-service flag needs saving; the fragment carries its own state.
        outState.putBoolean("mShowLocationService", this.showLocationService);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Paired with stop in onPause, so the tab dot is refreshed only while this screen is in
        // front.
        this.lifecycleTask.start();
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.lifecycleTask.stop();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.channels_main_menu_items, menu);
        ToolbarStyler toolbarStyler = this.searchToolbarHelper;
        // The menu is handed to the styler first, so it can find the search item and give it the
        // light search icon.
        toolbarStyler.primaryMenu = menu;
        Menu primaryMenu = toolbarStyler.primaryMenu;
        if (primaryMenu != null) {
            MenuItem item = primaryMenu.findItem(R.id.menu_search_channel);
            if (item != null) {
                item.setIcon(R.drawable.ic_light_search);
            }
        }
        MenuItem menuItem = menu.findItem(R.id.menu_search_channel);
        if (menuItem != null) {
            SearchView search = (SearchView) MenuItemCompat.getActionView(menuItem);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Setting the maximum width to the full screen width lets the expanded search field
            // take the whole toolbar.
            search.setMaxWidth(displaymetrics.widthPixels);
            search.setQueryHint(getString(R.string.channels_search));
            search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public final boolean onQueryTextSubmit(String query) {
                    // Trimming means that a query of only spaces, for example "   ", becomes empty
                    // and opens nothing.
                    String queryText = query.trim();
                    if (!queryText.isEmpty()) {
                        try {
                            Intent intent = new Intent(ChannelsMainActivity.this.getApplicationContext(), SearchResultsChannelsActivity.class);
                            intent.putExtra("searchId", queryText);
                            ChannelsMainActivity.this.startActivity(intent);
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                    // Returning false leaves the default SearchView handling of the submit in
                    // place.
                    return false;
                }

                @Override
                public final boolean onQueryTextChange(String query) {
                    return false;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean returnBoolean = true;
        switch (item.getItemId()) {
            case R.id.menu_create_channel:
                Logger.info("createButton Clicked", ChannelsMainActivity.class);
                // When age confirmation is needed, the create screen opens only after the
                // date-of-birth dialog reports success. Otherwise it opens at once below.
                if (ChannelUtil.needsAgeConfirmation()) {
                    final DateOfBirthDialog dialog = new DateOfBirthDialog(this, false);
                    dialog.listener = new DateOfBirthDialog.OnVerificationCompleteListener() {
                        @Override
                        public final void onComplete() {
                            // Uses the same request code 101 as the direct path, so
                            // onActivityResult handles both routes the same way.
                            ChannelsMainActivity.this.startActivityForResult(new Intent(ChannelsMainActivity.this, NewChannelActivity.class), 101);
                            dialog.dismiss();
                        }
                    };
                    dialog.show();
                    break;
                }
                startActivityForResult(new Intent(this, NewChannelActivity.class), 101);
                break;
            case R.id.menu_edit_channel_profile:
                startActivity(new Intent(this, ChannelOwnerProfileActivity.class));
                break;
            case R.id.menu_join_channel:
                // The local user's URI goes with the scan request. Request code 1000 sends the
                // result to the invite helper in onActivityResult.
                InviteHelper.startBarcodeScan(this, 1000, Alaskaki.getDataModel().getLocalUri());
                break;
            default:
                // Items not handled here go to the base class, which supplies the return value.
                returnBoolean = super.onOptionsItemSelected(item);
                break;
        }
        return returnBoolean;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    // The new-channel screen can ask, through the "open_my_channels" extra, for
                    // tab 1 to be shown. A null intent or a missing extra leaves the tab as it is.
                    if (data != null && data.getBooleanExtra("open_my_channels", false)) {
                        selectTab(1);
                        return;
                    }
                    return;
                case 1000:
                    // The scanned barcode data is passed on as is, together with this activity.
                    InviteHelper.getInstance(getApplicationContext()).handleBarcodeResult(data, this);
                    return;
                default:
                    return;
            }
        }
    }

    public final void selectTab(int index) {
        // The fragment can be null if the fragment lookup after recreation found nothing, so the
        // call is skipped in that case.
        if (this.channelsFragment != null) {
            this.channelsFragment.selectTab(index);
        }
    }
}
