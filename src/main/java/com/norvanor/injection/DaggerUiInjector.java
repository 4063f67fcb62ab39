/*
 * Builds the dependency graph for UI screens from an AppComponent and three modules, then fills
 * each screen's fields through one members injector per screen type. A caller gets an
 * AppComponentBuilder from builder(), sets its four public fields and passes it to the public
 * constructor, which wires every provider once, in dependency order. Network-backed content
 * follows one chain: a cached interceptor feeds a cached OkHttpClient, and most fetchers combine a
 * base-URL string, the Gson converter and that client. The sticker presenters then pair an
 * uncached Store running on the main executor with a fetcher. Besides the inject overloads,
 * storeRepository() is the only instance method, and it returns one of the cached objects
 * directly.
 */
package com.norvanor.injection;

import android.content.SharedPreferences;

import com.norvanor.Alaskaki;
import com.norvanor.adapters.trackers.TrackerHolder;
import com.norvanor.assetssharing.features.AssetSharingFeaturesFactory;
import com.norvanor.bali.ui.channels.ChannelsMainActivity;
import com.norvanor.bali.ui.main.MainFragment;
import com.norvanor.channel.ChannelRepository;
import com.norvanor.e.categories.ChannelCategoryBinder;
import com.norvanor.gallery.state.GalleryLoader;
import com.norvanor.gallery.state.GalleryState;
import com.norvanor.gallery.ui.GalleryFragment;
import com.norvanor.gallery.ui.GalleryFragment_MembersInjector;
import com.norvanor.invite.InvitesActivity;
import com.norvanor.media.preview.MediaPreviewActivity;
import com.norvanor.media.preview.MediaPreviewActivityMembersInjector;
import com.norvanor.reports.ui.ComposeReportFragment;
import com.norvanor.reports.ui.ComposeReportFragmentMembersInjector;
import com.norvanor.setup.AppSplashActivity;
import com.norvanor.setup.AppSplashActivityMembersInjector;
import com.norvanor.setup.FeatureCarouselActivity;
import com.norvanor.setup.FeatureCarouselActivityMembersInjector;
import com.norvanor.setup.FeatureCarouselState;
import com.norvanor.setup.LoginWrapperActivity;
import com.norvanor.setup.LoginWrapperActivityMembersInjector;
import com.norvanor.setup.ProfileSetupActivity;
import com.norvanor.setup.PykAddFriendsActivity;
import com.norvanor.setup.PykAddFriendsActivityMembersInjector;
import com.norvanor.setup.PykInviteFriendsActivity;
import com.norvanor.setup.PykInviteFriendsActivityMembersInjector;
import com.norvanor.setup.SetupPresenter;
import com.norvanor.setup.SetupState;
import com.norvanor.setup.WelcomeFeatureCarouselActivity;
import com.norvanor.setup.WelcomeFeatureCarouselActivityInjector;
import com.norvanor.stickers.category.StickerCategoryFetcher;
import com.norvanor.stickers.category.StickerCategoryPresenter;
import com.norvanor.stickers.detail.StickerDetailsActivityNew;
import com.norvanor.stickers.detail.StickerDetailsActivityNew_MembersInjector;
import com.norvanor.stickers.detail.StickerDetailsFetcher;
import com.norvanor.stickers.detail.StickerDetailsPresenter;
import com.norvanor.stickers.detail.StickerDetailsState;
import com.norvanor.stickers.featured.FeaturedStickerAction;
import com.norvanor.stickers.featured.FeaturedStickerFetcher;
import com.norvanor.stickers.featured.FeaturedStickerFragment;
import com.norvanor.stickers.featured.FeaturedStickerPresenter;
import com.norvanor.stickers.featured.FeaturedStickerState;
import com.norvanor.stickers.search.StickerPackSearchActivity;
import com.norvanor.stickers.search.StickerPackSearchActivity_MembersInjector;
import com.norvanor.stickers.search.StickerPackSearchFetcher;
import com.norvanor.stickers.search.StickerPackSearchPresenter;
import com.norvanor.store.http.AppLinkDetailFetcher;
import com.norvanor.store.http.AppLinkFetcher;
import com.norvanor.store.http.StickerPackDetailFetcher;
import com.norvanor.store.http.StickerPackFetcher;
import com.norvanor.store.http.SubscriptionsDetailFetcher;
import com.norvanor.store.http.SubscriptionsFetcher;
import com.norvanor.suggestions.SuggestionSectionLoader;
import com.norvanor.ui.action.StickerPackAction;
import com.norvanor.ui.activities.AddChannelPostActivity;
import com.norvanor.ui.activities.AddChannelPostActivity_MembersInjector;
import com.norvanor.ui.activities.AssetMediaViewerActivity;
import com.norvanor.ui.activities.AssetMediaViewerActivityInjector;
import com.norvanor.ui.activities.AvatarViewerActivity;
import com.norvanor.ui.activities.ServiceAdvanceWebViewActivity;
import com.norvanor.ui.activities.ServiceAdvanceWebViewActivityMembersInjector;
import com.norvanor.ui.activities.AvatarViewerActivityMembersInjector;
import com.norvanor.ui.activities.BlockedContactsActivity;
import com.norvanor.ui.activities.BlockedContactsActivityMembersInjector;
import com.norvanor.ui.activities.BroadcastActivity;
import com.norvanor.ui.activities.BroadcastActivityMembersInjector;
import com.norvanor.ui.activities.CaptureBarcodeActivity;
import com.norvanor.ui.activities.CaptureBarcodeActivityMembersInjector;
import com.norvanor.ui.activities.CategoryDetailsActivity;
import com.norvanor.ui.activities.CategoryDetailsActivityMembersInjector;
import com.norvanor.ui.activities.CategoryListActivity;
import com.norvanor.ui.activities.CategoryListActivityMembersInjector;
import com.norvanor.ui.activities.ChannelActivityBase;
import com.norvanor.ui.activities.ChannelActivityBase_MembersInjector;
import com.norvanor.ui.activities.ChannelChatListActivity;
import com.norvanor.ui.activities.ChannelChatListActivityMembersInjector;
import com.norvanor.ui.activities.ChannelDetailsActivity;
import com.norvanor.ui.activities.ChannelDetailsActivityMembersInjector;
import com.norvanor.ui.activities.ChannelOwnerProfileActivity;
import com.norvanor.ui.activities.ChannelOwnerProfileActivityMembersInjector;
import com.norvanor.ui.activities.ChannelPickerActivity;
import com.norvanor.ui.activities.ChannelPickerActivityMembersInjector;
import com.norvanor.ui.activities.ChannelPostPhotoGalleryActivity;
import com.norvanor.ui.activities.ChannelPostPhotoGalleryActivityMembersInjector;
import com.norvanor.ui.activities.ChannelReportsActivity;
import com.norvanor.ui.activities.ChannelReportsActivityMembersInjector;
import com.norvanor.ui.activities.ChannelSettingsActivity;
import com.norvanor.ui.activities.ChannelSettingsActivityMembersInjector;
import com.norvanor.ui.activities.ChannelStatsActivity;
import com.norvanor.ui.activities.ChannelStatsActivityMembersInjector;
import com.norvanor.ui.activities.ChannelSubscribersActivity;
import com.norvanor.ui.activities.ChannelSubscribersActivityMembersInjector;
import com.norvanor.ui.activities.ChatFontSettingsActivity;
import com.norvanor.ui.activities.ChatFontSettingsActivityMembersInjector;
import com.norvanor.ui.activities.ConversationActivity;
import com.norvanor.ui.activities.ConversationActivityMembersInjector;
import com.norvanor.ui.activities.ConversationLargeMessageViewerActivity;
import com.norvanor.ui.activities.ConversationLargeMessageViewerActivityMembersInjector;
import com.norvanor.ui.activities.CustomPinCreateActivity;
import com.norvanor.ui.activities.CustomPinCreateActivityMembersInjector;
import com.norvanor.ui.activities.DataStorageUsageActivity;
import com.norvanor.ui.activities.DataStorageUsageActivity_MembersInjector;
import com.norvanor.ui.activities.EditProfileNameActivity;
import com.norvanor.ui.activities.EditProfileNameActivity_MembersInjector;
import com.norvanor.ui.activities.FeedsLikesNotificationActivity;
import com.norvanor.ui.activities.FeedsLikesNotificationActivity_MembersInjector;
import com.norvanor.ui.activities.FilePickerActivity;
import com.norvanor.ui.activities.FilePickerActivity_MembersInjector;
import com.norvanor.ui.activities.GroupAdminAddActivity;
import com.norvanor.ui.activities.GroupAdminAddActivity_MembersInjector;
import com.norvanor.ui.activities.GroupAdminEditActivity;
import com.norvanor.ui.activities.GroupAdminEditActivity_MembersInjector;
import com.norvanor.ui.activities.GroupAdminPasswordActivity;
import com.norvanor.ui.activities.GroupAdminPasswordActivity_MembersInjector;
import com.norvanor.ui.activities.GroupChatHistorySettingsActivity;
import com.norvanor.ui.activities.GroupChatHistorySettingsActivity_MembersInjector;
import com.norvanor.ui.activities.GroupChatListActivity;
import com.norvanor.ui.activities.GroupChatListActivity_MembersInjector;
import com.norvanor.ui.activities.GroupConversationActivity;
import com.norvanor.ui.activities.GroupConversationActivity_MembersInjector;
import com.norvanor.ui.activities.GroupEventsActivity;
import com.norvanor.ui.activities.GroupEventsActivityInjector;
import com.norvanor.ui.activities.GroupEventsAddActivity;
import com.norvanor.ui.activities.GroupEventsAddActivityInjector;
import com.norvanor.ui.activities.GroupListItemsActivity;
import com.norvanor.ui.activities.GroupListItemsActivityInjector;
import com.norvanor.ui.activities.GroupListsActivity;
import com.norvanor.ui.activities.GroupListsActivityInjector;
import com.norvanor.ui.activities.GroupListsCommentActivity;
import com.norvanor.ui.activities.GroupListsCommentActivityInjector;
import com.norvanor.ui.activities.GroupParticipantDetailsActivity;
import com.norvanor.ui.activities.GroupParticipantDetailsActivityInjector;
import com.norvanor.ui.activities.GroupPictureActivity;
import com.norvanor.ui.activities.GroupPictureActivityInjector;
import com.norvanor.ui.activities.GroupSettingsActivity;
import com.norvanor.ui.activities.GroupSettingsActivityInjector;
import com.norvanor.ui.activities.GroupsIconActivity;
import com.norvanor.ui.activities.GroupsIconActivityInjector;
import com.norvanor.ui.activities.InAppSearchActivity;
import com.norvanor.ui.activities.InAppSearchActivityInjector;
import com.norvanor.ui.activities.InviteActivity;
import com.norvanor.ui.activities.InviteActivityInjector;
import com.norvanor.ui.activities.LegalActivity;
import com.norvanor.ui.activities.LegalActivityInjector;
import com.norvanor.ui.activities.MainActivity;
import com.norvanor.ui.activities.MainActivityInjector;
import com.norvanor.ui.activities.MpcDetailsActivity;
import com.norvanor.ui.activities.MpcDetailsActivityInjector;
import com.norvanor.ui.activities.NewChannelActivity;
import com.norvanor.ui.activities.NewChannelActivityInjector;
import com.norvanor.ui.activities.NewChannelCategoryActivity;
import com.norvanor.ui.activities.NewChannelCategoryActivityInjector;
import com.norvanor.ui.activities.NewListActivity;
import com.norvanor.ui.activities.NewListActivityInjector;
import com.norvanor.ui.activities.NewListItemActivity;
import com.norvanor.ui.activities.NewListItemActivityInjector;
import com.norvanor.ui.activities.NotificationSettingsActivity;
import com.norvanor.ui.activities.NotificationSettingsActivityInjector;
import com.norvanor.ui.activities.OwnedChannelLobbyActivity;
import com.norvanor.ui.activities.OwnedChannelLobbyActivityInjector;
import com.norvanor.ui.activities.PreviewChannelActivity;
import com.norvanor.ui.activities.PreviewChannelActivityInjector;
import com.norvanor.ui.activities.PrivateConversationActivity;
import com.norvanor.ui.activities.PrivateConversationActivityInjector;
import com.norvanor.ui.activities.ProfileDefaultIconActivity;
import com.norvanor.ui.activities.ProfileDefaultIconActivityInjector;
import com.norvanor.ui.activities.ProfileIconSourceActivity;
import com.norvanor.ui.activities.ProfileIconSourceActivityMembersInjector;
import com.norvanor.ui.activities.ReceivedPendingGroupInviteActivity;
import com.norvanor.ui.activities.ReceivedPendingGroupInviteActivityMembersInjector;
import com.norvanor.ui.activities.ReceivedPendingInviteActivity;
import com.norvanor.ui.activities.ReceivedPendingInviteActivityMembersInjector;
import com.norvanor.ui.activities.ReportProblemActivity;
import com.norvanor.ui.activities.ReportProblemActivityMembersInjector;
import com.norvanor.ui.activities.SearchResultsChannelsActivity;
import com.norvanor.ui.activities.SearchResultsChannelsActivityMembersInjector;
import com.norvanor.ui.activities.SelectContactActivity;
import com.norvanor.ui.activities.SelectContactActivityMembersInjector;
import com.norvanor.ui.activities.SelectContactsActivity;
import com.norvanor.ui.activities.SelectContactsActivityMembersInjector;
import com.norvanor.ui.activities.SelectGroupActivity;
import com.norvanor.ui.activities.SelectGroupActivityMembersInjector;
import com.norvanor.ui.activities.SentPendingInviteActivity;
import com.norvanor.ui.activities.SentPendingInviteActivityMembersInjector;
import com.norvanor.ui.activities.SetAsActivity;
import com.norvanor.ui.activities.SetAsActivityMembersInjector;
import com.norvanor.ui.activities.SetChannelAvatarActivity;
import com.norvanor.ui.activities.SetChannelAvatarActivityMembersInjector;
import com.norvanor.ui.activities.SettingsAccountActivity;
import com.norvanor.ui.activities.SettingsAccountActivityMembersInjector;
import com.norvanor.ui.activities.SettingsCategoriesActivity;
import com.norvanor.ui.activities.SettingsChatsActivity;
import com.norvanor.ui.activities.SettingsChatsActivityMembersInjector;
import com.norvanor.ui.activities.SettingsContactsActivity;
import com.norvanor.ui.activities.SettingsContactsActivityMembersInjector;
import com.norvanor.ui.activities.SettingsGeneralActivity;
import com.norvanor.ui.activities.SettingsGeneralActivityMembersInjector;
import com.norvanor.ui.activities.SettingsNotificationsActivity;
import com.norvanor.ui.activities.SettingsNotificationsActivityMembersInjector;
import com.norvanor.ui.activities.SponsoredAdActivity;
import com.norvanor.ui.activities.SponsoredAdActivityMembersInjector;
import com.norvanor.ui.activities.StartChatActivity;
import com.norvanor.ui.activities.StartChatActivityMembersInjector;
import com.norvanor.ui.activities.StartGroupChatActivity;
import com.norvanor.ui.activities.StartGroupChatActivityMembersInjector;
import com.norvanor.ui.activities.StickerCategoryDetailsActivity;
import com.norvanor.ui.activities.StickerCategoryDetailsActivityMembersInjector;
import com.norvanor.ui.activities.StickerPackListActivity;
import com.norvanor.ui.activities.StickerPackListActivityMembersInjector;
import com.norvanor.ui.activities.StoreContentActivity;
import com.norvanor.ui.activities.StoreContentActivityMembersInjector;
import com.norvanor.ui.activities.StoreHomeActivity;
import com.norvanor.ui.activities.StoreHomeActivityMembersInjector;
import com.norvanor.ui.activities.TapToInviteActivity;
import com.norvanor.ui.activities.TapToInviteActivityMembersInjector;
import com.norvanor.ui.activities.UpdateStatusActivity;
import com.norvanor.ui.activities.UpdateStatusActivityMembersInjector;
import com.norvanor.ui.activities.ViewChannelPostActivity;
import com.norvanor.ui.activities.ViewChannelPostActivityMembersInjector;
import com.norvanor.ui.activities.ViewGroupProfileActivity;
import com.norvanor.ui.activities.ViewMpcProfileActivity;
import com.norvanor.ui.activities.ViewMpcProfileActivityMembersInjector;
import com.norvanor.ui.activities.ViewProfileActivity;
import com.norvanor.ui.activities.ViewProfileActivityMembersInjector;
import com.norvanor.ui.activities.helpers.MediaShareHelper;
import com.norvanor.ui.fragments.AppDetailsFragment;
import com.norvanor.ui.fragments.ChatListFragment;
import com.norvanor.ui.fragments.ChatTabsFragment;
import com.norvanor.ui.fragments.ContactsFragment;
import com.norvanor.ui.fragments.StickerDetailFragmentMembersInjector;
import com.norvanor.util.PinShareHelper;
import com.norvanor.ui.fragments.GroupsFragment;
import com.norvanor.ui.fragments.GroupsFragment_MembersInjector;
import com.norvanor.ui.fragments.MeTabFragment;
import com.norvanor.ui.fragments.MeTabFragment_MembersInjector;
import com.norvanor.ui.fragments.PeopleYouKnowFragment;
import com.norvanor.ui.fragments.PeopleYouKnowFragment_MembersInjector;
import com.norvanor.ui.fragments.UpdatesFragment;
import com.norvanor.ui.presenter.MeTabPresenter;
import com.norvanor.ui.presenter.StickerPackPresenter;
import com.norvanor.ui.share.SingleEntryShareActivity;
import com.norvanor.ui.state.StickerPackState;
import com.norvanor.PreferenceStore;
import com.norvanor.util.Stopwatch;
import com.norvanor.util.TaskExecutor;
import com.norvanor.util.autodownload.AutoDownloadPrefs;
import com.norvanor.util.imagepicker.ImagePickerActivity;
import com.norvanor.ThresholdCheck;
import com.norvanor.adapters.trackers.EmptyTrackerOne;
import com.norvanor.adapters.trackers.EmptyTrackerTwo;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.adapters.trackers.StickerPackTracker;
import com.norvanor.adapters.trackers.TrackerFactory;
import com.norvanor.adapters.trackers.TrackerWrapper;
import com.norvanor.ads.AdsModel;
import com.norvanor.assetssharing.features.AssetSharingFeatures;
import com.norvanor.async.OptionalValue;
import com.norvanor.bali.ui.channels.ChannelsMainActivityMembersInjector;
import com.norvanor.bali.ui.channels.ChannelsMainFragment;
import com.norvanor.bali.ui.main.ActivityMembersInjector;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.e.categories.CategoryPresenter;
import com.norvanor.e.categories.ScaledImageTaskFactory;
import com.norvanor.group.GroupStore;
import com.norvanor.invite.InvitesActivityMembersInjector;
import com.norvanor.invite.InvitesLoader;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.messages.store.SafeValidatorFactory;
import com.norvanor.nativeservice.ServiceLayer;
import com.norvanor.phone.LocalContactEnhancer;
import com.norvanor.search.SearchFragmentMembersInjector;
import com.norvanor.search.SearchResultsFragment;
import com.norvanor.setup.SetupBaseActivity;
import com.norvanor.setup.SetupLauncherActivity;
import com.norvanor.setup.SetupManager;
import com.norvanor.stickers.category.StickerCategoryFragmentInjector;
import com.norvanor.stickers.category.StickerCategoryListFragment;
import com.norvanor.stickers.category.StickerCategoryModel;
import com.norvanor.stickers.category.StickerCategoryViewState;
import com.norvanor.stickers.detail.DetailViewState;
import com.norvanor.stickers.featured.FeaturedActivity_MembersInjector;
import com.norvanor.stickers.search.StickerPackSearchAction;
import com.norvanor.stickers.search.StickerPackSearchState;
import com.norvanor.store.PaymentController;
import com.norvanor.store.ServicesAssetsLoader;
import com.norvanor.store.dataobjects.ContentTimestamps;
import com.norvanor.ui.action.ViewAction;
import com.norvanor.ui.flux.Store;
import com.norvanor.ui.fragments.AppLinksFragment;
import com.norvanor.ui.fragments.AppLinksFragmentMembersInjector;
import com.norvanor.ui.fragments.AppSubscriptionConfirmationFragment;
import com.norvanor.ui.fragments.ChatTabsFragmentMembersInjector;
import com.norvanor.ui.fragments.ConversationListFragmentMembersInjector;
import com.norvanor.ui.fragments.GroupsFragmentMembersInjector;
import com.norvanor.ui.fragments.ServicesFragment;
import com.norvanor.ui.fragments.ServicesFragment_MembersInjector;
import com.norvanor.ui.fragments.StickerDetailFragment;
import com.norvanor.ui.fragments.StickerPackDetailFragmentMembersInjector;
import com.norvanor.ui.fragments.StickerPackListFragment;
import com.norvanor.ui.fragments.StickerPackListFragmentMembersInjector;
import com.norvanor.ui.fragments.StoreFragmentMembersInjector;
import com.norvanor.ui.fragments.SubscriptionFetcherInjector;
import com.norvanor.ui.share.ShareActivityInjector;
import com.norvanor.ui.state.PickerState;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.Utils;
import com.norvanor.util.imagepicker.ImagePickerActivityMembersInjector;
import com.norvanor.wallet.DanaWalletConfig;
import com.norvanor.wallet.WalletUi;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements UiInjector by building one MembersInjector per screen type in the constructor and
 * delegating each inject() call to it. Dependencies it cannot build itself come through the
 * AppComponent held in builder.appDependencies; the modules on the builder supply the rest.
 * Providers wrapped in DoubleCheck give one instance per DaggerUiInjector, created on first get().
 * The others are asked again on every get().
 */
public final class DaggerUiInjector implements UiInjector {
    /**
     * Besides the screens, this provider feeds the cached interceptor, the InvitesLoader, the
     * PinShareHelper, the CategoryPresenter and the SetupPresenter. The same BbmdsModel accessor
     * therefore reaches both the network stack and the setup wiring.
     */
    private Provider<BbmdsModel> inAppSearchProvider;
    /**
     * Typed as the adapters EventTracker. The diagnostics EventTracker, which shares its simple
     * name, is configProvider; the two come from separate AppComponent accessors, getEventTracker
     * and getDiagnostics, and cannot stand in for each other.
     */
    private Provider<EventTracker> tracker;
    private MembersInjector<InAppSearchActivity> inAppSearchInjector;
    private Provider<PaymentController> executorProvider;
    /**
     * Holds the cached StickerPackTracker rather than a factory. StickerPackListActivity,
     * StickerPackListFragment and StickerPackSearchActivity all receive this provider, so they
     * share one tracker per component.
     */
    private Provider<StickerPackTracker> trackerFactory;
    /**
     * Supplies the RemoteConfig through getConfig. It builds the SafeValidator and the
     * AssetSharingFeatures, and it also goes directly to the sticker pack fetcher, the featured
     * sticker fetcher and the conversation, media preview and data storage screens.
     */
    private Provider<RemoteConfig> dbProvider;
    private Provider<SafeValidator> appContextProvider;
    private MembersInjector<StickerPackListActivity> stickerPackListInjector;
    private Provider<ObservableValue<com.google.common.base.Optional<ContentTimestamps>>> contactsProvider;
    private Provider<String> baseUrlProvider;
    private Provider<GsonConverterFactory> gsonConverterProvider;
    private Provider<Alaskaki> alaskakiProvider;
    /**
     * Typed as okhttp3.Interceptor despite its name. The OkHttpClient itself is held by
     * retrofitProvider, which is built from this interceptor.
     */
    private Provider<okhttp3.Interceptor> okHttpClientProvider;
    /**
     * Holds the OkHttpClient, not a Retrofit instance. Every fetcher factory receives it together
     * with gsonConverterProvider.
     */
    private Provider<okhttp3.OkHttpClient> retrofitProvider;
    /**
     * Only some fetchers take this executor. The subscriptions, subscriptions detail, app-link,
     * app-link detail, sticker pack, sticker pack detail and sticker category fetchers receive it.
     * The featured, search and sticker details fetchers are created without it.
     */
    private Provider<Executor> ioExecutorProvider;
    private Provider<SubscriptionsDetailFetcher> subscriptionsDetailFetcherProvider;
    private Provider<String> apiKeyProvider;
    private Provider<AppLinkDetailFetcher> appLinkDetailFetcherProvider;
    /**
     * Carries the DanaWalletConfig from getWalletRepository. walletSettingsProvider carries the
     * WalletUi instead, and the services fragment, general settings, MeTab and service web view
     * screens receive both.
     */
    private Provider<DanaWalletConfig> walletProvider;
    private Provider<ServicesAssetsLoader> storeProvider;
    /**
     * ThresholdCheck from getSessionManager. Only MainActivity and LoginWrapperActivity receive
     * it.
     */
    private Provider<ThresholdCheck> sessionProvider;
    private MembersInjector<MainActivity> mainActivityInjector;
    private MembersInjector<MainFragment> mainFragmentInjector;
    /**
     * Executor from getMainExecutor. Every Store built below (sticker pack, category, featured,
     * search, details and MeTab) and the gallery loader run on this executor rather than on
     * ioExecutorProvider.
     */
    private Provider<Executor> uiExecutorProvider;
    private Provider<Store<StickerPackState, StickerPackAction>> presenterProvider;
    /**
     * String from getUserId. Its only consumer here is the sticker pack fetcher.
     */
    private Provider<String> userIdProvider;
    /**
     * Diagnostics EventTracker from getDiagnostics. Its only consumer here is the sticker pack
     * fetcher, which takes it as its last input.
     */
    private Provider<com.norvanor.diagnostics.EventTracker> configProvider;
    private Provider<StickerPackFetcher> stickerPackFetcherProvider;
    /**
     * SharedPreferences from getPreferences. It goes to the sticker pack presenter and to
     * DataStorageUsageActivity.
     */
    private Provider<SharedPreferences> sharedPreferencesProvider;
    private Provider<StickerPackPresenter> viewModelProvider;
    private MembersInjector<StickerPackListFragment> feedFragmentInjector;
    /**
     * String from getAuthToken. It fills the URL slot of both the sticker pack detail fetcher and
     * the sticker details fetcher, so changing it moves both.
     */
    private Provider<String> tokenProvider;
    private Provider<StickerPackDetailFetcher> featuredProvider;
    private MembersInjector<StickerDetailFragment> featuredInjector;
    private Provider<WalletUi> walletSettingsProvider;
    private MembersInjector<ServicesFragment> fragmentInjector;
    /**
     * OptionalValue of BBID credentials from getNetworkStatusState. It is passed only to
     * ReceivedPendingInviteActivity and CustomPinCreateActivity.
     */
    private Provider<OptionalValue<ServiceLayer.BbidCredentials>> eventBusProvider;
    private Provider<TrackerWrapper> profileProvider;
    private MembersInjector<ReceivedPendingInviteActivity> inviteInjector;
    private Provider<String> pykTokenProvider;
    private Provider<AppLinkFetcher> appLinkFetcherProvider;
    private Provider<String> channelTokenProvider;
    private Provider<SubscriptionsFetcher> subscriptionsFetcherProvider;
    private MembersInjector<AppLinksFragment> appLinksFragmentInjector;
    /**
     * AdsModel from getAdsModel. It builds the InvitesLoader and the SetupPresenter, and it is
     * also injected directly into InvitesActivity and AppSplashActivity.
     */
    private Provider<AdsModel> userProvider;
    /**
     * GroupStore from getGroupStore, whatever the field name suggests. The invite, capture
     * barcode, select group, group participant, group conversation, groups, chat list and invites
     * screens receive it.
     */
    private Provider<GroupStore> contactProvider;
    /**
     * PreferenceStore from getPreferenceStore. It reaches InvitesActivity, FeatureCarouselActivity
     * and AppSplashActivity, and it is one input of the SetupPresenter.
     */
    private Provider<PreferenceStore> accountProvider;
    /**
     * LocalContactEnhancer from getLocalContactEnhancer. Both the InvitesLoader and the suggestion
     * section loader are built from it.
     */
    private Provider<LocalContactEnhancer> pykProvider;
    private Provider<InvitesLoader> inviteProvider;
    private MembersInjector<InvitesActivity> inviteActivityInjector;
    /**
     * Typed as PinShareHelper. SettingsHelperFactory builds it from the BbmdsModel provider, and
     * DoubleCheck caches it.
     */
    private Provider<PinShareHelper> prefsProvider;
    private MembersInjector<CaptureBarcodeActivity> captureBarcodeInjector;
    private MembersInjector<ViewProfileActivity> viewProfileInjector;
    private MembersInjector<EditProfileNameActivity> editProfileNameInjector;
    private MembersInjector<UpdateStatusActivity> updateStatusInjector;
    private MembersInjector<SettingsAccountActivity> settingsAccountInjector;
    private MembersInjector<SettingsGeneralActivity> settingsGeneralInjector;
    private MembersInjector<SettingsChatsActivity> settingsChatsInjector;
    private MembersInjector<SettingsNotificationsActivity> settingsNotificationsInjector;
    private MembersInjector<SelectGroupActivity> selectGroupInjector;
    private MembersInjector<SettingsContactsActivity> settingsContactsInjector;
    private MembersInjector<LegalActivity> legalInjector;
    private MembersInjector<ReportProblemActivity> reportProblemInjector;
    private MembersInjector<SearchResultsChannelsActivity> searchResultsChannelsInjector;
    private Provider<EmptyTrackerTwo> emptyTrackerTwoProvider;
    private Provider<SuggestionSectionLoader> suggestionSectionLoaderProvider;
    private MembersInjector<PykInviteFriendsActivity> pykInviteFriendsInjector;
    private MembersInjector<PykAddFriendsActivity> pykAddFriendsInjector;
    private Provider<EmptyTrackerOne> emptyTrackerOneProvider;
    private MembersInjector<PeopleYouKnowFragment> peopleYouKnowInjector;
    private MembersInjector<LoginWrapperActivity> loginWrapperInjector;
    private MembersInjector<GroupParticipantDetailsActivity> groupParticipantDetailsInjector;
    private MembersInjector<InviteActivity> inviteScreenInjector;
    private MembersInjector<SentPendingInviteActivity> sentPendingInviteInjector;
    private MembersInjector<ReceivedPendingGroupInviteActivity> receivedPendingGroupInviteInjector;
    private MembersInjector<ChatTabsFragment> chatTabsInjector;
    /**
     * TrackerFactory from getTrackerRegistry. ContactsFragment, MeTabFragment, UpdatesFragment and
     * ChatListFragment receive it.
     */
    private Provider<TrackerFactory> trackerSetProvider;
    private MembersInjector<ContactsFragment> contactsInjector;
    private Provider<Store<PickerState, ViewAction>> meTabStoreProvider;
    private Provider<MeTabPresenter> meTabPresenterProvider;
    private MembersInjector<MeTabFragment> meTabInjector;
    private Provider<GalleryState> galleryStateProvider;
    private Provider<GalleryLoader> galleryLoaderProvider;
    private Provider<ObservableValue<GalleryState>> galleryStoreProvider;
    private MembersInjector<GalleryFragment> galleryInjector;
    private Provider<AssetSharingFeatures> assetFeatureFlagsProvider;
    /**
     * Cached MediaShareHelper that appModule builds with no inputs. ConversationActivity and
     * GroupConversationActivity share it.
     */
    private Provider<MediaShareHelper> mediaShareHelperProvider;
    private MembersInjector<ConversationActivity> conversationInjector;
    private MembersInjector<GroupConversationActivity> groupConversationInjector;
    private MembersInjector<ViewMpcProfileActivity> viewMpcProfileInjector;
    private MembersInjector<GroupsFragment> groupsInjector;
    private MembersInjector<StartChatActivity> startChatInjector;
    private MembersInjector<UpdatesFragment> updatesInjector;
    private MembersInjector<SearchResultsFragment> searchResultsInjector;
    private MembersInjector<AppDetailsFragment> appDetailsInjector;
    private MembersInjector<CategoryListActivity> categoryListInjector;
    private MembersInjector<SelectContactsActivity> selectContactsInjector;
    private MembersInjector<CustomPinCreateActivity> customPinCreateInjector;
    private MembersInjector<AppSubscriptionConfirmationFragment> subscriptionConfirmationInjector;
    private Provider<Store<StickerCategoryModel, StickerCategoryViewState>> stickerCategoryStoreProvider;
    private Provider<String> categorySlugProvider;
    private Provider<StickerCategoryFetcher> stickerCategoryFetcherProvider;
    private Provider<StickerCategoryPresenter> stickerCategoryPresenterProvider;
    private MembersInjector<StickerCategoryListFragment> stickerCategoryListInjector;
    private MembersInjector<CategoryDetailsActivity> categoryDetailsInjector;
    private MembersInjector<PrivateConversationActivity> privateConversationInjector;
    private MembersInjector<MediaPreviewActivity> mediaPreviewInjector;
    private Provider<Store<FeaturedStickerState, FeaturedStickerAction>> featuredStoreProvider;
    private Provider<String> featuredTokenProvider;
    private Provider<FeaturedStickerFetcher> featuredStickerFetcherProvider;
    /**
     * Scheduler from networkModule's RxSchedulerFactory. The similarly typed
     * searchSchedulerProvider comes from appModule instead.
     */
    private Provider<io.reactivex.Scheduler> schedulerProvider;
    private Provider<FeaturedStickerPresenter> featuredPresenterProvider;
    private MembersInjector<FeaturedStickerFragment> featuredFragmentInjector;
    private MembersInjector<PreviewChannelActivity> previewChannelInjector;
    private Provider<SetupState> setupStateProvider;
    private Provider<TaskExecutor> taskExecutorProvider;
    private Provider<Stopwatch> stopwatchProvider;
    private MembersInjector<FeatureCarouselActivity> featureCarouselInjector;
    private Provider<FeatureCarouselState> featureCarouselStateProvider;
    private MembersInjector<WelcomeFeatureCarouselActivity> welcomeCarouselInjector;
    private MembersInjector<ChatListFragment> chatListInjector;
    /**
     * Utils from getTimeProvider. Only SingleEntryShareActivity receives it.
     */
    private Provider<Utils> utilsProvider;
    private MembersInjector<SingleEntryShareActivity> singleEntryShareInjector;
    /**
     * AutoDownloadPrefs from getAutoDownloadPrefs. Only DataStorageUsageActivity receives it.
     */
    private Provider<AutoDownloadPrefs> autoDownloadPrefsProvider;
    private MembersInjector<DataStorageUsageActivity> dataStorageUsageInjector;
    private Provider<Store<StickerPackSearchState, StickerPackSearchAction>> stickerSearchStoreProvider;
    private Provider<String> searchKeywordProvider;
    private Provider<StickerPackSearchFetcher> stickerPackSearchFetcherProvider;
    private Provider<StickerPackSearchPresenter> stickerPackSearchPresenterProvider;
    private Provider<io.reactivex.Scheduler> searchSchedulerProvider;
    private MembersInjector<StickerPackSearchActivity> stickerPackSearchInjector;
    /**
     * ChannelRepository from getChannelStore. The cached CategoryPresenter is the only thing built
     * from it.
     */
    private Provider<ChannelRepository> channelRepositoryProvider;
    private Provider<CategoryPresenter> channelCategoryPresenterProvider;
    private Provider<ChannelCategoryBinder> channelCategoryBinderProvider;
    private MembersInjector<NewChannelActivity> newChannelInjector;
    private MembersInjector<ChannelsMainActivity> channelsMainInjector;
    private MembersInjector<StoreContentActivity> storeContentInjector;
    private MembersInjector<NotificationSettingsActivity> notificationSettingsInjector;
    private MembersInjector<ChatFontSettingsActivity> chatFontSettingsInjector;
    private MembersInjector<BlockedContactsActivity> blockedContactsInjector;
    private MembersInjector<GroupSettingsActivity> groupSettingsInjector;
    private MembersInjector<ComposeReportFragment> composeReportInjector;
    private MembersInjector<ProfileDefaultIconActivity> profileDefaultIconInjector;
    private MembersInjector<AvatarViewerActivity> avatarViewerInjector;
    private MembersInjector<ServiceAdvanceWebViewActivity> serviceAdvanceWebViewInjector;
    private MembersInjector<ProfileIconSourceActivity> profileIconSourceInjector;
    private MembersInjector<AssetMediaViewerActivity> assetMediaViewerInjector;
    private MembersInjector<ChannelDetailsActivity> channelDetailsInjector;
    private MembersInjector<ChannelActivityBase> channelActivityBaseInjector;
    private MembersInjector<ViewChannelPostActivity> viewChannelPostInjector;
    private MembersInjector<ChannelSettingsActivity> channelSettingsInjector;
    private MembersInjector<ChannelPickerActivity> channelPickerInjector;
    private MembersInjector<ChannelPostPhotoGalleryActivity> channelPostPhotoGalleryInjector;
    private MembersInjector<SetChannelAvatarActivity> setChannelAvatarInjector;
    private MembersInjector<ChannelOwnerProfileActivity> channelOwnerProfileInjector;
    private MembersInjector<ChannelStatsActivity> channelStatsInjector;
    private MembersInjector<ChannelChatListActivity> channelChatListInjector;
    private MembersInjector<ChannelReportsActivity> channelReportsInjector;
    private MembersInjector<AddChannelPostActivity> addChannelPostInjector;
    private MembersInjector<OwnedChannelLobbyActivity> ownedChannelLobbyInjector;
    private MembersInjector<SetAsActivity> setAsInjector;
    private MembersInjector<SelectContactActivity> selectContactInjector;
    private MembersInjector<NewChannelCategoryActivity> newChannelCategoryInjector;
    private MembersInjector<StartGroupChatActivity> startGroupChatInjector;
    private MembersInjector<BroadcastActivity> broadcastInjector;
    private MembersInjector<GroupsIconActivity> groupsIconInjector;
    private MembersInjector<GroupChatHistorySettingsActivity> groupChatHistoryInjector;
    private MembersInjector<GroupPictureActivity> groupPictureInjector;
    private MembersInjector<GroupChatListActivity> groupChatListInjector;
    private MembersInjector<GroupEventsActivity> groupEventsInjector;
    private MembersInjector<GroupEventsAddActivity> groupEventsAddInjector;
    private MembersInjector<GroupListsActivity> groupListsInjector;
    private MembersInjector<NewListActivity> newListInjector;
    private MembersInjector<GroupListItemsActivity> groupListItemsInjector;
    private MembersInjector<GroupListsCommentActivity> groupListsCommentInjector;
    private MembersInjector<ImagePickerActivity> imagePickerInjector;
    private MembersInjector<NewListItemActivity> newListItemInjector;
    private MembersInjector<GroupAdminEditActivity> groupAdminEditInjector;
    private MembersInjector<GroupAdminPasswordActivity> groupAdminPasswordInjector;
    private MembersInjector<GroupAdminAddActivity> groupAdminAddInjector;
    private MembersInjector<MpcDetailsActivity> mpcDetailsInjector;
    private MembersInjector<SponsoredAdActivity> sponsoredAdInjector;
    private MembersInjector<TapToInviteActivity> tapToInviteInjector;
    private MembersInjector<StoreHomeActivity> storeHomeInjector;
    private Provider<SetupPresenter> setupPresenterProvider;
    private MembersInjector<AppSplashActivity> appSplashInjector;
    private MembersInjector<FeedsLikesNotificationActivity> feedsLikesInjector;
    private MembersInjector<StickerCategoryDetailsActivity> stickerCategoryDetailsInjector;
    private MembersInjector<ConversationLargeMessageViewerActivity> largeMessageViewerInjector;
    private MembersInjector<FilePickerActivity> filePickerInjector;
    private MembersInjector<ChannelSubscribersActivity> channelSubscribersInjector;
    private Provider<Store<StickerDetailsState, DetailViewState>> stickerDetailsStoreProvider;
    private Provider<StickerDetailsFetcher> stickerDetailsFetcherProvider;
    private Provider<StickerDetailsPresenter> stickerDetailsPresenterProvider;
    private MembersInjector<StickerDetailsActivityNew> stickerDetailsInjector;
    private Provider<PageLoadState> cipherProvider;
    private Provider<TrackerHolder> trackerHolderProvider;
    private Provider<SetupManager> setupProvider;

    /**
     * This public constructor ignores marker and only delegates. The caller must have set
     * appDependencies, appModule, networkModule and channelModule on the builder first, because
     * the constructor reads them at once and nothing here fills them in.
     */
    public DaggerUiInjector(AppComponentBuilder builder, byte marker) {
        this(builder);
    }

    /**
     * Each create() call below receives the current value of the fields passed to it, so every
     * provider must be assigned above its first use. Moving a line above one of its inputs would
     * hand null to that factory. Java assertions run only when enabled, so the assert normally
     * does not stop a null builder; a null builder then fails with NullPointerException at the
     * first builder field read below.
     */
    private DaggerUiInjector(AppComponentBuilder builder) {
        assert builder != null;
        // Every anonymous factory in this constructor copies builder.appDependencies into a final
        // field when it is created, so replacing appDependencies on the builder afterwards does
        // not affect this component. Each get() calls the AppComponent accessor again with no
        // caching here. A null return throws NullPointerException with the message shown. Whatever
        // the field name suggests, this one supplies the BbmdsModel, the input most injectors below
        // share.
        inAppSearchProvider = new Factory<BbmdsModel>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final BbmdsModel get() {
                // When appDependencies is a DaggerAppComponent, getCrashReporter returns the value
                // of its DoubleCheck-wrapped storage provider. Repeated get() calls here therefore
                // still yield one BbmdsModel for that component, even though this factory caches
                // nothing.
                return Preconditions.checkNotNull(component.getCrashReporter(), "Cannot return null from a non-@Nullable component method");
            }
        };
        // Each get() calls screenTracker() again. trackerFactory, the profile tracker and the
        // tracker holder are all built over this same provider, and many injectors take it
        // directly.
        tracker = new Factory<EventTracker>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final EventTracker get() {
                // With a DaggerAppComponent as appDependencies, getEventTracker reads its
                // DoubleCheck-wrapped trackerAdapter, so every screen injected here sees the same
                // adapters EventTracker.
                return Preconditions.checkNotNull(component.getEventTracker(), "Cannot return null from a non-@Nullable component method");
            }
        };
        // InAppSearchActivity gets only the BbmdsModel and tracker providers, so its injector
        // needs nothing from the modules on the builder.
        inAppSearchInjector = InAppSearchActivityInjector.create(inAppSearchProvider, tracker);
        // executorProvider supplies the PaymentController, not an executor. It is cached, so one
        // PaymentController exists per component, and only StickerPackListActivity receives it.
        executorProvider = DoubleCheck.provider(StoreFactory.create(builder.appModule));
        trackerFactory = DoubleCheck.provider(TrackerEventFactory.create(builder.appModule, tracker));
        dbProvider = new Factory<RemoteConfig>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final RemoteConfig get() {
                // With a DaggerAppComponent, getConfig returns its cached userManager value. The
                // raw RemoteConfig given to screens and the one wrapped inside the SafeValidator
                // and AssetSharingFeatures are then the same object.
                return Preconditions.checkNotNull(component.getConfig(), "Cannot return null from a non-@Nullable component method");
            }
        };
        // appContextProvider holds the SafeValidator, not a context. It is cached, so every
        // screen injected by this component shares one SafeValidator, built on first use from
        // the RemoteConfig provider. Most injectors below take it, so it must stay above all of them.
        appContextProvider = DoubleCheck.provider(SafeValidatorFactory.create(dbProvider));
        // Takes five inputs, all assigned above: the cached PaymentController and
        // StickerPackTracker, the raw tracker, the RemoteConfig and the SafeValidator.
        stickerPackListInjector = StickerPackListActivityMembersInjector.create(executorProvider, trackerFactory, tracker, dbProvider, appContextProvider);
        // contactsProvider supplies the ObservableValue of store items, not contacts. It feeds only
        // ServicesAssetsLoader.
        contactsProvider = new Factory<ObservableValue<com.google.common.base.Optional<ContentTimestamps>>>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final ObservableValue<com.google.common.base.Optional<ContentTimestamps>> get() {
                // With a DaggerAppComponent, getCtCache returns its DoubleCheck-cached
                // storeResultHolder, so the ServicesAssetsLoader observes the same holder that
                // other users of that component see.
                return Preconditions.checkNotNull(component.getCtCache(), "Cannot return null from a non-@Nullable component method");
            }
        };
        // baseUrlProvider carries the subscriptions detail base URL from networkModule. It is not
        // cached, so the module is consulted each time the fetcher factory asks for it.
        baseUrlProvider = SubscriptionsUrlFactory.create(builder.networkModule);
        gsonConverterProvider = new Factory<GsonConverterFactory>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final GsonConverterFactory get() {
                // With a DaggerAppComponent, getGsonFactory returns its cached
                // gsonConverterFactory, which was built from its cached Gson. All fetchers here
                // therefore share one converter.
                return Preconditions.checkNotNull(component.getGsonFactory(), "Cannot return null from a non-@Nullable component method");
            }
        };
        alaskakiProvider = new Factory<Alaskaki>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final Alaskaki get() {
                // With a DaggerAppComponent, getApplicationInstance returns its cached application
                // value. The interceptor, the SetupPresenter and AppSplashActivity all receive
                // that instance.
                return Preconditions.checkNotNull(component.getApplicationInstance(), "Cannot return null from a non-@Nullable component method");
            }
        };
        // This and the next provider are cached, and the next one is built from this one, so this
        // line must come first. Every fetcher below receives retrofitProvider, so all of them
        // share the single instances made here. This one depends on BbmdsModel and Alaskaki.
        okHttpClientProvider = DoubleCheck.provider(StoreHttpFactory.create(builder.networkModule, inAppSearchProvider, alaskakiProvider));
        retrofitProvider = DoubleCheck.provider(HttpClientFactory.create(builder.networkModule, okHttpClientProvider));
        ioExecutorProvider = new Factory<Executor>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final Executor get() {
                // With a DaggerAppComponent, getIoExecutor reads its ioExecutor field, built by
                // BackgroundExecutorFactory and wrapped in DoubleCheck, so all fetchers that take
                // an executor share one.
                return Preconditions.checkNotNull(component.getIoExecutor(), "Cannot return null from a non-@Nullable component method");
            }
        };
        // Fetcher providers are not wrapped in DoubleCheck, so this component holds no single
        // fetcher. ServicesAssetsLoader, AppDetailsFragment and AppSubscriptionConfirmationFragment each
        // ask the factory for one. It needs the base URL, the Gson converter, retrofitProvider and
        // the io executor, all assigned above.
        subscriptionsDetailFetcherProvider = SubscriptionsDetailFetcherFactory.create(builder.networkModule, baseUrlProvider, gsonConverterProvider, retrofitProvider, ioExecutorProvider);
        // apiKeyProvider carries the app-link detail base URL. It plays the same role for the
        // app-link detail fetcher as baseUrlProvider does for subscriptions.
        apiKeyProvider = AppLinksDetailUrlProvider.create(builder.networkModule);
        // Has the same shape as the subscriptions detail fetcher (URL, converter, client,
        // executor). Only the URL provider differs, so swapping apiKeyProvider and baseUrlProvider
        // would point each fetcher at the other's address.
        appLinkDetailFetcherProvider = AppLinkDetailFetcherFactory.create(builder.networkModule, apiKeyProvider, gsonConverterProvider, retrofitProvider, ioExecutorProvider);
        walletProvider = new Factory<DanaWalletConfig>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final DanaWalletConfig get() {
                // With a DaggerAppComponent, getWalletRepository returns its cached
                // walletSettings, the DanaWalletConfig that its WalletUi was also built from.
                return Preconditions.checkNotNull(component.getWalletRepository(), "Cannot return null from a non-@Nullable component method");
            }
        };
        // ServicesAssetsLoader is cached. The same instance reaches MainActivity, ServicesFragment and
        // storeRepository(). It is built from the store items, the two detail fetchers and
        // DanaWalletConfig, so all of those must be assigned above this line.
        storeProvider = DoubleCheck.provider(StoreClientFactory.create(builder.appModule, contactsProvider, subscriptionsDetailFetcherProvider, appLinkDetailFetcherProvider, walletProvider));
        sessionProvider = new Factory<ThresholdCheck>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final ThresholdCheck get() {
                // With a DaggerAppComponent, getSessionManager returns its cached webSocketClient
                // value, typed ThresholdCheck.
                return Preconditions.checkNotNull(component.getSessionManager(), "Cannot return null from a non-@Nullable component method");
            }
        };
        // MainActivity receives the cached ServicesAssetsLoader, so this line must follow
        // storeProvider. It also takes BbmdsModel, the SafeValidator, the tracker and the
        // ThresholdCheck.
        mainActivityInjector = MainActivityInjector.create(inAppSearchProvider, storeProvider, appContextProvider, tracker, sessionProvider);
        // MainFragment's injector comes from ActivityMembersInjector in the bali main package and
        // needs only the tracker and the SafeValidator.
        mainFragmentInjector = ActivityMembersInjector.create(tracker, appContextProvider);
        uiExecutorProvider = new Factory<Executor>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final Executor get() {
                // With a DaggerAppComponent, getMainExecutor reads its networkExecutor field,
                // built by ExecutorFactory, not the BackgroundExecutorFactory one behind
                // ioExecutorProvider.
                return Preconditions.checkNotNull(component.getMainExecutor(), "Cannot return null from a non-@Nullable component method");
            }
        };
        // Despite its name, presenterProvider supplies the Store for sticker packs; the
        // presenter is viewModelProvider. Unlike the MeTab store, it is not wrapped in
        // DoubleCheck, so this component keeps no single instance of it.
        presenterProvider = StickerPackLoaderFactory.create(builder.networkModule, uiExecutorProvider);
        userIdProvider = new Factory<String>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final String get() {
                // With a DaggerAppComponent, getUserId returns the value of its baseUrl provider.
                // StringProviderFactory builds that provider and DoubleCheck does not wrap it, so
                // neither that component nor this factory caches the string.
                return Preconditions.checkNotNull(component.getUserId(), "Cannot return null from a non-@Nullable component method");
            }
        };
        configProvider = new Factory<com.norvanor.diagnostics.EventTracker>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final com.norvanor.diagnostics.EventTracker get() {
                // With a DaggerAppComponent, getDiagnostics returns its cached settingsStore,
                // built by ClientFactory.
                return Preconditions.checkNotNull(component.getDiagnostics(), "Cannot return null from a non-@Nullable component method");
            }
        };
        // The sticker pack fetcher takes more inputs than the other fetchers: database, user id
        // and config as well as the converter, retrofitProvider and io executor. userId() and
        // config() are read from AppComponent on each get().
        stickerPackFetcherProvider = StickerPackFetcherFactory.create(builder.networkModule, dbProvider, userIdProvider, gsonConverterProvider, retrofitProvider, ioExecutorProvider, configProvider);
        sharedPreferencesProvider = new Factory<SharedPreferences>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final SharedPreferences get() {
                // With a DaggerAppComponent, getPreferences returns its cached sharedPreferences.
                // That same object also builds the AutoDownloadPrefs that DataStorageUsageActivity
                // receives alongside it.
                return Preconditions.checkNotNull(component.getPreferences(), "Cannot return null from a non-@Nullable component method");
            }
        };
        // viewModelProvider supplies the StickerPackPresenter. Neither it nor its store is cached
        // here, so this component does not promise StickerPackListFragment instances a shared presenter.
        viewModelProvider = StickerPackPresenterFactory.create(builder.networkModule, presenterProvider, stickerPackFetcherProvider, sharedPreferencesProvider);
        // StickerPackListFragment takes the cached StickerPackTracker, the uncached presenter
        // provider and BbmdsModel. This injector class names its method createInjector rather than
        // create.
        feedFragmentInjector = StickerPackListFragmentMembersInjector.createInjector(trackerFactory, viewModelProvider, inAppSearchProvider);
        tokenProvider = new Factory<String>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final String get() {
                // With a DaggerAppComponent, getAuthToken returns the value of its appLinksUrl
                // provider. ProvideStringFactory builds that provider without DoubleCheck, so the
                // string is requested anew each time.
                return Preconditions.checkNotNull(component.getAuthToken(), "Cannot return null from a non-@Nullable component method");
            }
        };
        // featuredProvider is a StickerPackDetailFetcher. It receives token() in the slot where
        // the other fetchers receive a base URL. It is injected into StickerDetailFragment, not into
        // FeaturedStickerFragment.
        featuredProvider = StickerPackDetailFetcherFactory.create(builder.networkModule, tokenProvider, gsonConverterProvider, retrofitProvider, ioExecutorProvider);
        // Takes just two providers, so neither BbmdsModel nor the SafeValidator reaches
        // StickerDetailFragment.
        featuredInjector = StickerDetailFragmentMembersInjector.create(tracker, featuredProvider);
        walletSettingsProvider = new Factory<WalletUi>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final WalletUi get() {
                // With a DaggerAppComponent, getWalletManager returns its cached walletManager,
                // which was built from the same DanaWalletConfig that walletProvider yields.
                return Preconditions.checkNotNull(component.getWalletManager(), "Cannot return null from a non-@Nullable component method");
            }
        };
        // ServicesFragment and MeTabFragment are the two fragments here that receive both wallet
        // providers. ServicesFragment also takes the cached ServicesAssetsLoader, BbmdsModel and
        // the tracker.
        fragmentInjector = ServicesFragment_MembersInjector.create(appContextProvider, storeProvider, walletProvider, walletSettingsProvider, inAppSearchProvider, tracker);
        eventBusProvider = new Factory<OptionalValue<ServiceLayer.BbidCredentials>>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final OptionalValue<ServiceLayer.BbidCredentials> get() {
                // With a DaggerAppComponent, getNetworkStatusState returns its cached eventBus
                // value, so both screens that take this provider share one credentials holder.
                return Preconditions.checkNotNull(component.getNetworkStatusState(), "Cannot return null from a non-@Nullable component method");
            }
        };
        // The TrackerWrapper is cached and built over the screen tracker provider. Here it is
        // injected only into ReceivedPendingInviteActivity.
        profileProvider = DoubleCheck.provider(TrackerSetFactory.create(builder.appModule, tracker));
        // Besides BbmdsModel and the SafeValidator, this screen takes the BBID credentials holder
        // and the cached TrackerWrapper.
        inviteInjector = ReceivedPendingInviteActivityMembersInjector.create(inAppSearchProvider, eventBusProvider, profileProvider, appContextProvider);
        // pykTokenProvider carries the app-link base URL for the app-link fetcher on the next
        // line.
        pykTokenProvider = AppLinksUrlProvider.create(builder.networkModule);
        appLinkFetcherProvider = AppLinkFetcherFactory.create(builder.networkModule, pykTokenProvider, gsonConverterProvider, retrofitProvider, ioExecutorProvider);
        // channelTokenProvider carries the subscriptions base URL for the subscriptions fetcher on
        // the next line.
        channelTokenProvider = SubscriptionsListUrlFactory.create(builder.networkModule);
        // This field holds a Provider<SubscriptionsFetcher>, not an injector. The AppLinksFragment
        // injector is appLinksFragmentInjector on the next line, which takes this provider together
        // with the app-link fetcher. Keep the two fields distinct when renaming or reordering.
        subscriptionsFetcherProvider = SubscriptionsFetcherFactory.create(builder.networkModule, channelTokenProvider, gsonConverterProvider, retrofitProvider, ioExecutorProvider);
        appLinksFragmentInjector = AppLinksFragmentMembersInjector.createInjector(appLinkFetcherProvider, subscriptionsFetcherProvider);
        userProvider = new Factory<AdsModel>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final AdsModel get() {
                // With a DaggerAppComponent, getAdsModel returns its cached contactRepository.
                // That component's getSyncRepository returns the same value.
                return Preconditions.checkNotNull(component.getAdsModel(), "Cannot return null from a non-@Nullable component method");
            }
        };
        contactProvider = new Factory<GroupStore>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final GroupStore get() {
                // With a DaggerAppComponent, getGroupStore returns its cached mediaStore, the same
                // GroupStore that component hands to its BbmService injector.
                return Preconditions.checkNotNull(component.getGroupStore(), "Cannot return null from a non-@Nullable component method");
            }
        };
        accountProvider = new Factory<PreferenceStore>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final PreferenceStore get() {
                // With a DaggerAppComponent, getPreferenceStore returns its cached appServices
                // value.
                return Preconditions.checkNotNull(component.getPreferenceStore(), "Cannot return null from a non-@Nullable component method");
            }
        };
        pykProvider = new Factory<LocalContactEnhancer>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final LocalContactEnhancer get() {
                // With a DaggerAppComponent, getLocalContactEnhancer returns its cached keyStore
                // value, so the InvitesLoader and the suggestion loader wrap one enhancer.
                return Preconditions.checkNotNull(component.getLocalContactEnhancer(), "Cannot return null from a non-@Nullable component method");
            }
        };
        // InvitesLoader is cached. InvitesActivity receives the same AdsModel, GroupStore
        // and LocalContactEnhancer providers that the service was built from, so both read the same
        // AppComponent accessors.
        inviteProvider = DoubleCheck.provider(InviteManagerFactory.create(builder.appModule, inAppSearchProvider, userProvider, contactProvider, pykProvider));
        inviteActivityInjector = InvitesActivityMembersInjector.create(inAppSearchProvider, userProvider, contactProvider, accountProvider, pykProvider, inviteProvider, appContextProvider);
        // PreferenceStore is cached and built from BbmdsModel. CaptureBarcodeActivity and
        // ViewProfileActivity share it.
        prefsProvider = DoubleCheck.provider(SettingsHelperFactory.create(builder.appModule, inAppSearchProvider));
        // CaptureBarcodeActivity takes the PinShareHelper, the SafeValidator, BbmdsModel and the
        // GroupStore, all assigned above.
        captureBarcodeInjector = CaptureBarcodeActivityMembersInjector.create(prefsProvider, appContextProvider, inAppSearchProvider, contactProvider);
        // ViewProfileActivity receives only the PinShareHelper provider, the same cached one as
        // CaptureBarcodeActivity.
        viewProfileInjector = ViewProfileActivityMembersInjector.create(prefsProvider);
        // From here down, many injectors take only the SafeValidator. Each still has its own
        // field, so every screen type maps to exactly one inject overload.
        editProfileNameInjector = EditProfileNameActivity_MembersInjector.create(appContextProvider);
        updateStatusInjector = UpdateStatusActivityMembersInjector.create(appContextProvider);
        settingsAccountInjector = SettingsAccountActivityMembersInjector.create(appContextProvider);
        // General settings is the only settings screen that also receives the DanaWalletConfig and
        // WalletUi providers.
        settingsGeneralInjector = SettingsGeneralActivityMembersInjector.create(appContextProvider, walletProvider, walletSettingsProvider);
        settingsChatsInjector = SettingsChatsActivityMembersInjector.create(appContextProvider);
        settingsNotificationsInjector = SettingsNotificationsActivityMembersInjector.create(appContextProvider);
        selectGroupInjector = SelectGroupActivityMembersInjector.create(contactProvider, appContextProvider);
        settingsContactsInjector = SettingsContactsActivityMembersInjector.create(appContextProvider);
        legalInjector = LegalActivityInjector.create(appContextProvider);
        reportProblemInjector = ReportProblemActivityMembersInjector.create(appContextProvider);
        searchResultsChannelsInjector = SearchResultsChannelsActivityMembersInjector.create(appContextProvider, inAppSearchProvider);
        // emptyTrackerTwoProvider supplies the EmptyTrackerTwo. appModule builds it with no
        // inputs, and it is cached.
        emptyTrackerTwoProvider = DoubleCheck.provider(TrackerListFactory.create(builder.appModule));
        // The suggestion loader is cached, so PykInviteFriendsActivity and PykAddFriendsActivity
        // share one loader per component.
        suggestionSectionLoaderProvider = DoubleCheck.provider(SessionFactory.create(builder.appModule, pykProvider));
        // PykInviteFriendsActivity also takes the EmptyTrackerTwo, while PykAddFriendsActivity on
        // the next line takes only the shared loader.
        pykInviteFriendsInjector = PykInviteFriendsActivityMembersInjector.create(emptyTrackerTwoProvider, suggestionSectionLoaderProvider);
        pykAddFriendsInjector = PykAddFriendsActivityMembersInjector.create(suggestionSectionLoaderProvider);
        // emptyTrackerOneProvider supplies the EmptyTrackerOne. appModule builds it with no
        // inputs, and it is cached.
        emptyTrackerOneProvider = DoubleCheck.provider(SimpleTrackerFactory.create(builder.appModule));
        // PeopleYouKnowFragment gets EmptyTrackerOne, while PykInviteFriendsActivity gets
        // EmptyTrackerTwo. The two come from different appModule factories.
        peopleYouKnowInjector = PeopleYouKnowFragment_MembersInjector.create(emptyTrackerOneProvider);
        // LoginWrapperActivity receives only the tracker and the ThresholdCheck.
        loginWrapperInjector = LoginWrapperActivityMembersInjector.create(tracker, sessionProvider);
        groupParticipantDetailsInjector = GroupParticipantDetailsActivityInjector.create(appContextProvider, contactProvider, inAppSearchProvider);
        inviteScreenInjector = InviteActivityInjector.create(appContextProvider);
        sentPendingInviteInjector = SentPendingInviteActivityMembersInjector.create(appContextProvider);
        receivedPendingGroupInviteInjector = ReceivedPendingGroupInviteActivityMembersInjector.create(appContextProvider);
        chatTabsInjector = ChatTabsFragmentMembersInjector.create(appContextProvider, tracker);
        trackerSetProvider = new Factory<TrackerFactory>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final TrackerFactory get() {
                // With a DaggerAppComponent, getTrackerRegistry returns its cached
                // trackerRegistry, built from the same adapters EventTracker that tracker yields.
                return Preconditions.checkNotNull(component.getTrackerRegistry(), "Cannot return null from a non-@Nullable component method");
            }
        };
        // ContactsFragment's injector comes from GroupsFragmentMembersInjector, a different class
        // from the GroupsFragment_MembersInjector used for groupsInjector. It takes the
        // SafeValidator, the tracker and the TrackerFactory.
        contactsInjector = GroupsFragmentMembersInjector.create(appContextProvider, tracker, trackerSetProvider);
        // The MeTab store and its presenter are both cached, unlike the sticker stores below.
        // Every MeTabFragment injected by this component gets the same presenter and therefore the
        // same state. The store comes from the UiModule held in builder.channelModule and runs on
        // the UI executor.
        meTabStoreProvider = DoubleCheck.provider(DispatcherFactory.create(builder.channelModule, uiExecutorProvider));
        meTabPresenterProvider = DoubleCheck.provider(MeTabPresenterFactory.create(builder.channelModule, meTabStoreProvider, walletProvider));
        // MeTabFragment gets five providers. The DanaWalletConfig reaches it both directly and
        // through the cached presenter built on the line above.
        meTabInjector = MeTabFragment_MembersInjector.create(appContextProvider, meTabPresenterProvider, walletSettingsProvider, walletProvider, trackerSetProvider);
        // GalleryState is cached, and the same provider goes to both the loader factory and the
        // store factory. Loader and store therefore draw from one GalleryState per component. Keep
        // all three cached, or the loader and the store could end up with different state objects.
        galleryStateProvider = DoubleCheck.provider(GalleryOptionsFactory.create(builder.appModule));
        // The loader runs on the UI executor and reads the GalleryState assigned on the line
        // above.
        galleryLoaderProvider = DoubleCheck.provider(GalleryLoaderFactory.create(builder.appModule, uiExecutorProvider, galleryStateProvider));
        galleryStoreProvider = DoubleCheck.provider(GalleryCollectionFactory.create(builder.appModule, galleryStateProvider));
        // GalleryFragment receives the loader and the ObservableValue store, which hold the same
        // GalleryState, plus the SafeValidator.
        galleryInjector = GalleryFragment_MembersInjector.create(galleryLoaderProvider, galleryStoreProvider, appContextProvider);
        // AssetSharingFeatures is cached and built from RemoteConfig. The conversation, group
        // conversation, private conversation, media preview and data storage screens all share it.
        assetFeatureFlagsProvider = DoubleCheck.provider(AssetSharingFeaturesFactory.create(dbProvider));
        mediaShareHelperProvider = DoubleCheck.provider(ActivityFactory.create(builder.appModule));
        // ConversationActivity takes six providers. The RemoteConfig arrives directly and also
        // inside the cached AssetSharingFeatures and SafeValidator, all built from dbProvider.
        conversationInjector = ConversationActivityMembersInjector.create(inAppSearchProvider, tracker, appContextProvider, dbProvider,
                assetFeatureFlagsProvider, mediaShareHelperProvider);
        // This takes the same inputs as ConversationActivity above, except that GroupStore
        // fills the first slot where that one takes BbmdsModel.
        groupConversationInjector = GroupConversationActivity_MembersInjector.create(contactProvider, tracker, appContextProvider, dbProvider,
                assetFeatureFlagsProvider, mediaShareHelperProvider);
        // ViewMpcProfileActivity needs only BbmdsModel.
        viewMpcProfileInjector = ViewMpcProfileActivityMembersInjector.create(inAppSearchProvider);
        groupsInjector = GroupsFragment_MembersInjector.create(appContextProvider, contactProvider);
        startChatInjector = StartChatActivityMembersInjector.create(appContextProvider, inAppSearchProvider);
        // UpdatesFragment's injector comes from StoreFragmentMembersInjector. It takes the same
        // SafeValidator, tracker and TrackerFactory trio that ContactsFragment gets.
        updatesInjector = StoreFragmentMembersInjector.createInjector(appContextProvider, tracker, trackerSetProvider);
        // SearchResultsFragment needs only the tracker.
        searchResultsInjector = SearchFragmentMembersInjector.create(tracker);
        // AppDetailsFragment is injected by StickerPackDetailFragmentMembersInjector with both
        // detail fetchers, the same pair the ServicesAssetsLoader is built from.
        appDetailsInjector = StickerPackDetailFragmentMembersInjector.createInjector(subscriptionsDetailFetcherProvider, appLinkDetailFetcherProvider);
        categoryListInjector = CategoryListActivityMembersInjector.create(tracker, inAppSearchProvider);
        selectContactsInjector = SelectContactsActivityMembersInjector.create(inAppSearchProvider, tracker);
        // CustomPinCreateActivity takes BbmdsModel and the BBID credentials holder.
        customPinCreateInjector = CustomPinCreateActivityMembersInjector.create(inAppSearchProvider, eventBusProvider);
        // AppSubscriptionConfirmationFragment needs only the subscriptions detail fetcher
        // provider.
        subscriptionConfirmationInjector = SubscriptionFetcherInjector.create(subscriptionsDetailFetcherProvider);
        // Like the sticker pack store, this store is not cached and runs on the UI executor. The
        // same holds for the featured, search and details stores below.
        stickerCategoryStoreProvider = StickerCategoryLoaderFactory.create(builder.networkModule, uiExecutorProvider);
        // categorySlugProvider carries the sticker category base URL.
        categorySlugProvider = CategoriesUrlFactory.create(builder.networkModule);
        // Follows the common fetcher shape: the category URL, the converter, the shared client and
        // the io executor.
        stickerCategoryFetcherProvider = StickerCategoryFetcherFactory.create(builder.networkModule, categorySlugProvider, gsonConverterProvider, retrofitProvider, ioExecutorProvider);
        // The category presenter takes a store and a fetcher but, unlike the featured, search and
        // details presenters, no scheduler.
        stickerCategoryPresenterProvider = StickerCategoryPresenterFactory.create(builder.networkModule, stickerCategoryStoreProvider, stickerCategoryFetcherProvider);
        stickerCategoryListInjector = StickerCategoryFragmentInjector.create(stickerCategoryPresenterProvider, inAppSearchProvider, tracker);
        categoryDetailsInjector = CategoryDetailsActivityMembersInjector.create(tracker, inAppSearchProvider);
        // Unlike ConversationActivity and GroupConversationActivity, this screen receives no
        // MediaShareHelper, and its first input is the RemoteConfig.
        privateConversationInjector = PrivateConversationActivityInjector.create(dbProvider, appContextProvider, assetFeatureFlagsProvider, tracker);
        // MediaPreviewActivity shares the cached AssetSharingFeatures with the conversation
        // screens but gets no SafeValidator.
        mediaPreviewInjector = MediaPreviewActivityMembersInjector.create(dbProvider, assetFeatureFlagsProvider, tracker);
        featuredStoreProvider = FeaturedStickerListFactory.create(builder.networkModule, uiExecutorProvider);
        // featuredTokenProvider carries the featured sticker base URL.
        featuredTokenProvider = ApiBaseUrlFactory.create(builder.networkModule);
        // Unlike the pack fetchers, this fetcher takes the database and no io executor.
        featuredStickerFetcherProvider = FeaturedStickerFetcherFactory.create(builder.networkModule, featuredTokenProvider, dbProvider,
                gsonConverterProvider, retrofitProvider);
        // This scheduler is cached. The featured, search and details presenters all receive this
        // same provider, so they share one instance per component.
        schedulerProvider = DoubleCheck.provider(RxSchedulerFactory.create(builder.networkModule));
        // Combines the uncached featured store and fetcher with the shared scheduler.
        // FeaturedStickerFragment receives this presenter provider two lines below.
        featuredPresenterProvider = FeaturedStickersFactory.create(builder.networkModule, featuredStoreProvider, featuredStickerFetcherProvider,
                schedulerProvider);
        // The injector class is FeaturedActivity_MembersInjector, but the target type is
        // FeaturedStickerFragment.
        featuredFragmentInjector = FeaturedActivity_MembersInjector.create(featuredPresenterProvider, inAppSearchProvider, tracker);
        previewChannelInjector = PreviewChannelActivityInjector.create(inAppSearchProvider, appContextProvider);
        // SetupState, TaskExecutor and Stopwatch are each cached and built by appModule with no
        // inputs. Of the three, only the TaskExecutor is shared by both carousel screens.
        setupStateProvider = DoubleCheck.provider(SetupHelperFactory.create(builder.appModule));
        taskExecutorProvider = DoubleCheck.provider(ServiceFactory.create(builder.appModule));
        stopwatchProvider = DoubleCheck.provider(HelperFactory.create(builder.appModule));
        // FeatureCarouselActivity takes the PreferenceStore from AppComponent and the three cached
        // appModule objects above.
        featureCarouselInjector = FeatureCarouselActivityMembersInjector.create(accountProvider, setupStateProvider, taskExecutorProvider, stopwatchProvider);
        // Only WelcomeFeatureCarouselActivity uses this state, together with the TaskExecutor it
        // shares with FeatureCarouselActivity.
        featureCarouselStateProvider = DoubleCheck.provider(SetupFactory.create(builder.appModule));
        welcomeCarouselInjector = WelcomeFeatureCarouselActivityInjector.create(featureCarouselStateProvider, taskExecutorProvider);
        // ChatListFragment's injector class is ConversationListFragmentMembersInjector. It takes
        // the SafeValidator, BbmdsModel, GroupStore and TrackerFactory.
        chatListInjector = ConversationListFragmentMembersInjector.create(appContextProvider, inAppSearchProvider, contactProvider, trackerSetProvider);
        utilsProvider = new Factory<Utils>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final Utils get() {
                // With a DaggerAppComponent, getTimeProvider returns its cached preferences field,
                // typed Utils.
                return Preconditions.checkNotNull(component.getTimeProvider(), "Cannot return null from a non-@Nullable component method");
            }
        };
        // SingleEntryShareActivity is the only consumer of the Utils provider.
        singleEntryShareInjector = ShareActivityInjector.create(appContextProvider, utilsProvider);
        autoDownloadPrefsProvider = new Factory<AutoDownloadPrefs>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final AutoDownloadPrefs get() {
                // With a DaggerAppComponent, getAutoDownloadPrefs returns its cached logger field,
                // built from its cached SharedPreferences.
                return Preconditions.checkNotNull(component.getAutoDownloadPrefs(), "Cannot return null from a non-@Nullable component method");
            }
        };
        // DataStorageUsageActivity receives both the AutoDownloadPrefs and the SharedPreferences.
        // With a DaggerAppComponent, the first is built from the second.
        dataStorageUsageInjector = DataStorageUsageActivity_MembersInjector.create(dbProvider, assetFeatureFlagsProvider,
                autoDownloadPrefsProvider, sharedPreferencesProvider, appContextProvider);
        stickerSearchStoreProvider = StickerPackSearchLoaderFactory.create(builder.networkModule, uiExecutorProvider);
        // searchKeywordProvider carries the sticker search base URL, not a keyword.
        searchKeywordProvider = ApiBaseUrlProvider.create(builder.networkModule);
        // Like the featured and details fetchers, this one is built without the io executor.
        stickerPackSearchFetcherProvider = StickerPackSearchFetcherFactory.create(builder.networkModule, searchKeywordProvider, gsonConverterProvider, retrofitProvider);
        // The search presenter receives the networkModule scheduler, not the appModule one that
        // its activity gets below.
        stickerPackSearchPresenterProvider = StickerPackSearchPresenterFactory.create(builder.networkModule, stickerSearchStoreProvider, stickerPackSearchFetcherProvider, schedulerProvider);
        // StickerPackSearchActivity gets this scheduler, a separate appModule provider from
        // schedulerProvider, which its presenter receives. The two are not interchangeable when
        // rewiring.
        searchSchedulerProvider = DoubleCheck.provider(MainThreadSchedulerFactory.create(builder.appModule));
        // StickerPackSearchActivity also receives the cached StickerPackTracker that the sticker
        // pack list screens use.
        stickerPackSearchInjector = StickerPackSearchActivity_MembersInjector.create(stickerPackSearchPresenterProvider, trackerFactory,
                searchSchedulerProvider);
        channelRepositoryProvider = new Factory<ChannelRepository>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final ChannelRepository get() {
                // With a DaggerAppComponent, getChannelStore returns its cached mediaUploader.
                // That component's getEventBus returns the same value.
                return Preconditions.checkNotNull(component.getChannelStore(), "Cannot return null from a non-@Nullable component method");
            }
        };
        // The presenter is cached but the binder provider is not. Every binder this factory builds
        // is handed the same cached presenter provider, so binders may differ while the
        // CategoryPresenter stays the same per component.
        channelCategoryPresenterProvider = DoubleCheck.provider(ScaledImageTaskFactory.create(inAppSearchProvider, channelRepositoryProvider));
        channelCategoryBinderProvider = SourceFactory.create(channelCategoryPresenterProvider);
        // NewChannelActivity is the only screen that receives the binder provider.
        newChannelInjector = NewChannelActivityInjector.create(appContextProvider, channelCategoryBinderProvider, inAppSearchProvider);
        // From here through StoreHomeActivity, every injector takes only the SafeValidator, except
        // the service web view injector and the asset media viewer injector.
        channelsMainInjector = ChannelsMainActivityMembersInjector.create(appContextProvider);
        storeContentInjector = StoreContentActivityMembersInjector.create(appContextProvider);
        notificationSettingsInjector = NotificationSettingsActivityInjector.create(appContextProvider);
        chatFontSettingsInjector = ChatFontSettingsActivityMembersInjector.create(appContextProvider);
        blockedContactsInjector = BlockedContactsActivityMembersInjector.create(appContextProvider);
        groupSettingsInjector = GroupSettingsActivityInjector.create(appContextProvider);
        composeReportInjector = ComposeReportFragmentMembersInjector.create(appContextProvider);
        profileDefaultIconInjector = ProfileDefaultIconActivityInjector.create(appContextProvider);
        avatarViewerInjector = AvatarViewerActivityMembersInjector.create(appContextProvider);
        // This component builds its own injector for ServiceAdvanceWebViewActivity, separate from
        // the one DaggerAppComponent holds. Both take BbmdsModel, tracker, WalletUi and
        // DanaWalletConfig in that order; here they are fetched through AppComponent.
        serviceAdvanceWebViewInjector = ServiceAdvanceWebViewActivityMembersInjector.create(inAppSearchProvider, tracker, walletSettingsProvider, walletProvider);
        profileIconSourceInjector = ProfileIconSourceActivityMembersInjector.create(appContextProvider);
        // AssetMediaViewerActivity takes only BbmdsModel.
        assetMediaViewerInjector = AssetMediaViewerActivityInjector.create(inAppSearchProvider);
        channelDetailsInjector = ChannelDetailsActivityMembersInjector.create(appContextProvider);
        channelActivityBaseInjector = ChannelActivityBase_MembersInjector.create(appContextProvider);
        viewChannelPostInjector = ViewChannelPostActivityMembersInjector.create(appContextProvider);
        channelSettingsInjector = ChannelSettingsActivityMembersInjector.create(appContextProvider);
        channelPickerInjector = ChannelPickerActivityMembersInjector.create(appContextProvider);
        channelPostPhotoGalleryInjector = ChannelPostPhotoGalleryActivityMembersInjector.create(appContextProvider);
        setChannelAvatarInjector = SetChannelAvatarActivityMembersInjector.create(appContextProvider);
        channelOwnerProfileInjector = ChannelOwnerProfileActivityMembersInjector.create(appContextProvider);
        channelStatsInjector = ChannelStatsActivityMembersInjector.create(appContextProvider);
        channelChatListInjector = ChannelChatListActivityMembersInjector.create(appContextProvider);
        channelReportsInjector = ChannelReportsActivityMembersInjector.create(appContextProvider);
        addChannelPostInjector = AddChannelPostActivity_MembersInjector.create(appContextProvider);
        ownedChannelLobbyInjector = OwnedChannelLobbyActivityInjector.create(appContextProvider);
        setAsInjector = SetAsActivityMembersInjector.create(appContextProvider);
        selectContactInjector = SelectContactActivityMembersInjector.create(appContextProvider);
        newChannelCategoryInjector = NewChannelCategoryActivityInjector.create(appContextProvider);
        startGroupChatInjector = StartGroupChatActivityMembersInjector.create(appContextProvider);
        broadcastInjector = BroadcastActivityMembersInjector.create(appContextProvider);
        groupsIconInjector = GroupsIconActivityInjector.create(appContextProvider);
        groupChatHistoryInjector = GroupChatHistorySettingsActivity_MembersInjector.create(appContextProvider);
        groupPictureInjector = GroupPictureActivityInjector.create(appContextProvider);
        groupChatListInjector = GroupChatListActivity_MembersInjector.create(appContextProvider);
        groupEventsInjector = GroupEventsActivityInjector.create(appContextProvider);
        groupEventsAddInjector = GroupEventsAddActivityInjector.create(appContextProvider);
        groupListsInjector = GroupListsActivityInjector.create(appContextProvider);
        newListInjector = NewListActivityInjector.create(appContextProvider);
        groupListItemsInjector = GroupListItemsActivityInjector.create(appContextProvider);
        groupListsCommentInjector = GroupListsCommentActivityInjector.create(appContextProvider);
        imagePickerInjector = ImagePickerActivityMembersInjector.create(appContextProvider);
        newListItemInjector = NewListItemActivityInjector.create(appContextProvider);
        groupAdminEditInjector = GroupAdminEditActivity_MembersInjector.create(appContextProvider);
        groupAdminPasswordInjector = GroupAdminPasswordActivity_MembersInjector.create(appContextProvider);
        groupAdminAddInjector = GroupAdminAddActivity_MembersInjector.create(appContextProvider);
        mpcDetailsInjector = MpcDetailsActivityInjector.create(appContextProvider);
        sponsoredAdInjector = SponsoredAdActivityMembersInjector.create(appContextProvider);
        tapToInviteInjector = TapToInviteActivityMembersInjector.create(appContextProvider);
        storeHomeInjector = StoreHomeActivityMembersInjector.create(appContextProvider);
        // SetupPresenter is cached. AppSplashActivity then receives the same Alaskaki, BbmdsModel,
        // PreferenceStore, tracker and AdsModel providers it was built from, alongside the presenter
        // itself.
        setupPresenterProvider = DoubleCheck.provider(SetupCoordinatorFactory.create(builder.appModule, alaskakiProvider, inAppSearchProvider, accountProvider, tracker, userProvider));
        appSplashInjector = AppSplashActivityMembersInjector.create(userProvider, inAppSearchProvider, accountProvider, tracker, alaskakiProvider, setupPresenterProvider);
        feedsLikesInjector = FeedsLikesNotificationActivity_MembersInjector.create(appContextProvider);
        stickerCategoryDetailsInjector = StickerCategoryDetailsActivityMembersInjector.create(appContextProvider, tracker);
        largeMessageViewerInjector = ConversationLargeMessageViewerActivityMembersInjector.create(appContextProvider);
        filePickerInjector = FilePickerActivity_MembersInjector.create(appContextProvider);
        channelSubscribersInjector = ChannelSubscribersActivityMembersInjector.create(appContextProvider);
        stickerDetailsStoreProvider = StickerDetailsLoaderFactory.create(builder.networkModule, uiExecutorProvider);
        // This uses token() in the same slot as featuredProvider does, and has no io executor.
        stickerDetailsFetcherProvider = StickerDetailsFetcherFactory.create(builder.networkModule, tokenProvider, gsonConverterProvider, retrofitProvider);
        stickerDetailsPresenterProvider = StickerDetailsPresenterFactory.create(builder.networkModule, stickerDetailsStoreProvider, stickerDetailsFetcherProvider, schedulerProvider);
        // StickerDetailsActivityNew gets the uncached presenter provider and the SafeValidator,
        // but no tracker.
        stickerDetailsInjector = StickerDetailsActivityNew_MembersInjector.create(stickerDetailsPresenterProvider, appContextProvider);
        cipherProvider = PresenterFactory.create(builder.appModule);
        trackerHolderProvider = DoubleCheck.provider(com.norvanor.injection.TrackerFactory.create(builder.appModule, tracker));
        setupProvider = new Factory<SetupManager>() {
            private final AppComponent component = builder.appDependencies;

            @Override
            public final SetupManager get() {
                return Preconditions.checkNotNull(component.getSetupController(), "Cannot return null from a non-@Nullable component method");
            }
        };
    }

    @Override
    public final void inject(InAppSearchActivity inAppSearchActivity) {
        inAppSearchInjector.injectMembers(inAppSearchActivity);
    }
    @Override
    public final void inject(StickerPackListActivity stickerPackListActivity) {
        stickerPackListInjector.injectMembers(stickerPackListActivity);
    }
    @Override
    public final void inject(MainActivity mainActivity) {
        mainActivityInjector.injectMembers(mainActivity);
    }
    @Override
    public final void inject(MainFragment fragment) {
        mainFragmentInjector.injectMembers(fragment);
    }
    @Override
    public final void inject(StickerPackListFragment adFragment) {
        feedFragmentInjector.injectMembers(adFragment);
    }
    @Override
    public final void inject(StickerDetailFragment featuredActivity) {
        // The parameter is named featuredActivity but typed StickerDetailFragment. It is routed to
        // featuredInjector, which holds the sticker pack detail fetcher provider.
        featuredInjector.injectMembers(featuredActivity);
    }
    @Override
    public final void inject(ServicesFragment fragment) {
        fragmentInjector.injectMembers(fragment);
    }
    @Override
    public final void inject(ReceivedPendingInviteActivity inviteActivity) {
        inviteInjector.injectMembers(inviteActivity);
    }
    @Override
    public final void inject(AppLinksFragment fragment) {
        // AppLinksFragment is injected through appLinksFragmentInjector; subscriptionsFetcherProvider
        // is a fetcher provider.
        appLinksFragmentInjector.injectMembers(fragment);
    }
    @Override
    public final void inject(InvitesActivity inviteActivity) {
        inviteActivityInjector.injectMembers(inviteActivity);
    }
    @Override
    public final void inject(CaptureBarcodeActivity captureActivity) {
        captureBarcodeInjector.injectMembers(captureActivity);
    }
    /**
     * ChannelsMainFragment has nothing to inject, so this call leaves it unchanged. The method exists
     * because UiInjector declares it. The same applies to the other noOp() methods.
     */
    @Override
    public final void inject(ChannelsMainFragment fragment) {
        MembersInjectors.noOp().injectMembers(fragment);
    }
    @Override
    public final void inject(ViewProfileActivity viewProfileActivity) {
        viewProfileInjector.injectMembers(viewProfileActivity);
    }
    @Override
    public final void inject(EditProfileNameActivity editProfileNameActivity) {
        editProfileNameInjector.injectMembers(editProfileNameActivity);
    }
    @Override
    public final void inject(UpdateStatusActivity updateStatusActivity) {
        updateStatusInjector.injectMembers(updateStatusActivity);
    }
    @Override
    public final void inject(SettingsCategoriesActivity fragment) {
        MembersInjectors.noOp().injectMembers(fragment);
    }
    @Override
    public final void inject(SettingsAccountActivity fragment) {
        settingsAccountInjector.injectMembers(fragment);
    }
    @Override
    public final void inject(SettingsGeneralActivity fragment) {
        settingsGeneralInjector.injectMembers(fragment);
    }
    @Override
    public final void inject(SettingsChatsActivity fragment) {
        settingsChatsInjector.injectMembers(fragment);
    }
    @Override
    public final void inject(SettingsNotificationsActivity fragment) {
        settingsNotificationsInjector.injectMembers(fragment);
    }
    @Override
    public final void inject(SelectGroupActivity selectGroupActivity) {
        selectGroupInjector.injectMembers(selectGroupActivity);
    }
    @Override
    public final void inject(SettingsContactsActivity settingsActivity) {
        settingsContactsInjector.injectMembers(settingsActivity);
    }
    @Override
    public final void inject(LegalActivity legalActivity) {
        legalInjector.injectMembers(legalActivity);
    }
    @Override
    public final void inject(ReportProblemActivity reportProblemActivity) {
        reportProblemInjector.injectMembers(reportProblemActivity);
    }
    @Override
    public final void inject(SearchResultsChannelsActivity searchResultsChannelsActivity) {
        searchResultsChannelsInjector.injectMembers(searchResultsChannelsActivity);
    }
    @Override
    public final void inject(PykInviteFriendsActivity activity) {
        pykInviteFriendsInjector.injectMembers(activity);
    }
    @Override
    public final void inject(PykAddFriendsActivity activity) {
        pykAddFriendsInjector.injectMembers(activity);
    }
    @Override
    public final void inject(PeopleYouKnowFragment fragment) {
        peopleYouKnowInjector.injectMembers(fragment);
    }
    @Override
    public final void inject(LoginWrapperActivity loginWrapperActivity) {
        loginWrapperInjector.injectMembers(loginWrapperActivity);
    }
    @Override
    public final void inject(SetupBaseActivity fragment) {
        MembersInjectors.noOp().injectMembers(fragment);
    }
    @Override
    public final void inject(SetupLauncherActivity fragment) {
        MembersInjectors.noOp().injectMembers(fragment);
    }
    @Override
    public final void inject(GroupParticipantDetailsActivity groupParticipantDetailsActivity) {
        groupParticipantDetailsInjector.injectMembers(groupParticipantDetailsActivity);
    }
    @Override
    public final void inject(ViewGroupProfileActivity viewGroupProfileActivity) {
        MembersInjectors.noOp().injectMembers(viewGroupProfileActivity);
    }
    @Override
    public final void inject(InviteActivity inviteActivity) {
        inviteScreenInjector.injectMembers(inviteActivity);
    }
    @Override
    public final void inject(SentPendingInviteActivity sentPendingInviteActivity) {
        sentPendingInviteInjector.injectMembers(sentPendingInviteActivity);
    }
    @Override
    public final void inject(ReceivedPendingGroupInviteActivity activity) {
        receivedPendingGroupInviteInjector.injectMembers(activity);
    }
    @Override
    public final void inject(ChatTabsFragment fragment) {
        chatTabsInjector.injectMembers(fragment);
    }
    @Override
    public final void inject(ContactsFragment fragment) {
        // The ContactsFragment overload uses the injector built from
        // GroupsFragmentMembersInjector, while the GroupsFragment overload uses groupsInjector.
        contactsInjector.injectMembers(fragment);
    }
    @Override
    public final void inject(MeTabFragment fragment) {
        meTabInjector.injectMembers(fragment);
    }
    @Override
    public final void inject(GalleryFragment fragment) {
        galleryInjector.injectMembers(fragment);
    }
    @Override
    public final void inject(ConversationActivity conversationActivity) {
        conversationInjector.injectMembers(conversationActivity);
    }
    @Override
    public final void inject(GroupConversationActivity groupConversationActivity) {
        groupConversationInjector.injectMembers(groupConversationActivity);
    }
    @Override
    public final void inject(ViewMpcProfileActivity viewMpcProfileActivity) {
        viewMpcProfileInjector.injectMembers(viewMpcProfileActivity);
    }
    @Override
    public final void inject(StartChatActivity startChatActivity) {
        startChatInjector.injectMembers(startChatActivity);
    }
    @Override
    public final void inject(UpdatesFragment fragment) {
        updatesInjector.injectMembers(fragment);
    }
    @Override
    public final void inject(SearchResultsFragment searchResultsActivity) {
        searchResultsInjector.injectMembers(searchResultsActivity);
    }
    @Override
    public final void inject(AppDetailsFragment appDetailsFragment) {
        appDetailsInjector.injectMembers(appDetailsFragment);
    }
    @Override
    public final void inject(CategoryListActivity categoryListActivity) {
        categoryListInjector.injectMembers(categoryListActivity);
    }
    @Override
    public final void inject(SelectContactsActivity selectContactsActivity) {
        selectContactsInjector.injectMembers(selectContactsActivity);
    }
    @Override
    public final void inject(CustomPinCreateActivity customPinCreateActivity) {
        customPinCreateInjector.injectMembers(customPinCreateActivity);
    }
    @Override
    public final void inject(AppSubscriptionConfirmationFragment fragment) {
        subscriptionConfirmationInjector.injectMembers(fragment);
    }
    @Override
    public final void inject(StickerCategoryListFragment activity) {
        stickerCategoryListInjector.injectMembers(activity);
    }
    @Override
    public final void inject(CategoryDetailsActivity activity) {
        categoryDetailsInjector.injectMembers(activity);
    }
    @Override
    public final void inject(PrivateConversationActivity activity) {
        privateConversationInjector.injectMembers(activity);
    }
    @Override
    public final void inject(MediaPreviewActivity activity) {
        mediaPreviewInjector.injectMembers(activity);
    }
    @Override
    public final void inject(FeaturedStickerFragment fragment) {
        featuredFragmentInjector.injectMembers(fragment);
    }
    @Override
    public final void inject(PreviewChannelActivity previewChannelActivity) {
        previewChannelInjector.injectMembers(previewChannelActivity);
    }
    @Override
    public final void inject(FeatureCarouselActivity featureCarouselActivity) {
        featureCarouselInjector.injectMembers(featureCarouselActivity);
    }
    @Override
    public final void inject(WelcomeFeatureCarouselActivity activity) {
        welcomeCarouselInjector.injectMembers(activity);
    }
    @Override
    public final void inject(ProfileSetupActivity activity) {
        MembersInjectors.noOp().injectMembers(activity);
    }
    @Override
    public final void inject(ChatListFragment fragment) {
        chatListInjector.injectMembers(fragment);
    }
    @Override
    public final void inject(SingleEntryShareActivity singleEntryShareActivity) {
        singleEntryShareInjector.injectMembers(singleEntryShareActivity);
    }
    @Override
    public final void inject(DataStorageUsageActivity activity) {
        dataStorageUsageInjector.injectMembers(activity);
    }
    @Override
    public final void inject(StickerPackSearchActivity activity) {
        stickerPackSearchInjector.injectMembers(activity);
    }
    @Override
    public final void inject(NewChannelActivity newChannelActivity) {
        newChannelInjector.injectMembers(newChannelActivity);
    }
    @Override
    public final void inject(ChannelsMainActivity activity) {
        channelsMainInjector.injectMembers(activity);
    }
    @Override
    public final void inject(StoreContentActivity storeContentActivity) {
        storeContentInjector.injectMembers(storeContentActivity);
    }
    @Override
    public final void inject(NotificationSettingsActivity notificationSettingsActivity) {
        notificationSettingsInjector.injectMembers(notificationSettingsActivity);
    }
    @Override
    public final void inject(ChatFontSettingsActivity activity) {
        chatFontSettingsInjector.injectMembers(activity);
    }
    @Override
    public final void inject(BlockedContactsActivity activity) {
        blockedContactsInjector.injectMembers(activity);
    }
    @Override
    public final void inject(GroupSettingsActivity groupSettingsActivity) {
        groupSettingsInjector.injectMembers(groupSettingsActivity);
    }
    @Override
    public final void inject(ComposeReportFragment fragment) {
        composeReportInjector.injectMembers(fragment);
    }
    @Override
    public final void inject(ProfileDefaultIconActivity profileDefaultIconActivity) {
        profileDefaultIconInjector.injectMembers(profileDefaultIconActivity);
    }
    @Override
    public final void inject(AvatarViewerActivity activity) {
        avatarViewerInjector.injectMembers(activity);
    }
    @Override
    public final void inject(ServiceAdvanceWebViewActivity activity) {
        serviceAdvanceWebViewInjector.injectMembers(activity);
    }
    @Override
    public final void inject(ProfileIconSourceActivity activity) {
        profileIconSourceInjector.injectMembers(activity);
    }
    @Override
    public final void inject(AssetMediaViewerActivity activity) {
        assetMediaViewerInjector.injectMembers(activity);
    }
    @Override
    public final void inject(ChannelDetailsActivity activity) {
        channelDetailsInjector.injectMembers(activity);
    }
    @Override
    public final void inject(ChannelActivityBase activity) {
        channelActivityBaseInjector.injectMembers(activity);
    }
    @Override
    public final void inject(ViewChannelPostActivity activity) {
        viewChannelPostInjector.injectMembers(activity);
    }
    @Override
    public final void inject(ChannelSettingsActivity activity) {
        channelSettingsInjector.injectMembers(activity);
    }
    @Override
    public final void inject(ChannelPickerActivity activity) {
        channelPickerInjector.injectMembers(activity);
    }
    @Override
    public final void inject(ChannelPostPhotoGalleryActivity activity) {
        channelPostPhotoGalleryInjector.injectMembers(activity);
    }
    @Override
    public final void inject(SetChannelAvatarActivity activity) {
        setChannelAvatarInjector.injectMembers(activity);
    }
    @Override
    public final void inject(ChannelOwnerProfileActivity activity) {
        channelOwnerProfileInjector.injectMembers(activity);
    }
    @Override
    public final void inject(ChannelStatsActivity activity) {
        channelStatsInjector.injectMembers(activity);
    }
    @Override
    public final void inject(ChannelChatListActivity activity) {
        channelChatListInjector.injectMembers(activity);
    }
    @Override
    public final void inject(ChannelReportsActivity activity) {
        channelReportsInjector.injectMembers(activity);
    }
    @Override
    public final void inject(AddChannelPostActivity activity) {
        addChannelPostInjector.injectMembers(activity);
    }
    @Override
    public final void inject(OwnedChannelLobbyActivity activity) {
        ownedChannelLobbyInjector.injectMembers(activity);
    }
    @Override
    public final void inject(SetAsActivity activity) {
        setAsInjector.injectMembers(activity);
    }
    @Override
    public final void inject(SelectContactActivity activity) {
        selectContactInjector.injectMembers(activity);
    }
    @Override
    public final void inject(NewChannelCategoryActivity activity) {
        newChannelCategoryInjector.injectMembers(activity);
    }
    @Override
    public final void inject(StartGroupChatActivity activity) {
        startGroupChatInjector.injectMembers(activity);
    }
    @Override
    public final void inject(BroadcastActivity activity) {
        broadcastInjector.injectMembers(activity);
    }
    @Override
    public final void inject(GroupsIconActivity groupsIconActivity) {
        groupsIconInjector.injectMembers(groupsIconActivity);
    }
    @Override
    public final void inject(GroupChatHistorySettingsActivity activity) {
        groupChatHistoryInjector.injectMembers(activity);
    }
    @Override
    public final void inject(GroupPictureActivity groupPictureActivity) {
        groupPictureInjector.injectMembers(groupPictureActivity);
    }
    @Override
    public final void inject(GroupChatListActivity activity) {
        groupChatListInjector.injectMembers(activity);
    }
    @Override
    public final void inject(GroupEventsActivity activity) {
        groupEventsInjector.injectMembers(activity);
    }
    @Override
    public final void inject(GroupEventsAddActivity activity) {
        groupEventsAddInjector.injectMembers(activity);
    }
    @Override
    public final void inject(GroupListsActivity activity) {
        groupListsInjector.injectMembers(activity);
    }
    @Override
    public final void inject(NewListActivity activity) {
        newListInjector.injectMembers(activity);
    }
    @Override
    public final void inject(GroupListItemsActivity activity) {
        groupListItemsInjector.injectMembers(activity);
    }
    @Override
    public final void inject(GroupListsCommentActivity activity) {
        groupListsCommentInjector.injectMembers(activity);
    }
    @Override
    public final void inject(ImagePickerActivity activity) {
        imagePickerInjector.injectMembers(activity);
    }
    @Override
    public final void inject(NewListItemActivity activity) {
        newListItemInjector.injectMembers(activity);
    }
    @Override
    public final void inject(GroupAdminEditActivity activity) {
        groupAdminEditInjector.injectMembers(activity);
    }
    @Override
    public final void inject(GroupAdminPasswordActivity activity) {
        groupAdminPasswordInjector.injectMembers(activity);
    }
    @Override
    public final void inject(GroupAdminAddActivity activity) {
        groupAdminAddInjector.injectMembers(activity);
    }
    @Override
    public final void inject(MpcDetailsActivity mpcDetailsActivity) {
        mpcDetailsInjector.injectMembers(mpcDetailsActivity);
    }
    @Override
    public final void inject(SponsoredAdActivity sponsoredAdActivity) {
        sponsoredAdInjector.injectMembers(sponsoredAdActivity);
    }
    @Override
    public final void inject(TapToInviteActivity tapToInviteActivity) {
        tapToInviteInjector.injectMembers(tapToInviteActivity);
    }
    @Override
    public final void inject(StoreHomeActivity storeHomeActivity) {
        storeHomeInjector.injectMembers(storeHomeActivity);
    }
    @Override
    public final void inject(AppSplashActivity appSplashActivity) {
        appSplashInjector.injectMembers(appSplashActivity);
    }
    @Override
    public final void inject(FeedsLikesNotificationActivity feedsLikesNotificationActivity) {
        feedsLikesInjector.injectMembers(feedsLikesNotificationActivity);
    }
    @Override
    public final void inject(StickerCategoryDetailsActivity stickerCategoryDetailsActivity) {
        stickerCategoryDetailsInjector.injectMembers(stickerCategoryDetailsActivity);
    }
    @Override
    public final void inject(ConversationLargeMessageViewerActivity conversationLargeMessageViewerFragment) {
        // The parameter name says fragment, but the target is
        // ConversationLargeMessageViewerActivity, which is injected with only the SafeValidator.
        largeMessageViewerInjector.injectMembers(conversationLargeMessageViewerFragment);
    }
    @Override
    public final void inject(FilePickerActivity activity) {
        filePickerInjector.injectMembers(activity);
    }
    @Override
    public final void inject(ChannelSubscribersActivity activity) {
        channelSubscribersInjector.injectMembers(activity);
    }
    @Override
    public final void inject(StickerDetailsActivityNew activity) {
        // This path uses the details presenter, whose fetcher takes tokenProvider's URL. It is
        // separate from the StickerDetailFragment path through featuredInjector.
        stickerDetailsInjector.injectMembers(activity);
    }
    /**
     * Returns the cached ServicesAssetsLoader. The first call, from here or from a MainActivity or
     * ServicesFragment injection, builds it along with its fetchers, and later calls return that same
     * instance.
     */
    @Override
    public final ServicesAssetsLoader storeRepository() {
        return storeProvider.get();
    }
    /**
     * Returns a builder with all four fields null. The caller must set them before passing it to
     * the constructor; this class has no build step that checks them.
     */
    public static AppComponentBuilder builder() {
        return new AppComponentBuilder((byte) 0);
    }


    /**
     * The fields are public and are never checked or filled by this class. appDependencies is read
     * by every anonymous factory. The three modules are passed to their factories as they stand,
     * including a null left unset. Note that the UiModule sits in the field named channelModule.
     */
    public static final class AppComponentBuilder {
        /**
         * Read by the factories for the cached payment, tracker, setup, invite, gallery, carousel
         * and scheduler objects, and by the uncached PageLoadState factory.
         */
        public AppModule appModule;
        /**
         * Supplies every base URL, the interceptor, the client and the fetchers, stores and
         * presenters of the sticker and store screens.
         */
        public NetworkModule networkModule;
        /**
         * Only the MeTab store and the MeTab presenter are built from this module.
         */
        public UiModule channelModule;
        /**
         * Every accessor the UI screens need from the app graph goes through this one reference. A
         * null here surfaces as a NullPointerException from the first get() of any anonymous
         * factory.
         */
        public AppComponent appDependencies;

        /**
         * marker is ignored. It only selects this package-visible constructor over the private
         * one.
         */
        AppComponentBuilder(byte marker) {
            this();
        }

        private AppComponentBuilder() {
        }

    }

}
