/*
 * Hosts one store listing chosen by the "type" extra: apps in a collection, a sticker pack
 * collection, or subscriptions. onCreate sets the toolbar title, builds the matching fragment and
 * puts it into the shared container. For apps it may also open a details screen on top. The
 * options menu is inflated only for subscriptions, and its restore item triggers a purchase
 * restore.
 */
package com.norvanor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;
import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.store.PaymentController;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.fragments.AppLinksFragment;
import com.norvanor.ui.fragments.StickerPackListFragment;

public class StoreContentActivity extends BaliChildActivity {


    SafeValidator messageEngine;

    private AppLinksFragment.ContentType contentType;
    private Fragment fragment;
    private ToolbarStyler toolbarHelper = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_item);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        toolbarHelper = new ToolbarStyler(this, toolbar);
        toolbarHelper.applyToolbarTheme();

        Intent intent = getIntent();
        // The type extra is required, because a switch on a null enum throws NullPointerException.
        contentType = (AppLinksFragment.ContentType) intent.getSerializableExtra("type");
        // Forwarded unchanged to whichever fragment is built. It is false when the extra is
        // absent.
        boolean showUpdateDialog = getIntent().getBooleanExtra("updateAfterPurchase", false);

        switch (contentType) {
            case APP:
                String title = intent.getStringExtra("collectionName");

                setupToolbarWithTitle(toolbar, title);
                // The collection name is used both as the toolbar title and as the fragment's
                // title argument.
                fragment = AppLinksFragment.newInstance(AppLinksFragment.ContentType.APP, showUpdateDialog, title);
                //launch appDetails if required
                String appId = intent.getStringExtra("appId");
                // With a non-empty appId, on first creation the details screen opens on top straight away,
                // while the app list is still added underneath.
                if(savedInstanceState == null && !TextUtils.isEmpty(appId)) {
                    Intent i = new Intent(this, AppDetailsActivity.class);
                    i.putExtra("type", AppDetailsActivity.ItemKind.APPLINK);
                    i.putExtra("app_id", appId);
                    startActivity(i);
                }
                break;
            case STICKER_PACK:
                setupToolbarWithTitle(toolbar, intent.getStringExtra("collectionName"));
                // Sticker packs are listed by collection id, while the title still comes from the
                // collection name.
                fragment = StickerPackListFragment.newCollectionInstance(intent.getStringExtra("collectionId"), showUpdateDialog);
                break;
            case SUBSCRIPTION:
                setupToolbarWithTitle(toolbar, getResources().getString(R.string.shop_subscriptions));
                // Subscriptions take their title from resources rather than from the intent, so no
                // collection extras are needed.
                fragment = AppLinksFragment.newInstance(AppLinksFragment.ContentType.SUBSCRIPTION, showUpdateDialog, getResources().getString(R.string.shop_subscriptions));
                break;
            default:
                break;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in the container, including one the framework
        // restored after recreation, so only the newly built one remains.
        transaction.replace(R.id.store_fragment_container, fragment);
        transaction.commit();
    }

    @Override
    public void onDestroy() {
        fragment = null;

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the subscription listing gets the store menu. Other types show only what the base
        // class adds.
        if (contentType == AppLinksFragment.ContentType.SUBSCRIPTION) {
            try {
                getMenuInflater().inflate(R.menu.store_main_menu, menu);
                // The menu is stored on the toolbar helper and read back from there before the
                // search icon is changed.
                toolbarHelper.secondaryMenu = menu;
                Menu secondaryMenu = toolbarHelper.secondaryMenu;
                if (secondaryMenu != null) {
                    MenuItem searchItem = secondaryMenu.findItem(R.id.menu_sticker_search);
                    if (searchItem != null) {
                        searchItem.setIcon(R.drawable.ic_light_search);
                    }
                }

            } catch (Exception e) {
                // Inflation failures are reported and logged instead of thrown, and the base menu
                // handling still runs.
                Crashlytics.logException(e);
                Logger.error("Store menu not inflated", e);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retval = false;
        switch (item.getItemId()) {
            // The restore item is consumed here. For any other item, the result comes from the
            // base class.
            case R.id.shop_restore_sticker_purchases:
                PaymentController.restorePurchases();
                retval = true;
                break;
            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }

        return retval;
    }


}
