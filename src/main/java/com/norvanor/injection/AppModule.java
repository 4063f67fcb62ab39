/*
 * Supplies Dagger bindings for screen-level objects: tracker objects built around an EventTracker,
 * the initial gallery state with its store-backed loader, setup and invite collaborators, a
 * main-thread executor and an Rx main-thread scheduler. Every method except createPageLoadState is
 * static and builds only from its parameters, so only that binding needs the activity the module
 * was constructed with. No method carries a scope annotation, so each request builds a fresh
 * object, and the factories shown call these methods again on every get().
 */
package com.norvanor.injection;

import com.norvanor.Alaskaki;
import com.norvanor.phone.LocalContactEnhancer;
import com.norvanor.PreferenceStore;
import com.norvanor.adapters.trackers.EmptyTrackerOne;
import com.norvanor.adapters.trackers.EmptyTrackerTwo;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.adapters.trackers.StickerPackTracker;
import com.norvanor.adapters.trackers.TrackerHolder;
import com.norvanor.adapters.trackers.TrackerWrapper;
import com.norvanor.ads.AdsModel;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.gallery.state.GalleryLoader;
import com.norvanor.gallery.state.GalleryReducer;
import com.norvanor.gallery.state.GalleryState;
import com.norvanor.group.GroupStore;
import com.norvanor.invite.InvitesLoader;
import com.norvanor.setup.FeatureCarouselState;
import com.norvanor.setup.SetupPresenter;
import com.norvanor.setup.SetupState;
import com.norvanor.suggestions.SuggestionSectionLoader;
import com.norvanor.ui.activities.helpers.MediaShareHelper;
import com.norvanor.ui.flux.Store;
import com.norvanor.util.HandlerExecutor;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.Stopwatch;
import com.norvanor.util.TaskExecutor;

import dagger.Module;
import dagger.Provides;

import java.util.ArrayList;
import java.util.concurrent.Executor;

@Module
public class AppModule {

    /**
     * Activity passed at construction and read only by createPageLoadState. The module has no
     * no-argument constructor, so Dagger cannot create it and the instance must be given to the
     * component.
     */
    final BaliWatchedActivity component;

    public AppModule(BaliWatchedActivity object) {
        component = object;
    }

    /**
     * An instance method, so its factory has to hold the module object; every call builds a new
     * PageLoadState around the same activity.
     */
    @Provides
    public final PageLoadState createPageLoadState() {
        return new PageLoadState(component);
    }

    @Provides
    public static StickerPackTracker createTrackerAdapter(EventTracker eventTracker) {
        return new StickerPackTracker(eventTracker);
    }

    @Provides
    public static TrackerHolder createTrackerHelper(EventTracker eventTracker) {
        return new TrackerHolder(eventTracker);
    }

    @Provides
    public static TrackerWrapper createTrackerManager(EventTracker eventTracker) {
        return new TrackerWrapper(eventTracker);
    }

    @Provides
    public static EmptyTrackerOne createSimpleTracker() {
        return new EmptyTrackerOne();
    }

    @Provides
    public static EmptyTrackerTwo createBasicTracker() {
        return new EmptyTrackerTwo();
    }

    @Provides
    public static SuggestionSectionLoader createSuggestionSectionLoader(LocalContactEnhancer localContactEnhancer) {
        // The contacts come from the enhancer, and the app model from the static
        // Alaskaki.getAppModel(), at the moment each loader is provided rather than as graph
        // dependencies.
        return new SuggestionSectionLoader(localContactEnhancer.getContacts(), Alaskaki.getAppModel());
    }

    @Provides
    public static GalleryLoader createGalleryLoader(Executor executor, GalleryState galleryState) {
        // Each loader gets a Store of its own, seeded with the given state and run by a new
        // GalleryReducer on the graph's Executor, so loaders built separately hold separate
        // stores.
        return new GalleryLoader(new Store(galleryState, new GalleryReducer(), executor));
    }

    @Provides
    public static GalleryState createGalleryOptions() {
        // Initial gallery state: goBack false, scrollPosition 1, empty album, recent-album and
        // shown-item lists, and an empty title, all set on the builder before build().
        GalleryState.GalleryStateBuilder builder = new GalleryState.GalleryStateBuilder();
        builder.goBack = false;
        builder.scrollPosition = 1;
        GalleryState.GalleryStateBuilder listsBuilder = builder.withAlbums(new ArrayList()).withRecentAlbums(new ArrayList()).withShownItems(new ArrayList<>());
        listsBuilder.title = "";
        return listsBuilder.build();
    }

    @Provides
    public static ObservableValue<GalleryState> createGalleryCollection(GalleryState galleryState) {
        return new ObservableValue<>(galleryState);
    }

    @Provides
    public static SetupState createSetupHelper() {
        return new SetupState();
    }

    @Provides
    public static FeatureCarouselState createSetupState() {
        return new FeatureCarouselState();
    }

    @Provides
    public static TaskExecutor createDispatcher() {
        return HandlerExecutor.createMainThreadExecutor();
    }

    @Provides
    public static Stopwatch createBackgroundHelper() {
        return new Stopwatch();
    }

    @Provides
    public static io.reactivex.Scheduler createMainThreadScheduler() {
        return io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
    }

    @Provides
    public static InvitesLoader createInviteManager(BbmdsModel bbmdsModel, AdsModel adsModel, GroupStore groupStore, LocalContactEnhancer localContactEnhancer) {
        return new InvitesLoader(bbmdsModel, adsModel, groupStore, localContactEnhancer);
    }

    @Provides
    public static MediaShareHelper createActivityHelper() {
        return new MediaShareHelper();
    }

    @Provides
    public static SetupPresenter createSetupCoordinator(Alaskaki alaskaki, BbmdsModel bbmdsModel, PreferenceStore preferenceStore, EventTracker eventTracker, AdsModel adsModel) {
        return new SetupPresenter(alaskaki, bbmdsModel, preferenceStore, eventTracker, adsModel);
    }
}
