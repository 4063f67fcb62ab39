/*
 * Shows the store home fragment and then turns deep-link extras into launches of detail and
 * listing screens. onCreate builds ServicesFragment with two update-after-purchase flags and
 * records the store view source when one is given. It routes the launch intent once, and a flag
 * kept in the saved state stops a recreated activity from routing it again. onNewIntent routes
 * every later intent regardless of that flag. Routing checks four extras independently, so one
 * intent can start several activities.
 */
package com.norvanor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.fragments.AppLinksFragment;
import com.norvanor.ui.fragments.ServicesFragment;

public class StoreHomeActivity extends BaliChildActivity {

    private ServicesFragment storeFragment;
    /**
     * True once an intent has been routed. It is saved and restored so that recreation does not
     * reopen the same screens.
     */
    private boolean hasShownAlready = false;

    private ToolbarStyler toolbarHelper = null;

    SafeValidator messageEngine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_item);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        toolbarHelper = new ToolbarStyler(this, toolbar);
        toolbarHelper.applyToolbarTheme();

        setupToolbarWithTitle(toolbar, getResources().getString(R.string.store_title));

        //Create and set current fragment
        storeFragment = new ServicesFragment();

        Bundle args = new Bundle();

        boolean showUpdateDialog = getIntent().getBooleanExtra("updateAfterPurchase", false);
        boolean showAppUpdateDialog = getIntent().getBooleanExtra("appUpdateAfterPurchase", false);
        // Both flags are forwarded as fragment arguments under the same keys, and each is false
        // when absent.
        args.putBoolean("updateAfterPurchase", showUpdateDialog);
        args.putBoolean("appUpdateAfterPurchase", showAppUpdateDialog);

        storeFragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.store_fragment_container, storeFragment);
        // Skipped while finishing. commitAllowingStateLoss lets the commit go through even if the
        // state has already been saved.
        if (!this.isFinishing()) {
            transaction.commitAllowingStateLoss();
        }

        if (getIntent().hasExtra("storeInvokeSource")) {
            // The source arrives as an enum ordinal and is mapped back through values(), so
            // passing Tab.ordinal() gives Tab. A value outside the enum's range throws
            // ArrayIndexOutOfBoundsException. Without the extra, no view is counted.
            int viewSource = getIntent().getIntExtra("storeInvokeSource", EventTracker.StoreViewSource.Tab.ordinal());
            Alaskaki.getEventTracker().incrementStoreView(EventTracker.StoreViewSource.values()[viewSource]);
        }

        if (savedInstanceState != null) {
            hasShownAlready = savedInstanceState.getBoolean("hasShownStoreActivityAlready");
        }

        // On first creation the flag is false, so the launch intent is routed. After recreation,
        // the restored flag skips routing.
        if (!hasShownAlready) {
            handleIntent(getIntent());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("hasShownStoreActivityAlready", hasShownAlready);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is routed directly. getIntent() keeps returning the launch intent,
        // because setIntent is not called.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            // An app_id opens subscription details. The view_source extra is carried over under
            // the key viewSource.
            if (intent.hasExtra("app_id")) {
                String id = intent.getStringExtra("app_id");
                if (!TextUtils.isEmpty(id)) {
                    Intent i = new Intent(this, AppDetailsActivity.class);
                    i.putExtra("type", AppDetailsActivity.ItemKind.SUBSCRIPTION);
                    i.putExtra("app_id", id);
                    if (intent.hasExtra("view_source")) {
                        i.putExtra("viewSource", intent.getSerializableExtra("view_source"));
                    }
                    startActivity(i);
                }
            }

            if (intent.hasExtra("collection_id")) {
                String id = intent.getStringExtra("collection_id");
                if (!TextUtils.isEmpty(id)) {
                    Intent i = new Intent(this, StoreContentActivity.class);
                    i.putExtra("collectionId", id);


                    // The id "bbm_subscriptions" selects the subscription list, and any other id
                    // selects an app collection. The sticker pack type is never chosen here.
                    if (id.equals("bbm_subscriptions")) {
                        i.putExtra("type", AppLinksFragment.ContentType.SUBSCRIPTION);
                    } else {
                        i.putExtra("type", AppLinksFragment.ContentType.APP);
                    }
                    startActivity(i);
                }
            }

            // When SUB is present, a bbm_subscriptions extra holds an app id whose details open
            // directly. Without that extra, the full subscription list opens.
            if (intent.hasExtra("SUB")) {
                if (intent.hasExtra("bbm_subscriptions")) {
                    Intent i = new Intent(this, AppDetailsActivity.class);
                    i.putExtra("type", AppDetailsActivity.ItemKind.SUBSCRIPTION);
                    i.putExtra("app_id", intent.getStringExtra("bbm_subscriptions"));
                    i.putExtra("appUpdateAfterPurchase", false);
                    startActivity(i);
                } else {
                    Intent i = new Intent(this, StoreContentActivity.class);
                    i.putExtra("type", AppLinksFragment.ContentType.SUBSCRIPTION);
                    startActivity(i);
                }
            }

            if (intent.hasExtra("pack_id")) {
                String id = intent.getStringExtra("pack_id");
                Intent i;

                // A non-empty pack id opens that pack's details. An empty or null id falls back to
                // the sticker pack list, tagged with this class's simple name.
                if (!TextUtils.isEmpty(id)) {
                    i = new Intent(this, com.norvanor.stickers.detail.StickerDetailsActivityNew.class);
                    i.putExtra("pack_id", id);
                    if(intent.hasExtra("view_source")) {
                        i.putExtra("viewSource", intent.getSerializableExtra("view_source"));
                    }
                    
                } else {
                    i = StickerPackListActivity.Companion.createIntent(this,StoreHomeActivity.class.getSimpleName());
                }
                startActivity(i);
            }
            // Set whenever the intent is non-null, even if none of the extras matched.
            hasShownAlready = true;
        }
    }

    @Override
    public void onDestroy() {
        storeFragment = null;

        super.onDestroy();
    }
}
