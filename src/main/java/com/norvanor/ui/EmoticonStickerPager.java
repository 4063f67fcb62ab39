/*
 * Hosts the input panel's picker area, which switches between an emoticon grid, a list of recently
 * used stickers, and a swipeable pager with one sticker page per visible pack. A tab bar below the
 * pager has one tab per pack plus a trailing item, and it follows the pager's page. Three
 * observable monitors keep the view current: one rebuilds the pack list, one shows or hides the
 * shop button and its badge, and one reloads the recent stickers. These monitors run only while
 * the view is visible. Recently used sticker ids are stored in preferences as a single delimited
 * string, and each sticker click rewrites that string. In right-to-left layouts the pager's page
 * order is mirrored, so pack indexes and pager positions are converted through toDisplayPosition.
 */
package com.norvanor.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.chat.Sticker;
import com.norvanor.chat.StickerPack;
import com.norvanor.chat.StickerQuery;
import com.norvanor.d.text.DerivedList;
import com.norvanor.log.Logger;
import com.norvanor.store.StoreUtils;
import com.norvanor.store.dataobjects.PickerItem;
import com.norvanor.stickers.detail.StickerDetailsActivityNew;
import com.norvanor.ui.activities.StickerSettingsActivity;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.ui.adapters.SelectableItemBinder;
import com.norvanor.ui.adapters.SelectableRecyclerAdapter;
import com.norvanor.util.ObjectUtil;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageUtil;
import com.norvanor.util.image.ImageWorker;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class EmoticonStickerPager extends LinearLayout {
    private final ImageButton emoticonButton;
    private final ImageButton recentlyUsedButton;
    private final EmoticonPicker emoticonPicker;
    /**
     * Badge flag for the shop button, read by shopBadgeTask; its starting value comes from a
     * preference string-set check that runs once, at construction.
     */
    private ObservableValue<Boolean> collectionsToSplat = new ObservableValue<>(
            StoreUtils.isInStringSet(Alaskaki.getDefaultPreferences(), "stickerpacks", "collections_to_splat"));
    private final View shopButton;
    private final View shopButtonBadge;
    private StickerPicker.StickerPickerListener stickerPickListener;
    private final StickerPicker recentlyUsedPicker;
    /**
     * Recently used sticker ids in stored order, most recent first; an empty list is used when no
     * store exists yet, since field initialisers run before the constructor assigns recentStore.
     */
    private DerivedList<String> recentStickerIds = new DerivedList<String>() {
        @Override
        protected final List<String> compute() throws ObservableException {
            return recentStore != null ? recentStore.getRecentStickers() : new ArrayList<String>();
        }
    };
    /**
     * Turns the recent ids into Sticker objects and hands them to the recently used picker; it
     * reruns whenever the observed id list or sticker data changes while started.
     */
    private ObservableMonitor recentStickersTask = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            // When there are no ids, the picker keeps whatever data it was given last.
            if (recentStickerIds.size() > 0) {
                Logger.debug("EmoticonStickerPager:rmComputedRecentStickerIdList size is " + recentStickerIds.size());
                ArrayList<Sticker> recentStickers = new ArrayList<>();
                for (String stickerId : recentStickerIds.getItems()) {
                    Sticker sticker = Alaskaki.getDataModel().getSticker(stickerId);
                    // Only stickers the data model reports as existing with TriState.YES are
                    // shown; unknown or missing ones are dropped, and the stored order is kept.
                    if (sticker.exists == TriState.YES) {
                        recentStickers.add(sticker);
                    }
                }
                if (recentlyUsedPicker != null) {
                    recentlyUsedPicker.setData(recentStickers);
                    Logger.debug("EmoticonStickerPager:set recent stickers:" + recentStickers.toString());
                } else {
                    Logger.debug("EmoticonStickerPager:recent stickers list is empty");
                }
            }
        }
    };
    final ViewPager viewPager;
    final StickerPickerPagerAdapter pagerAdapter;
    private final StickerPackTabAdapter tabAdapter;
    private RecentStickerStore recentStore;
    private final View tabButtons;
    private final TextView holdToPreviewText;
    private final RecyclerView pageIndicatorScroller;

    private View.OnClickListener cartClickListener;

    private View previewHintView;
    private boolean showPreviewHint;

    private PopupWindow previewPopup;
    private ImageView previewImage;
    /**
     * Pack count recorded on the last pack update that ran while emoticons or recent stickers were
     * showing; zero means no such update has happened yet.
     */
    private int lastStickerCount = 0;
    private StickerPicker.StickerPreviewListener previewListener;
    /**
     * Set once the first non-pending pack list has arrived; until then an empty pack list does not
     * force the emoticon fallback.
     */
    private boolean stickersLoaded;

    /**
     * All constructors chain into the private char overload, which does the real setup.
     */
    public EmoticonStickerPager(Context context) {
        this(context, (byte) 0);
    }

    private EmoticonStickerPager(Context context, byte b) {
        this(context, '\0');
    }

    private EmoticonStickerPager(Context context, char c) {
        super(context, null, 0);
        // The layout is inflated with this view as its root, so every findViewById below searches
        // the inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_emoticon_sticker_pager, this, true);
        recentStore = new RecentStickerStore(Alaskaki.getDefaultPreferences());
        tabButtons = findViewById(R.id.tab_buttons);
        emoticonButton = (ImageButton) findViewById(R.id.emoticon_button);
        holdToPreviewText = (TextView) findViewById(R.id.hold_to_preview);
        shopButton = findViewById(R.id.shop_button);
        shopButtonBadge = findViewById(R.id.shop_button_badge);
        pageIndicatorScroller = (RecyclerView) findViewById(R.id.page_indicator_scroller);
        // The tab bar scrolls sideways, one tab per pack.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pageIndicatorScroller.setLayoutManager(manager);
        this.tabAdapter = new StickerPackTabAdapter(context, this.pageIndicatorScroller);
        pageIndicatorScroller.setAdapter(this.tabAdapter);

        emoticonPicker = (EmoticonPicker) findViewById(R.id.emoticon_picker);
        recentlyUsedButton = (ImageButton) findViewById(R.id.recently_used_sticker_button);
        recentlyUsedPicker = (StickerPicker) findViewById(R.id.recently_used_sticker_picker);
        // Forces a first computation of the recent ids so the recent panel has data before the
        // monitors start.
        recentStickerIds.computed.refresh();
        viewPager = (ViewPager) findViewById(R.id.emoticon_sticker_viewpager);
        pagerAdapter = new StickerPickerPagerAdapter((byte) 0);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageSelected(int position) {
                // Pager positions are mirrored in right-to-left layouts, so the selected page is
                // converted before the matching tab is highlighted.
                setTabBarPosition(toDisplayPosition(position));
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
            }
        });
        // The emoticon panel is the starting selection; stickerPacksTask checks this flag to
        // decide whether to jump to the first pack.
        emoticonButton.setSelected(true);
        // One listener serves all three tab buttons and dispatches on the view id; the shop button
        // only forwards to the listener given in setOnCartClickedListener, if any.
        View.OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.emoticon_button:
                        showEmoticonPicker();
                        break;
                    case R.id.shop_button:
                        if (cartClickListener != null) {
                            cartClickListener.onClick(v);
                        }
                        break;
                    case R.id.recently_used_sticker_button:
                        showRecentStickers();
                        break;
                }
            }
        };
        emoticonButton.setOnClickListener(clickListener);
        shopButton.setOnClickListener(clickListener);
        recentlyUsedButton.setOnClickListener(clickListener);

        // Whether to show the hold-to-preview hint; it defaults to true until the user closes the
        // hint, which stores false.
        showPreviewHint = PreferenceManager.getDefaultSharedPreferences(Alaskaki.getInstance())
                .getBoolean("stickers_preview_show_hint", true);

        // Height of the picker area without its tab bar; it is used as the popup's offset from the
        // bottom, so the preview appears above the stickers.
        final int pickerHeight = getResources().getDimensionPixelSize(R.dimen.input_panel_emoticon_picker_and_quick_share_pane_height)
                - getResources().getDimensionPixelSize(R.dimen.emoticon_sticker_tab_bar_height);
        final int previewHeight = getResources().getDimensionPixelSize(R.dimen.sticker_picker_preview_image_height);

        previewListener = new StickerPicker.StickerPreviewListener() {
            @Override
            public final void onPreviewStart(Sticker sticker) {
                // The popup and its image view are built on the first preview and reused after
                // that; tapping the image ends the preview.
                if (previewPopup == null || previewImage == null) {
                    previewImage = new ImageView(getContext());
                    previewImage.setAdjustViewBounds(true);
                    previewImage.setMaxHeight(previewHeight);
                    previewImage.setMaxWidth(previewHeight);
                    previewImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    previewImage.setBackgroundResource(R.drawable.sticker_picker_preview_background);
                    previewImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onPreviewEnd();
                        }
                    });
                    previewPopup = new PopupWindow(previewImage, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    previewPopup.setAnimationStyle(R.style.StickerPreviewAnimation);
                }
                // The image is loaded and the popup shown only while the image view's context is
                // still usable.
                if (!ImageUtil.isViewDestroyed(previewImage)) {
                    Glide.with(previewImage.getContext())
                            .load(sticker.imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .placeholder(R.drawable.sticker_placeholder_thumbnail)
                            .error(R.drawable.sticker_placeholder_thumbnail)
                            .dontAnimate()
                            .into(previewImage);
                    previewPopup.showAtLocation(EmoticonStickerPager.this, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, pickerHeight);
                }
            }

            @Override
            public final void onPreviewEnd() {
                previewPopup.dismiss();
                previewImage.setImageDrawable(null);
            }
        };
        // Pager pages get the same preview listener in instantiateItem.
        recentlyUsedPicker.setStickerPreviewListener(previewListener);
    }

    public final EmoticonPicker getEmoticonPicker() {
        return emoticonPicker;
    }

    /**
     * Switches the pager to the given mode.
     *
     * @param mode what mode this picker should be in
     */
    public final void setPickerMode(PickerMode mode) {
        // Stickers disabled hides the whole tab button row, so only emoticons can be reached.
        tabButtons.setVisibility(mode == PickerMode.STICKERS_DISABLED_EMOTICON_DEFAULT ? View.GONE : View.VISIBLE);
        // Sticker-default mode opens the recent list if it has entries; otherwise it opens the
        // first pack page and tab.
        if (mode == PickerMode.STICKERS_ENABLED_STICKERS_DEFAULT) {
            if (recentStore.getRecentStickers().size() > 0) {
                showRecentStickers();
            } else {
                setStickerPickerSelected(0);
                setTabBarPosition(0);
            }
        } else {
            showEmoticonPicker();
        }
        // Setting both adapters again makes the pager and the tab bar rebuild their pages and tabs
        // from the current lists.
        viewPager.setAdapter(pagerAdapter);
        pageIndicatorScroller.setAdapter(this.tabAdapter);

        // Starts loading packs even if the view has not been made visible yet.
        stickerPacksTask.start();
    }

    public final void setStickerPickerListener(StickerPicker.StickerPickerListener listener) {
        // Wraps the caller's listener so every click first moves the sticker to the front of the
        // recent list. A null listener makes clicks do nothing at all, not even the recent-list
        // update.
        stickerPickListener = new StickerPicker.StickerPickerListener() {
            @Override
            public final void onStickerClicked(Sticker sticker, int position) {
                if (listener != null) {
                    RecentStickerStore store = recentStore;
                    String stickerId = sticker.id;
                    // Stickers without an id are passed on but not recorded.
                    if (!TextUtils.isEmpty(stickerId)) {
                        ArrayList<String> recentStickers = store.getRecentStickers();
                        // A repeat click moves the id to the front instead of adding a duplicate.
                        // A new id added to a list of 24 first removes the last entry, so the list
                        // never grows past 24.
                        if (recentStickers.contains(stickerId)) {
                            recentStickers.remove(stickerId);
                        } else if (recentStickers.size() >= 24) {
                            // drop the oldest entry to keep the list bounded
                            recentStickers.remove(recentStickers.size() - 1);
                        }
                        recentStickers.add(0, stickerId);
                        // Ids are joined with a trailing ### after each one, for example front b
                        // then a gives b###a###; the store must split the string the same way.
                        StringBuilder builder = new StringBuilder();
                        Iterator<String> iterator = recentStickers.iterator();
                        while (iterator.hasNext()) {
                            builder.append(iterator.next()).append("###");
                        }
                        // Written asynchronously with apply, so the stored list may lag behind by
                        // a moment when it is read right away.
                        store.prefs.edit().putString("recently_used_sticker", builder.toString()).apply();
                    }
                    // The caller's listener runs after the recent list is saved, with the original
                    // position.
                    listener.onStickerClicked(sticker, position);
                }
            }
        };
        recentlyUsedPicker.setStickerPickerListener(stickerPickListener);
    }

    public final void setOnCartClickedListener(OnClickListener listener) {
        cartClickListener = listener;
    }

    /**
     * Shows only the emoticon grid and clears the tab bar selection, since no pack is active.
     */
    private void showEmoticonPicker() {
        setPanelVisibility(emoticonPicker, emoticonButton, View.VISIBLE);
        setPanelVisibility(recentlyUsedPicker, recentlyUsedButton, View.GONE);
        hidePanels();
        holdToPreviewText.setVisibility(View.GONE);
    }

    /**
     * The ids are refreshed before the recent panel is shown, so a sticker clicked moments ago
     * appears.
     */
    private void showRecentStickers() {
        recentStickerIds.computed.refresh();
        setPanelVisibility(emoticonPicker, emoticonButton, View.GONE);
        setPanelVisibility(recentlyUsedPicker, recentlyUsedButton, View.VISIBLE);
        recentStickerIds.size();
        holdToPreviewText.setVisibility(View.GONE);
        hidePanels();
    }

    /**
     * Keeps each panel and its tab button in step: the button is selected exactly when its panel
     * is visible.
     */
    private static void setPanelVisibility(View view, ImageButton button, int visibility) {
        view.setVisibility(visibility);
        button.setSelected(visibility == VISIBLE);
    }

    /**
     * Hides the sticker pager and the hint; passing -1 clears the tab highlight without scrolling
     * the tab bar.
     */
    private void hidePanels() {
        viewPager.setVisibility(View.GONE);
        setTabBarPosition(-1);
        if (previewHintView != null) {
            previewHintView.setVisibility(View.GONE);
        }
    }

    private void setStickerPickerSelected(int position) {
        // Once packs have loaded and none are visible, asking for a pack page falls back to
        // emoticons. Before loading finishes, the empty pager is shown instead.
        if (stickersLoaded && stickerPacks.isEmpty()) {
            showEmoticonPicker();
        } else {
            setPanelVisibility(emoticonPicker, emoticonButton, View.GONE);
            setPanelVisibility(recentlyUsedPicker, recentlyUsedButton, View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            // Jumps to the page without animation; the position is a pager position, so callers
            // convert pack indexes first.
            viewPager.setCurrentItem(position, false);
            holdToPreviewText.setVisibility(View.GONE);
            if (showPreviewHint) {
                if (previewHintView == null) {
                    // The hint view is looked up and wired the first time it is needed. It
                    // swallows every touch so the stickers underneath cannot be used until the
                    // hint is closed.
                    previewHintView = findViewById(R.id.preview_hint);
                    //consume all touches on the layout
                    previewHintView.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    previewHintView.findViewById(R.id.preview_hint_close).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closing the hint drops the view reference and stores false, so the
                            // hint stays hidden in later sessions as well.
                            showPreviewHint = false;
                            if (previewHintView != null) {
                                previewHintView.setVisibility(GONE);
                                previewHintView = null;
                            }
                            SharedPreferences.Editor editor = Alaskaki.getDefaultPreferences().edit();
                            editor.putBoolean("stickers_preview_show_hint", false);
                            editor.apply();
                        }
                    });
                }
                previewHintView.setVisibility(View.VISIBLE);
            } else {
                if (previewHintView != null) {
                    previewHintView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public final void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Visibility drives the monitors: they only watch data while the pager can be seen.
        setMonitorState(visibility == View.VISIBLE);
    }

    /**
     * Starts or stops the three monitors together. Stopping also invalidates the recent ids, so
     * they are computed again on the next start.
     */
    public final void setMonitorState(boolean visible) {
        if (visible) {
            stickerPacksTask.start();
            shopBadgeTask.start();
            recentStickersTask.start();
        } else {
            stickerPacksTask.stop();
            shopBadgeTask.stop();
            recentStickersTask.stop();
            recentStickerIds.invalidate();
        }
    }

    /**
     * Shows the visible pack with this id; an id not (yet) among them leaves the pager as it is.
     */
    public final void selectStickerPack(String packId) {
        for (int i = 0; i < stickerPacks.size(); i++) {
            if (stickerPacks.get(i).id.equals(packId)) {
                setStickerPickerSelected(toDisplayPosition(i));
                // The tab bar is not mirrored, so it takes the raw pack index while the pager
                // takes the display position.
                setTabBarPosition(i);
                return;
            }
        }
    }

    public final void setTabBarPosition(int position) {
        // Negative positions clear the selection without scrolling the tab bar.
        if (position >= 0) {
            pageIndicatorScroller.smoothScrollToPosition(position);
        }
        tabAdapter.setSelectedPosition(position);
    }

    /**
     * Visible sticker packs, in pager order
     */
    final List<StickerPack> stickerPacks = new ArrayList<>();

    /**
     * Tab bar items: one per visible sticker pack, followed by a trailing item
     */
    private final List<PickerItem> tabItems = new ArrayList<>();

    /**
     * RecyclerView adapter for the sticker pack tab bar
     */
    final class StickerPackTabAdapter extends SelectableRecyclerAdapter {
        /**
         * Tab items come from the enclosing tabItems list, which stickerPacksTask rebuilds before
         * it calls notifyDataSetChanged.
         */
        public StickerPackTabAdapter(Context context, final RecyclerView view) {
            super(context, view);
        }

        @Override
        public final Object getItem(int pos) {
            return isValidPosition(pos);
        }

        /**
         * Clamps negative positions to the first tab; positions past the end are not clamped.
         */
        private PickerItem isValidPosition(int pos) {
            return tabItems.get(pos < 0 ? 0 : pos);
        }

        @Override
        public final long getItemId(int pos) {
            PickerItem pickerItem = isValidPosition(pos);
            // Item ids are the items' hash codes. A hash equal to RecyclerView.NO_ID is logged and
            // still returned.
            int id = pickerItem.hashCode();
            if (id == RecyclerView.NO_ID) {
                Logger.warn("StickerPackTabAdapter: getting invalid hashCode for position=%d", pos);
            }
            return id;
        }

        @Override
        public final int getItemViewType(int pos) {
            // View types are item kinds shifted down by one, and createView compares against the
            // same kind minus one.
            return isValidPosition(pos).kind - 1;
        }

        @Override
        public final int getItemCount() {
            return tabItems.size();
        }

        @Override
        public final ItemBinder<PickerItem> createItemHolder(ViewGroup viewGroup, int viewType) {
            return new TabViewHolder(viewType);
        }

        /**
         * View holder for items in the sticker pack tab bar
         */
        final class TabViewHolder implements View.OnClickListener, SelectableItemBinder {
            /**
             * Stays -1 until the first bind, so a click on an unbound holder is ignored.
             */
            private int position = -1;
            private int type;
            private View root;
            private ImageView icon;
            private View animatedIcon;

            @Override
            public final void bind(Object item, int pos) throws ObservableException {
                final PickerItem pickerItem = (PickerItem) item;
                position = pos;
                //Handle settings button
                switch (pickerItem.kind) {
                    // The settings kind shows a fixed icon and no animated marker.
                    case PickerItem.PickerItemKind.SETTINGS:
                        icon.setImageResource(R.drawable.selector_vg_settings);
                        if (animatedIcon != null) {
                            animatedIcon.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        //Handle image loading
                        String collectionId = pickerItem.stickerPack.id;
                        // The tab icon comes from the first sticker of the pack's collection;
                        // while that list is pending or empty, a placeholder is shown.
                        StickerQuery sq = new StickerQuery();
                        sq.setCollectionId(collectionId);
                        ObservableList<Sticker> list = Alaskaki.getDataModel().observeSticker(sq);
                        if (list.isPending() || list.get().isEmpty()) {
                            icon.setImageResource(R.drawable.sticker_placeholder_thumbnail);
                        } else {
                            String iconUrl = list.get().get(0).iconUrl;
                            try {
                                ImageView imageView = icon;
                                if (!ImageUtil.isViewDestroyed(imageView)) {
                                    GlideDrawableImageViewTarget target = new GlideDrawableImageViewTarget(imageView, 1) {
                                        @Override
                                        public final void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                            //Immediately stop animation if we were called on animated drawables
                                            resource.stop();
                                            // Stopping the drawable before setting it leaves
                                            // animated icons frozen on the tab.
                                            super.setResource(resource);
                                        }
                                    };
                                    Glide.with(imageView.getContext())
                                            .load(iconUrl)
                                            .dontAnimate()
                                            .placeholder(R.drawable.sticker_placeholder_thumbnail)
                                            .error(R.drawable.sticker_placeholder_thumbnail)
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .into(target);
                                }
                            } catch (Exception e) {
                                Logger.error(e, "sticker pager");
                            }
                            // Only a decoded type of image/gif marks the tab as animated; a null
                            // or any other type counts as static.
                            pickerItem.iconType = TextUtils.equals(getMimeType(iconUrl), "image/gif") ?
                                    PickerItem.PickerItemType.ANIMATED : PickerItem.PickerItemType.STATIC;

                            //Handle animated icon
                            if (animatedIcon != null) {
                                // Only the plain tab layout has the animated marker view, so
                                // promoted and exclusive tabs skip this step.
                                switch (pickerItem.iconType) {
                                    case PickerItem.PickerItemType.ANIMATED:
                                        animatedIcon.setVisibility(View.VISIBLE);
                                        break;
                                    default:
                                        animatedIcon.setVisibility(View.INVISIBLE);
                                        break;
                                }
                            }
                        }
                        break;
                }
            }

            public TabViewHolder(int viewType) {
                this.type = viewType;
            }

            @Override
            public final View createView(LayoutInflater inflater, ViewGroup parent) {
                // Promoted and exclusive tabs use their own layouts; every other kind, settings
                // included, uses the plain tab layout.
                if (type == PickerItem.PickerItemKind.PROMOTED_PACK - 1) {
                    root = inflater.inflate(R.layout.picker_tab_promoted_item, parent, false);
                } else if (type == PickerItem.PickerItemKind.EXCLUSIVE_PACK - 1) {
                    root = inflater.inflate(R.layout.picker_tab_exclusive_item, parent, false);
                } else {
                    root = inflater.inflate(R.layout.picker_tab_item, parent, false);
                    animatedIcon = root.findViewById(R.id.animated_tab_icon);
                }
                icon = (ImageView) root.findViewById(R.id.picker_tab_icon);
                root.setOnClickListener(this);
                return root;
            }

            @Override
            public final void recycle() {
                // Cancels pending image work for the icon when the holder is recycled.
                ImageWorker.cancelWork(icon);
            }

            /**
             * Reads the image type through the content resolver by decoding bounds only. If
             * opening or reading fails, it returns whatever type the options hold, which may be
             * null.
             */
            private String getMimeType(String imagePath) {
                String mimeType;
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                Uri imageUri = Uri.parse(imagePath);
                try {
                    InputStream inp = EmoticonStickerPager.this.getContext().getContentResolver().openInputStream(imageUri);
                    BitmapFactory.decodeStream(inp, null, bmOptions);
                    inp.close();
                    // With inJustDecodeBounds set, decodeStream fills outMimeType and the image
                    // sizes without making a bitmap.
                    mimeType = bmOptions.outMimeType;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    mimeType = bmOptions.outMimeType;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    mimeType = bmOptions.outMimeType;
                }
                return mimeType;
            }

            @Override
            public final void setSelected(boolean selected) {
                // The selected tab gets the highlight colour and full opacity; other tabs are
                // transparent at 70 percent opacity.
                root.setBackgroundResource(selected ? R.color.sticker_picker_selected_color : R.color.transparent);
                icon.setAlpha(selected ? 1.0f : 0.7f);
            }

            @Override
            public final void onClick(View v) {
                if (position >= 0) {
                    onTabClicked(position, tabItems.get(position));
                }
            }
        }

        /**
         * Called by EmoticonStickerPager.TabViewHolder when a tab has been clicked.
         *
         * @param pos  position of tab clicked
         * @param item picker item of the clicked tab
         */
        private void onTabClicked(int pos, PickerItem item) {
            // Pack tabs select themselves and show the matching page. Settings and promoted tabs
            // open an activity and leave the selection alone. Other kinds do nothing.
            switch (item.kind) {
                case PickerItem.PickerItemKind.STICKER_PACK:
                case PickerItem.PickerItemKind.EXCLUSIVE_PACK:
                    setSelectedPosition(pos);
                    setStickerPickerSelected(toDisplayPosition(pos));
                    break;
                case PickerItem.PickerItemKind.SETTINGS:
                    // Open settings activity
                    Intent intent = new Intent(EmoticonStickerPager.this.getContext(), StickerSettingsActivity.class);
                    EmoticonStickerPager.this.getContext().startActivity(intent);
                    break;
                case PickerItem.PickerItemKind.PROMOTED_PACK:
                    // open details activity
                    Intent detailsIntent = new Intent(EmoticonStickerPager.this.getContext(), StickerDetailsActivityNew.class);
                    String packId;
                    switch (item.kind) {
                        case PickerItem.PickerItemKind.STICKER_PACK:
                        case PickerItem.PickerItemKind.EXCLUSIVE_PACK:
                            packId = item.stickerPack.id;
                            break;
                        case PickerItem.PickerItemKind.PROMOTED_PACK:
                            // Promoted tabs pass their promoted pack's id as the pack_id extra.
                            packId = item.promotedPack.getId();
                            break;
                        default:
                            packId = "";
                            break;
                    }
                    detailsIntent.putExtra("pack_id", packId);
                    EmoticonStickerPager.this.getContext().startActivity(detailsIntent);
                    break;
            }
        }
    }

    /**
     * Rebuilds stickerPacks and tabItems from the data model's pack list whenever that list
     * changes, then notifies both adapters. Both lists are cleared and filled together, so tab i
     * matches pack i for every visible pack.
     */
    private final ObservableMonitor stickerPacksTask = new ObservableMonitor((byte) 0) {
        // One shared trailing item is added to the end of the tab list on each rebuild; its kind
        // comes from PickerItem's no-argument constructor.
        private final PickerItem trailingItem = new PickerItem();

        @Override
        protected final void evaluate() throws ObservableException {
            ObservableList<StickerPack> list = Alaskaki.getDataModel().getShareStatuses();
            // While the list is still pending, nothing changes and stickersLoaded stays false.
            if (!list.isPending()) {
                ArrayList<StickerPack> packs = new ArrayList<>(list.get());
                // Packs are sorted by sortOrder, highest first, then by secondaryOrder, highest
                // first, then by id in reverse order.
                Collections.sort(packs, new Comparator<StickerPack>() {
                    @Override
                    public int compare(StickerPack p1, StickerPack p2) {
                        int order = UiUtils.signum(p2.sortOrder - p1.sortOrder);
                        if (order == 0) {
                            order = UiUtils.signum(p2.secondaryOrder - p1.secondaryOrder);
                            if (order == 0) {
                                order = p2.id.compareTo(p1.id);
                            }
                        }
                        return order;
                    }
                });
                stickerPacks.clear();
                tabItems.clear();
                for (StickerPack pack : packs) {
                    // Hidden packs are left out of both the pager and the tabs.
                    if (!pack.hidden) {
                        stickerPacks.add(pack);
                        tabItems.add(new PickerItem(pack));
                    }
                }
                stickersLoaded = true;

                tabItems.add(trailingItem);

                if (stickerPacks.isEmpty()) {
                    //When no more packs are present, switch back to emoticons
                    showEmoticonPicker();
                }
                // Both adapters must be notified after the lists change, since they read the
                // shared lists directly.
                tabAdapter.notifyDataSetChanged();
                pagerAdapter.notifyDataSetChanged();

                //While emoticons or recently used stickers are selected, only switch to the first sticker pack
                //when the pack count changed from a non-zero value.
                boolean sizeWasChanged = true;
                if (emoticonButton.isSelected() || recentlyUsedButton.isSelected()) {
                    // The count includes hidden packs. Example: a last count of 5 and a new count
                    // of 6 jumps to the first pack, while a last count of 0 only records 6. When a
                    // pack page is showing, the update always returns to the first pack.
                    sizeWasChanged = lastStickerCount != 0 && lastStickerCount != packs.size();
                    lastStickerCount = packs.size();
                }
                //Force pager to scroll back to position zero of the newly selected sticker list
                if (sizeWasChanged) {
                    // Pack index 0 becomes a display position for the pager; the tab bar takes
                    // index 0 directly.
                    setStickerPickerSelected(toDisplayPosition(0));
                    setTabBarPosition(0);
                }
            }
        }
    };

    /**
     * When the data model disables the shop, the button and badge are hidden; otherwise the button
     * shows and the badge follows collectionsToSplat.
     */
    private ObservableMonitor shopBadgeTask = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            if (Alaskaki.getDataModel().isShopDisabled()) {
                shopButton.setVisibility(GONE);
                shopButtonBadge.setVisibility(GONE);
            } else {
                shopButton.setVisibility(VISIBLE);
                boolean isBadgesEnabled = collectionsToSplat.get();
                if (shopButtonBadge != null) {
                    shopButtonBadge.setVisibility(isBadgesEnabled ? VISIBLE : GONE);
                }
            }
        }
    };

    public final int toDisplayPosition(int position) {
        // In right-to-left layouts, a pack index is mirrored into a pager position. For example,
        // with 4 packs, index 1 becomes 2. Indexes at or past the pack count pass through
        // unchanged, and so does any index when there is only one pack.
        if (UiUtils.isRtlLayout() && position < stickerPacks.size() && stickerPacks.size() >= 0) {
            int count = stickerPacks.size();
            switch (count) {
                case 1:
                    return position;
                default:
                    return (count - 1) - position;
            }
        }
        return position;
    }

    /**
     * Adapter for ViewPager of stickers
     */
    final class StickerPickerPagerAdapter extends PagerAdapter {
        /**
         * Set to a ScrollToPackTask while one is waiting; the task clears it again once it
         * succeeds.
         */
        ConditionalMonitor scrollTask = null;
        /**
         * Keyed by identity so that a page's own monitor is found even if the page compares equal
         * to another object.
         */
        private final java.util.IdentityHashMap<Object, ObservableMonitor> pageTasks = new java.util.IdentityHashMap<>();

        private StickerPickerPagerAdapter() {
        }

        StickerPickerPagerAdapter(byte b) {
            this();
        }

        @Override
        public final int getItemPosition(Object object) {
            // A page whose pack is no longer visible returns POSITION_NONE so the pager destroys
            // it. Otherwise its new index is mirrored like any other position.
            StickerPack pack = ((StickerPicker) object).getStickerPack();
            int position = stickerPacks.indexOf(pack);
            return position < 0 ? PagerAdapter.POSITION_NONE : toDisplayPosition(position);
        }

        @Override
        public final int getCount() {
            return stickerPacks.size();
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // Each page object is its StickerPicker view.
            return ObjectUtil.areEqual(view, object);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            StickerPicker picker = new StickerPicker(getContext());
            picker.setStickerPreviewListener(previewListener);
            picker.setStickerPickerListener(stickerPickListener);
            // The pager's position is converted back to a pack index before the pack is looked up;
            // in right-to-left layouts, the first pager page shows the last pack.
            int pos = toDisplayPosition(position);
            final StickerPack pack = stickerPacks.get(pos);
            String packId = pack.id;
            // Each page observes its own pack's stickers and refreshes its picker whenever they
            // change; the monitor lives until destroyItem stops it.
            ObservableMonitor task = new ObservableMonitor((byte) 0) {
                @Override
                protected void evaluate() throws ObservableException {
                    StickerQuery sq = new StickerQuery();
                    sq.setCollectionId(packId);
                    ObservableList<Sticker> list = Alaskaki.getDataModel().observeSticker(sq);
                    if (!list.isPending()) {
                        List<Sticker> stickers = list.get();
                        ArrayList<Sticker> nonHiddenStickers = new ArrayList<>();
                        for (Sticker sticker : stickers) {
                            if (!sticker.hidden) {
                                nonHiddenStickers.add(sticker);
                            }
                        }
                        // Stickers are ordered by sortOrder, lowest first, and then by sortKey in
                        // reverse order; hidden stickers were already dropped.
                        Collections.sort(nonHiddenStickers, new Comparator<Sticker>() {
                            @Override
                            public int compare(Sticker s1, Sticker s2) {
                                int order = UiUtils.signum(s1.sortOrder - s2.sortOrder);
                                if (order == 0) {
                                    order = s2.sortKey.compareTo(s1.sortKey);
                                }
                                return order;
                            }
                        });
                        picker.setData(nonHiddenStickers);
                        // Stores the raw pager position, not the pack index.
                        picker.position = position;
                    }
                }
            };
            // Started right away, so a page may appear empty until its first non-pending result.
            task.start();
            // Tasks are keyed by page object, since a page's position can change, so destroyItem
            // can stop the one started for that page.
            pageTasks.put(picker, task);

            container.addView(picker, 0);
            return picker;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The page view is removed first; the page's monitor is then taken from the map and
            // stopped.
            container.removeView((View) object);
            // Expects a task to be registered for this page, which instantiateItem always
            // does.
            pageTasks.remove(object).stop();
        }

        /**
         * Conditional monitor which scrolls the pager to the sticker pack with the given id
         * once that pack is available.
         */
        final class ScrollToPackTask extends ConditionalMonitor {
            private final String packId;

            ScrollToPackTask(String packId) {
                this.packId = packId;
            }

            @Override
            protected final boolean isSatisfied() throws ObservableException {
                // Checks each visible pack in order; the first one whose id matches is scrolled to
                // with animation.
                for (int i = 0; i < stickerPacks.size(); i++) {
                    StickerPack pack = stickerPacks.get(i);
                    if (pack.id.equals(packId)) {
                        // The pack index is used as the pager position directly, without
                        // toDisplayPosition.
                        viewPager.setCurrentItem(i, true);
                        scrollTask = null;
                        return true;
                    }
                }
                return false;
            }
        }
    }

    /**
     * The search started from the input panel for a typed code. Only one runs at a time: the
     * panel stops the previous monitor before it starts a new one.
     */
    final StickerSearch stickerSearch = new StickerSearch();

    final class StickerSearch {
        SearchMonitor monitor;

        /**
         * Moves the pager to the first visible sticker pack whose name contains the code, ignoring
         * case, once that pack is listed.
         */
        final class SearchMonitor extends ConditionalMonitor {
            private final String code;

            SearchMonitor(String code) {
                // The code is lowercased once, with a fixed locale, so matching does not depend on
                // the device language.
                this.code = code.toLowerCase(Locale.US);
            }

            @Override
            protected final boolean isSatisfied() throws ObservableException {
                for (int i = 0; i < stickerPacks.size(); i++) {
                    // Each pack name is lowercased the same way, and only the first match in pack
                    // order is selected.
                    if (stickerPacks.get(i).name.toLowerCase(Locale.US).contains(code)) {
                        setStickerPickerSelected(toDisplayPosition(i));
                        setTabBarPosition(i);
                        // Clearing the field marks the search as finished, so the panel does not
                        // need to stop it.
                        monitor = null;
                        return true;
                    }
                }
                return false;
            }
        }
    }

    /**
     * Modes for setPickerMode: stickers off with only emoticons, stickers on with emoticons first,
     * or stickers on with stickers first.
     */
    public enum PickerMode {
        STICKERS_DISABLED_EMOTICON_DEFAULT,
        STICKERS_ENABLED_EMOTICON_DEFAULT,
        STICKERS_ENABLED_STICKERS_DEFAULT
    }
}
