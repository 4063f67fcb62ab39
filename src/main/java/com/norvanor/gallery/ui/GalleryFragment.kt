/*
 * Runs a media picker screen: a pager of album grids, a three-column grid for the open album, and
 * a toolbar whose send button returns the picked paths to the hosting activity. Taps and toolbar
 * buttons become GalleryEvent objects dispatched to presenter.store. Each new State comes back
 * through onLoaded into the state observable, and loadTask.evaluate either redraws the views from
 * it or, when its loading flag is set, finishes the activity with the result. onCreate and
 * onViewCreated depend on onAttach having already stored mainActivity and linked the presenter.
 * Album lists are queried lazily in selectTab, which onResume calls only after the storage
 * permission check passes.
 */
package com.norvanor.gallery.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.bumptech.glide.Glide
import com.norvanor.R
import com.norvanor.bali.ui.main.base.BaliWatchedActivity
import com.norvanor.gallery.model.MediaItem
import com.norvanor.gallery.state.GalleryLoader
import com.norvanor.gallery.state.GalleryState
import com.norvanor.gallery.ui.decoration.GridItemDecoration
import com.norvanor.gallery.ui.widget.GalleryToolbar
import com.norvanor.log.Logger
import com.norvanor.media.MediaUtils
import com.norvanor.async.ObservableMonitor
import com.norvanor.ui.StatusBarDarkModeHelper
import com.norvanor.ui.ToolbarStyler
import com.norvanor.ui.action.GalleryEvent
import com.norvanor.ui.action.GalleryEvent.ClearSelectionEvent
import com.norvanor.ui.action.GalleryEvent.ClickAlbumEvent
import com.norvanor.ui.action.GalleryEvent.ClickBackEvent
import com.norvanor.ui.action.GalleryEvent.ClickMediaEvent
import com.norvanor.ui.action.GalleryEvent.ErrorEvent
import com.norvanor.ui.action.GalleryEvent.InfoEvent
import com.norvanor.ui.action.GalleryEvent.MaxImageSelectionEvent
import com.norvanor.ui.action.GalleryEvent.PreSelectEvent
import com.norvanor.ui.action.GalleryEvent.SendEvent
import com.norvanor.ui.action.GalleryEvent.ShowEvent
import com.norvanor.ui.adapters.GalleryAdapter
import com.norvanor.ui.flux.State
import com.norvanor.ui.fragments.PresenterFragment
import com.norvanor.util.ObservableValue
import com.norvanor.util.PermissionUtils
import com.norvanor.util.StringUtils
import com.norvanor.util.UiUtils
import com.norvanor.messages.store.SafeValidator
import java.lang.ref.WeakReference
import java.text.NumberFormat
import java.util.ArrayList

class GalleryFragment : PresenterFragment<State>() {
    @BindView(2131361890)
    lateinit var galleryAlbumContainer: View

    @BindView(2131361889)
    lateinit var galleryAlbums: ViewPager

    @BindView(2131361871)
    lateinit var galleryMedias: RecyclerView

    @BindView(2131361887)
    lateinit var galleryTab: TabLayout

    private lateinit var itemDecoration: GridItemDecoration

    private var mainActivity: BaliWatchedActivity? = null

    @BindView(2131361859)
    lateinit var mBtnWrapper: View

    private lateinit var mediaAdapter: GalleryAdapter

    @BindView(2131361860)
    lateinit var mButtonToolbar: GalleryToolbar
    /**
     * Declared lateinit with no binding in this class, so reading it before something assigns it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var messagesPresenter: SafeValidator

    @BindView(2131361867)
    lateinit var mSubTitle: TextView

    /**
     * Set in onCreate from include_video and can only be true when supportsVideo is; it decides
     * whether the second tab and the tab strip appear.
     */
    private var includeVideo: Boolean = false
    /**
     * Defaults to 10 and is forced to 1 by single_selection; onViewCreated hands it to the store
     * as MaxImageSelectionEvent.
     */
    private var maxSelection: Int = 10
    lateinit var presenter: GalleryLoader
    /**
     * Filled by onLoaded with every store state; loadTask reads it.
     */
    lateinit var state: ObservableValue<GalleryState>
    /**
     * Comes from returned.path.combine; it chooses how loadTask packs the result and is also
     * copied into presenter.loading, which picks the selection rules in mediaListener.
     */
    private var returnPaths: Boolean = false

    /**
     * Replaced in onViewCreated by one or two titles; its size is the pager's page count.
     */
    private var tabTitles = intArrayOf(R.string.gallery_photos_tab, R.string.gallery_videos_tab)
    private val supportsVideo = UiUtils.isJellyBeanMr2OrLater()
    /**
     * Index 0 is an ALBUMS tab and index 1 an ITEMS tab; only the second is built with the extra
     * !supportsVideo argument.
     */
    private val tabItems = arrayOf(GalleryTabItem(GalleryTabItem.TabType.ALBUMS), GalleryTabItem(!supportsVideo, GalleryTabItem.TabType.ITEMS))
    /**
     * Becomes true once the last pager page is inflated; until then loadTask ignores state,
     * because the tab views it fills do not exist yet.
     */
    private val loaded = ObservableValue(false)
    // Applies the current gallery state once every tab page has been inflated.
    private val loadTask = object : ObservableMonitor(0.toByte()) {
        // Reads both state and loaded and returns early until both are ready, so calls made before
        // the views exist have no effect.
        override fun evaluate() {
            val state = this@GalleryFragment.state.get()
            if (!loaded.get() || state == null) {
                return
            }
            // rootPath and selectedTitle, when set, are shown as snackbar messages before anything
            // else is applied.
            if (state.rootPath != null) {
                UiUtils.showSnackbarDefault(getActivity(), state.rootPath!!)
            }

            if (state.selectedTitle != null) {
                UiUtils.showSnackbarDefault(getActivity(), state.selectedTitle!!)
            }

            // A set loading flag means picking is done: an empty selection gives RESULT_CANCELED,
            // otherwise RESULT_OK with the paths, and in both cases the activity finishes.
            if (state.loading) {
                if (state.selectedMedia.isEmpty()) {
                    mainActivity!!.setResult(Activity.RESULT_CANCELED)
                } else {
                    val intent = Intent()
                    // Without returnPaths, photo paths go into all_path and videos are kept apart;
                    // videoPath is overwritten on each video, so for photos a, b and video v the
                    // result is all_path [a, b] and video_path v.
                    if (!returnPaths) {
                        val paths = ArrayList<String>()
                        var videoPath: String? = null
                        for (media in state.selectedMedia) {
                            if (!media.isVideo) {
                                paths.add(media.path)
                                Logger.info("Found a image to share")
                            } else {
                                videoPath = media.path
                                Logger.info("Found a video to share")
                            }
                        }
                        intent.putExtra("all_path", paths.toTypedArray())
                        // TextUtils.isEmpty is true for null as well as empty, so video_path is
                        // left out when no video was picked.
                        if (!TextUtils.isEmpty(videoPath)) {
                            Logger.info("Added video paths to the intent")
                            intent.putExtra("video_path", videoPath)
                        }
                    } else {
                        // With returnPaths, photos and videos share all_path, and items with empty
                        // paths are skipped.
                        val paths = ArrayList<String>()
                        for (media in state.selectedMedia) {
                            val path = media.path
                            if (!TextUtils.isEmpty(path)) {
                                paths.add(path)
                                Logger.info("Found a media path to share")
                            }
                        }
                        intent.putExtra("all_path", paths.toTypedArray())
                    }
                    mainActivity!!.setResult(Activity.RESULT_OK, intent)
                }
                mainActivity!!.finish()
            } else {
                // An open album shows the media grid and hides the album pager; with no album it
                // is the reverse. The shared decoration's span count follows the visible grid: 2
                // for albums, 3 for media.
                galleryMedias.setVisibility(if (state.selectedAlbum != null) View.VISIBLE else View.GONE)
                galleryAlbumContainer.setVisibility(if (state.selectedAlbum == null) View.VISIBLE else View.GONE)
                itemDecoration.spanCount = if (state.selectedAlbum == null) 2 else 3
                // Tab 0 gets albums and tab 1 recentAlbums; mediaAdapter is refreshed only while
                // an album is open.
                tabItems[0].setItems(state.albums)
                tabItems[1].setItems(state.recentAlbums)
                if (state.selectedAlbum != null) {
                    mediaAdapter.setItems(state.selectedAlbum!!.items)
                }
                // A query equal to the literal Gallery shows the localized title; any other value
                // is shown as it stands and must not be null here.
                mButtonToolbar.setTitle(if (state.query == "Gallery") getString(R.string.gallery_title) else state.query!!)
                updateToolbar(state.selectedAlbum != null, state.selectedMedia.size)
            }
        }
    }

    /**
     * Turns a tap into at most one event. Album taps dispatch ClickAlbumEvent. For media,
     * presenter.loading picks one of two rule sets. Taps on an item that is already selected
     * always pass as ClickMediaEvent, so deselection is never blocked.
     */
    private val mediaListener = object : GalleryAdapter.ItemClickListener<MediaItem> {
        override fun onItemClick(item: MediaItem) {
            val presenter = presenter
            if (item is MediaItem.AlbumItem) {
                presenter.store.dispatch(ClickAlbumEvent(item))
            } else {
                val media = item as MediaItem.SingleMedia
                val state = presenter.store.state
                var event: GalleryEvent? = null
                if (presenter.loading) {
                    if (media.selected) {
                        event = ClickMediaEvent(media)
                    } else {
                        val selected = state!!.selectedMedia
                        // With loading set, 30 or more selected items block any new item (e.g. the
                        // 31st tap only yields an InfoEvent); below that, a video is refused when
                        // countSelected(selected, true) is above zero.
                        if (selected.size < 30) {
                            if (media.isVideo && GalleryLoader.countSelected(selected, true) > 0) {
                                event = GalleryLoader.formatText(presenter.fragmentRef, R.string.imagepicker_single_video_only)
                            } else {
                                event = ClickMediaEvent(media)
                            }
                        } else {
                            // fragmentRef is weak; if the fragment is gone no text can be loaded,
                            // event stays null and nothing is dispatched.
                            val fragment = presenter.fragmentRef!!.get()
                            if (fragment != null) {
                                val errorText = fragment.getString(R.string.gallery_picture_maximum_items_exceeded)
                                event = InfoEvent(errorText)
                            }
                        }
                    }
                } else {
                    if (!media.isVideo) {
                        // Without loading, state.columns is the photo limit: with columns 3 and
                        // three photos counted by countSelected(..., false), a fourth unselected
                        // photo gets the limit text formatted with 3 instead of a click.
                        if (media.selected || GalleryLoader.countSelected(state!!.selectedMedia, false) < state.columns) {
                            event = ClickMediaEvent(media)
                        } else {
                            if (presenter.fragmentRef!!.get() != null) {
                                val text = String.format(presenter.fragmentRef!!.get()!!.getString(R.string.gallery_picture_selection_limit_toast),
                                        state.columns)
                                event = ErrorEvent(text)
                            } else {
                                Logger.debug("GalleryPresenter - Cannot show Toast for selection bigger than maxImageSelection")
                            }
                        }
                    } else if (!media.selected && GalleryLoader.countSelected(state!!.selectedMedia, true) > 0) {
                        if (presenter.fragmentRef!!.get() != null) {
                            event = ErrorEvent(presenter.fragmentRef!!.get()!!.getString(R.string.imagepicker_single_video_only))
                        } else {
                            Logger.debug("GalleryPresenter - Cannot show Toast for selection video")
                        }
                    } else {
                        event = ClickMediaEvent(media)
                    }
                }

                // Before a video is newly selected, MediaUtils.hasVideoTrack checks its file; a
                // file without a video track dispatches the invalid-video text instead.
                // Deselecting skips this check, and non-click events are dispatched unchanged.
                event?.apply {
                    if (this is ClickMediaEvent && !media.selected && media.isVideo
                            && !MediaUtils.hasVideoTrack(media.path)) {
                        presenter.store.dispatch(GalleryLoader.formatText(presenter.fragmentRef, R.string.compression_invalid_video_toast))
                    } else {
                        presenter.store.dispatch(this)
                    }
                }
            }
        }
    }

    /**
     * Shared by the send button and mBtnWrapper; both only dispatch SendEvent.
     */
    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            presenter.store.dispatch(SendEvent())
        }
    }

    companion object {
        /**
         * The bundle becomes the fragment arguments, which onCreate reads for single_selection,
         * include_video, returned.path.combine and pre_selected_files.
         */
        @JvmStatic
        fun newInstance(args: Bundle?): GalleryFragment {
            val fragment = GalleryFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // mainActivity was stored in onAttach, which Android calls before onCreate.
        mainActivity!!.getActivityComponent().inject(this)
        itemDecoration = GridItemDecoration(resources.getDimensionPixelSize(R.dimen.gallery_divider))
        arguments?.let {
            if (it.getBoolean("single_selection", false)) {
                maxSelection = 1
            }
            includeVideo = it.getBoolean("include_video", false) && supportsVideo
            returnPaths = it.getBoolean("returned.path.combine", false)
            // Copying returnPaths into presenter.loading selects which rule set mediaListener
            // applies.
            presenter.loading = returnPaths
            val preSelectedFiles = it.getStringArray("pre_selected_files")
            // The path map is cleared on every create; only paths that queryMediaByPaths resolves
            // are preselected, and nothing is dispatched when none resolve.
            presenter.selectedMediaByPath.clear()
            if (preSelectedFiles != null && preSelectedFiles.size != 0) {
                val preSelectedMedia = presenter.queryMediaByPaths(preSelectedFiles)
                if (!preSelectedMedia.isEmpty()) {
                    presenter.store.dispatch(PreSelectEvent(preSelectedMedia))
                }
            }
        }
    }

    /**
     * Any host other than BaliWatchedActivity throws RuntimeException. Otherwise the host is kept
     * and the presenter gets a weak reference to this fragment, used later to load strings, and is
     * registered as a store listener.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        controller.inject(this)
        loadTask.start()
        if (context == null || context !is BaliWatchedActivity) {
            throw RuntimeException("Activity is not instance of Bali")
        }
        mainActivity = context
        this.presenter.apply {
            fragmentRef = WeakReference(this@GalleryFragment)
            store.addListener(this)
        }
    }

    /**
     * Reverses onAttach: frees Glide's bitmap pool, stops loadTask, unregisters the presenter,
     * clears its fragment reference and drops mainActivity, so the store no longer calls back into
     * this fragment.
     */
    override fun onDetach() {
        Glide.get(activity).getBitmapPool().clearMemory()
        loadTask.stop()
        this.presenter.apply {
            store.listeners.remove(this)
            if (fragmentRef != null) {
                fragmentRef.clear()
            }
        }
        mainActivity = null
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.gallery_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before any of the annotated views below are used.
        ButterKnife.bind(this, view)
        // The videos title exists only when includeVideo is true; with a single title the pager
        // has one page and the tab strip is hidden further down.
        if (includeVideo) {
            tabTitles = intArrayOf(R.string.gallery_photos_tab, R.string.gallery_videos_tab)
        } else {
            tabTitles = intArrayOf(R.string.gallery_photos_tab)
        }
        presenter.store.dispatch(MaxImageSelectionEvent(maxSelection))
        galleryAlbums.setAdapter(object : PagerAdapter() {
            override fun getPageTitle(position: Int): CharSequence {
                return getString(tabTitles[position])
            }

            // Each page view is built once and cached in tabItem.rootView, so later calls return
            // it without adding it again. A new page gets a two-column grid, its own adapter
            // preloaded with the tab's current items, the shared itemDecoration and an empty-state
            // text.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                var root: View
                val tabItem = tabItems[position]
                val rootView = tabItem.rootView
                if (rootView != null) {
                    root = rootView
                } else {
                    root = LayoutInflater.from(container.context).inflate(R.layout.gallery_tab_item, container, false)
                    container.addView(root)
                    ButterKnife.bind(tabItem, root)
                    tabItem.rootView = root
                    val tabLayoutManager = GridLayoutManager(root.context, 2)
                    tabItem.mRecyclerView.setLayoutManager(tabLayoutManager)
                    tabItem.adapter = GalleryAdapter(mediaListener)
                    tabItem.adapter.setHasStableIds(true)
                    tabItem.adapter.setItems(tabItem.items)
                    tabItem.mRecyclerView.setAdapter(tabItem.adapter)
                    tabItem.mRecyclerView.addItemDecoration(itemDecoration)
                    // The items tab gets the empty-videos text and the others the empty-pictures
                    // text; an items tab whose singleSelection is set replaces it with the
                    // below-Jelly-Bean text.
                    if (GalleryTabItem.isItemsTab(tabItem.type)) {
                        tabItem.mEmptyView.setText(R.string.gallery_empty_videos_collection)
                    } else {
                        tabItem.mEmptyView.setText(R.string.gallery_empty_pictures_collection)
                    }
                    if (GalleryTabItem.isItemsTab(tabItem.type) && tabItem.singleSelection) {
                        tabItem.mEmptyView.setText(R.string.gallery_unsupported_video_bellow_jellybean)
                    }
                    // loaded turns true only once page count - 1 is built: with two tabs that is
                    // page 1, with one tab page 0. This is what lets loadTask start applying
                    // state.
                    if (position == count - 1) {
                        loaded.setValue(true)
                    }
                }

                return root
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                // The page object is the root view itself, so identity is the right match.
                return view === `object`
            }

            override fun getCount(): Int {
                return tabTitles.size
            }
        })

        galleryAlbums.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Changing pages reloads that tab's album list through selectTab.
                selectTab(position)
            }
        })
        galleryTab.setupWithViewPager(galleryAlbums)
        galleryTab.setVisibility(if (includeVideo) View.VISIBLE else View.GONE)

        // The album content grid uses three columns, matching span count 3 set in loadTask when an
        // album is open.
        mediaAdapter = GalleryAdapter(mediaListener)
        mediaAdapter.setHasStableIds(true)
        galleryMedias.setAdapter(mediaAdapter)
        val mediaLayoutManager = GridLayoutManager(view.context, 3)
        galleryMedias.setLayoutManager(mediaLayoutManager)
        galleryMedias.addItemDecoration(itemDecoration)
        mButtonToolbar.setPositiveButtonLabel(resources.getString(R.string.send))
        // Send stays disabled until updateToolbar sees at least one selected item.
        mButtonToolbar.setPositiveButtonEnabled(false)
        mButtonToolbar.setNegativeButtonOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val presenter = presenter
                presenter.store.dispatch(ClearSelectionEvent())
            }
        })
        mButtonToolbar.setPositiveButtonOnClickListener(clickListener)
        mBtnWrapper.setOnClickListener(clickListener)

        // Must be assigned before the styling calls below, which all read its activity.
        toolbarController = ToolbarStyler(mainActivity!!, mButtonToolbar)
        toolbarController.applyNavigationIcons()
        toolbarController.applyToolbarColors()

        (mButtonToolbar.findViewById(R.id.toolbar_subtitle) as TextView).setTextColor(
                ContextCompat.getColor(toolbarController!!.activity as Context, R.color.white))
        (mButtonToolbar.findViewById(R.id.toolbar_subtitle) as TextView).setBackgroundResource(R.drawable.gallery_selected_count_blue_background)
        mButtonToolbar.titleView.setTextColor(
                ContextCompat.getColor(toolbarController!!.activity as Context, R.color.black))
        mButtonToolbar.positiveButton.setTextColor(
                ContextCompat.getColorStateList(toolbarController!!.activity as Context, R.color.primary_text_color))
        // Left-to-right layouts put the cancel icon at the start of the negative button;
        // right-to-left layouts put the done icon at the end of the positive button.
        if (!toolbarController!!.activity.resources.getBoolean(R.bool.is_right_to_left)) {
            mButtonToolbar.negativeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.new_toolbar_cancel_button_icon, 0, 0, 0)
        } else {
            mButtonToolbar.positiveButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.new_toolbar_done_button_icon, 0)
        }
        StatusBarDarkModeHelper.applyDarkStatusBar(toolbarController!!.activity as Activity)

        // Set before updateToolbar, which reads supportActionBar to toggle the home arrow.
        mainActivity!!.setSupportActionBar(mButtonToolbar)
        mButtonToolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                goBack()
            }
        })
        // Starts with no open album and nothing selected.
        updateToolbar(false, 0)
    }

    // Tab 1 shows the video albums, every other tab the photo albums; both lists are loaded lazily.
    private fun selectTab(selectedTabIndex: Int) {
        // Both lists are cached on the presenter and reused on later calls. When includeVideo is
        // false the videos list is an empty ArrayList, so queryAlbums(true) is never run.
        val isVideosTab = selectedTabIndex == 1
        val presenter = presenter
        val items: List<MediaItem.AlbumItem>
        if (isVideosTab) {
            if (presenter.filteredAlbums == null) {
                presenter.filteredAlbums = if (includeVideo) presenter.queryAlbums(true) else ArrayList()
            }
            items = presenter.filteredAlbums!!
        } else {
            if (presenter.albums == null) {
                presenter.albums = presenter.queryAlbums(false)
            }
            items = presenter.albums!!
        }
        presenter.store.dispatch(ShowEvent(items, isVideosTab))
    }

    /**
     * Empty result arrays are only logged. For request code 34, if allGranted is false the
     * storage-write rationale is shown again with the same code.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Logger.debug("ImagePickerActivity.onRequestPermissionsResult: requestCode=$requestCode " + PermissionUtils.describeResults(permissions, grantResults))
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when {
            permissions.isEmpty() && grantResults.isEmpty() -> Logger.warn("empty permissions and/or grantResults")
            requestCode == 34 && !PermissionUtils.allGranted(grantResults) ->
                PermissionUtils.showDeniedRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE", R.string.rationale_write_external_storage_denied,
                        34, PermissionUtils.PermissionCallback(getActivity()))
        }
    }

    /**
     * The cast assumes the store only emits GalleryState; setting state is what passes new data to
     * loadTask.
     */
    override fun onLoaded(uiState: State) {
        state.setValue(uiState as GalleryState)
    }

    /**
     * Back navigation goes through the store as ClickBackEvent instead of closing the screen
     * directly.
     */
    fun goBack() {
        val presenter = presenter
        presenter.store.dispatch(ClickBackEvent())
    }

    /**
     * Every resume re-checks storage permission. When checkPermission returns true, the current
     * tab's albums are loaded; when it returns false, the activity finishes.
     */
    override fun onResume() {
        super.onResume()
        if (PermissionUtils.checkPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE", 34,
                        R.string.rationale_write_external_storage,
                        PermissionUtils.PermissionCallback(getActivity()))) {
            selectTab(galleryTab.getSelectedTabPosition())
        } else {
            getActivity()!!.finish()
        }
    }

    /**
     * lateinit; it is assigned in onViewCreated, so any earlier read throws.
     */
    private lateinit var toolbarController: ToolbarStyler

    /**
     * A positive count shows as a localized number subtitle and enables send; for example, 3
     * selected shows 3. The back-done layout and home arrow appear inside an album or when nothing
     * is selected. Only the album list with a selection uses the default layout.
     */
    private fun updateToolbar(inAlbum: Boolean, mediaCount: Int) {
        if (mediaCount > 0) {
            val numberFormat = NumberFormat.getNumberInstance()
            mSubTitle.setText(StringUtils.formatNumber(mediaCount.toString(), numberFormat))
            mSubTitle.setVisibility(View.VISIBLE)
        } else {
            mSubTitle.setVisibility(View.GONE)
        }
        val displayBackArrow = inAlbum || mediaCount <= 0
        mButtonToolbar.setPositiveButtonEnabled(mediaCount > 0)
        mButtonToolbar.setDisplayOption(if (displayBackArrow) GalleryToolbar.ToolbarDisplayOption.DISPLAY_OPTION_BACK_DONE else GalleryToolbar.ToolbarDisplayOption.DISPLAY_OPTION_DEFAULT)
        mButtonToolbar.setPositiveButtonLabel(getString(R.string.send))
        if (mainActivity!!.supportActionBar != null) {
            mainActivity!!.supportActionBar!!.setDisplayHomeAsUpEnabled(displayBackArrow)
        }
    }
}
