/*
 * Builds the rows of the Me tab from a list of UiEvent, using each event's code as the
 * RecyclerView view type. onCreateViewHolder maps codes 1 to 13 to a layout and a
 * MeTabBaseViewHolder subclass. onBindViewHolder passes the event to that holder's bind. Holders
 * that act on the screen receive the fragment, which is held weakly, and the my-channel row
 * receives the image fetcher. The items list is public and this adapter never sends change
 * notifications for it, so code that edits it has to notify RecyclerView.
 */
package com.norvanor.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.AppConfig;
import com.norvanor.BuildChannel;
import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.ui.fragments.MeTabFragment;
import com.norvanor.ui.c.UiEvent;
import com.norvanor.ui.viewholders.MeTabTimeInAppViewHolder;
import com.norvanor.ui.viewholders.metab.MeTabBaseViewHolder;
import com.norvanor.ui.viewholders.metab.MeTabDesktopViewHolder;
import com.norvanor.ui.viewholders.metab.MeTabEmptyViewHolder;
import com.norvanor.ui.viewholders.metab.MeTabMyChannelCreateViewHolder;
import com.norvanor.ui.viewholders.metab.MeTabMyChannelViewHolder;
import com.norvanor.ui.viewholders.metab.MeTabPhoneNumberViewHolder;
import com.norvanor.ui.viewholders.metab.MeTabPinViewHolder;
import com.norvanor.ui.viewholders.metab.MeTabSectionViewHolder;
import com.norvanor.ui.viewholders.metab.MeTabSettingViewHolder;
import com.norvanor.ui.viewholders.metab.MeTabTinyDancerViewHolder;
import com.norvanor.ui.viewholders.metab.MeTabUserViewHolder;
import com.norvanor.ui.viewholders.metab.MeTabVersionViewHolder;
import com.norvanor.ui.viewholders.metab.MeTabWalletViewHolder;
import com.norvanor.util.image.ImageFetcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class MeTabAdapter extends RecyclerView.Adapter {
    /**
     * Held weakly so the adapter does not keep the fragment alive. Once the fragment is collected,
     * get() returns null and that null is passed on to the holders.
     */
    private final WeakReference<MeTabFragment> fragmentRef;
    public List<UiEvent> items = new ArrayList();
    private final ImageFetcher mChannelImageFetcher;

    /**
     * The cast holds for every holder created below, since each is assigned to a
     * MeTabBaseViewHolder.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MeTabBaseViewHolder) holder).bind((UiEvent) this.items.get(position));
    }

    public MeTabAdapter(MeTabFragment fragment, ImageFetcher channelImageFetcher) {
        this.fragmentRef = new WeakReference(fragment);
        this.mChannelImageFetcher = channelImageFetcher;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // The code picks the case in onCreateViewHolder; a code outside 1 to 13 makes creation
        // throw.
        return ((UiEvent) this.items.get(position)).code;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        MeTabBaseViewHolder holder;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_tab_list_item_user, parent, false);
                holder = new MeTabUserViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_tab_list_item_divider, parent, false);
                holder = new MeTabEmptyViewHolder(view);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_tab_list_item_section, parent, false);
                holder = new MeTabSectionViewHolder(view);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_tab_list_item_setting, parent, false);
                // Setting rows and wallet rows (code 9) inflate the same setting layout but use
                // different holders.
                holder = new MeTabSettingViewHolder(view, (MeTabFragment) this.fragmentRef.get());
                break;
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_tab_list_item_version, parent, false);
                holder = new MeTabVersionViewHolder(view);
                break;
            case 6:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_tab_list_item_mychannel, parent, false);
                // Only this row gets the image fetcher passed to the constructor.
                holder = new MeTabMyChannelViewHolder(view, this.mChannelImageFetcher);
                break;
            case 7:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_tab_list_item_mychannel_create, parent, false);
                holder = new MeTabMyChannelCreateViewHolder(view);
                break;
            case 8:
                // This warning is logged every time the row is created, in every build channel.
                Logger.warn("MeTabItem.TimeInAppItem should only be used in debug build variants", new Object[0]);
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_tab_list_item_timeinapp, parent, false);
                holder = new MeTabTimeInAppViewHolder(view);
                break;
            case 9:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_tab_list_item_setting, parent, false);
                holder = new MeTabWalletViewHolder(view, (MeTabFragment) this.fragmentRef.get());
                break;
            case 10:
                // Unlike code 8, this warning is skipped in the DEBUG channel.
                if (AppConfig.DEFAULT_CHANNEL != BuildChannel.DEBUG) {
                    Logger.warn("MeTabItem.TinyDancerItem should only be used in debug build variants", new Object[0]);
                }
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_tab_list_item_enable_tinydancer, parent, false);
                holder = new MeTabTinyDancerViewHolder(view);
                break;
            case 11:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_tab_list_item_phonenumber, parent, false);
                holder = new MeTabPhoneNumberViewHolder(view);
                break;
            case 12:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_tab_list_item_pin, parent, false);
                holder = new MeTabPinViewHolder(view);
                break;
            case 13:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.me_tab_list_item_service, parent, false);
                // Code 13 inflates the service layout with a desktop holder that also receives the
                // fragment.
                holder = new MeTabDesktopViewHolder(view, (MeTabFragment) this.fragmentRef.get());
                break;
            default:
                // Reached for any code without a case, including 0 and negative codes.
                throw new IllegalStateException("Out of classification for MeTabItem type " + viewType);
        }
        return holder;
    }
}
