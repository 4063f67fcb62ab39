/*
 * Click handler for the sticker club link. It opens the fragment's webAppUrl, titled with its
 * appName, and does nothing while that URL is null or empty, such as before the details fetch has
 * returned.
 */
package com.norvanor.ui.fragments;

import android.text.TextUtils;
import android.view.View;

import com.norvanor.store.StoreUtils;

final class StickerPacksLinkListener implements View.OnClickListener {
    final AppSubscriptionConfirmationFragment fragment;

    StickerPacksLinkListener(AppSubscriptionConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (!TextUtils.isEmpty(this.fragment.webAppUrl)) {
            StoreUtils.openStoreContent(this.fragment.getActivity(), this.fragment.appName, this.fragment.webAppUrl);
        }
    }
}
