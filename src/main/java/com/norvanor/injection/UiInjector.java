/*
 * Declares members-injection entry points for the app's activities and fragments, plus one
 * provision method, storeRepository. Each void inject overload takes one screen object that was
 * created outside the graph. When Dagger implements such a method on a component, it assigns that
 * object's @Inject fields and calls its @Inject methods from the graph. Java picks the overload
 * from the argument's compile-time type, so the caller's reference type decides which members get
 * filled.
 */
package com.norvanor.injection;

import com.norvanor.bali.ui.channels.ChannelsMainActivity;
import com.norvanor.bali.ui.channels.ChannelsMainFragment;
import com.norvanor.bali.ui.main.MainFragment;
import com.norvanor.gallery.ui.GalleryFragment;
import com.norvanor.invite.InvitesActivity;
import com.norvanor.media.preview.MediaPreviewActivity;
import com.norvanor.reports.ui.ComposeReportFragment;
import com.norvanor.search.SearchResultsFragment;
import com.norvanor.setup.AppSplashActivity;
import com.norvanor.setup.FeatureCarouselActivity;
import com.norvanor.setup.LoginWrapperActivity;
import com.norvanor.setup.ProfileSetupActivity;
import com.norvanor.setup.PykAddFriendsActivity;
import com.norvanor.setup.PykInviteFriendsActivity;
import com.norvanor.setup.SetupBaseActivity;
import com.norvanor.setup.SetupLauncherActivity;
import com.norvanor.setup.WelcomeFeatureCarouselActivity;
import com.norvanor.stickers.category.StickerCategoryListFragment;
import com.norvanor.stickers.detail.StickerDetailsActivityNew;
import com.norvanor.stickers.featured.FeaturedStickerFragment;
import com.norvanor.stickers.search.StickerPackSearchActivity;
import com.norvanor.store.ServicesAssetsLoader;
import com.norvanor.ui.activities.AddChannelPostActivity;
import com.norvanor.ui.activities.AssetMediaViewerActivity;
import com.norvanor.ui.activities.AvatarViewerActivity;
import com.norvanor.ui.activities.ServiceAdvanceWebViewActivity;
import com.norvanor.ui.activities.BlockedContactsActivity;
import com.norvanor.ui.activities.BroadcastActivity;
import com.norvanor.ui.activities.CaptureBarcodeActivity;
import com.norvanor.ui.activities.CategoryDetailsActivity;
import com.norvanor.ui.activities.CategoryListActivity;
import com.norvanor.ui.activities.ChannelActivityBase;
import com.norvanor.ui.activities.ChannelChatListActivity;
import com.norvanor.ui.activities.ChannelDetailsActivity;
import com.norvanor.ui.activities.ChannelOwnerProfileActivity;
import com.norvanor.ui.activities.ChannelPickerActivity;
import com.norvanor.ui.activities.ChannelPostPhotoGalleryActivity;
import com.norvanor.ui.activities.ChannelReportsActivity;
import com.norvanor.ui.activities.ChannelSettingsActivity;
import com.norvanor.ui.activities.ChannelStatsActivity;
import com.norvanor.ui.activities.ChannelSubscribersActivity;
import com.norvanor.ui.activities.ChatFontSettingsActivity;
import com.norvanor.ui.activities.ConversationActivity;
import com.norvanor.ui.activities.ConversationLargeMessageViewerActivity;
import com.norvanor.ui.activities.CustomPinCreateActivity;
import com.norvanor.ui.activities.DataStorageUsageActivity;
import com.norvanor.ui.activities.EditProfileNameActivity;
import com.norvanor.ui.activities.FeedsLikesNotificationActivity;
import com.norvanor.ui.activities.FilePickerActivity;
import com.norvanor.ui.activities.GroupAdminAddActivity;
import com.norvanor.ui.activities.GroupAdminEditActivity;
import com.norvanor.ui.activities.GroupAdminPasswordActivity;
import com.norvanor.ui.activities.GroupChatHistorySettingsActivity;
import com.norvanor.ui.activities.GroupChatListActivity;
import com.norvanor.ui.activities.GroupConversationActivity;
import com.norvanor.ui.activities.GroupEventsActivity;
import com.norvanor.ui.activities.GroupEventsAddActivity;
import com.norvanor.ui.activities.GroupListItemsActivity;
import com.norvanor.ui.activities.GroupListsActivity;
import com.norvanor.ui.activities.GroupListsCommentActivity;
import com.norvanor.ui.activities.GroupParticipantDetailsActivity;
import com.norvanor.ui.activities.GroupPictureActivity;
import com.norvanor.ui.activities.GroupSettingsActivity;
import com.norvanor.ui.activities.GroupsIconActivity;
import com.norvanor.ui.activities.InAppSearchActivity;
import com.norvanor.ui.activities.InviteActivity;
import com.norvanor.ui.activities.LegalActivity;
import com.norvanor.ui.activities.MainActivity;
import com.norvanor.ui.activities.MpcDetailsActivity;
import com.norvanor.ui.activities.NewChannelActivity;
import com.norvanor.ui.activities.NewChannelCategoryActivity;
import com.norvanor.ui.activities.NewListActivity;
import com.norvanor.ui.activities.NewListItemActivity;
import com.norvanor.ui.activities.NotificationSettingsActivity;
import com.norvanor.ui.activities.OwnedChannelLobbyActivity;
import com.norvanor.ui.activities.PreviewChannelActivity;
import com.norvanor.ui.activities.PrivateConversationActivity;
import com.norvanor.ui.activities.ProfileDefaultIconActivity;
import com.norvanor.ui.activities.ProfileIconSourceActivity;
import com.norvanor.ui.activities.ReceivedPendingGroupInviteActivity;
import com.norvanor.ui.activities.ReceivedPendingInviteActivity;
import com.norvanor.ui.activities.ReportProblemActivity;
import com.norvanor.ui.activities.SearchResultsChannelsActivity;
import com.norvanor.ui.activities.SelectContactActivity;
import com.norvanor.ui.activities.SelectContactsActivity;
import com.norvanor.ui.activities.SelectGroupActivity;
import com.norvanor.ui.activities.SentPendingInviteActivity;
import com.norvanor.ui.activities.SetAsActivity;
import com.norvanor.ui.activities.SetChannelAvatarActivity;
import com.norvanor.ui.activities.SettingsAccountActivity;
import com.norvanor.ui.activities.SettingsCategoriesActivity;
import com.norvanor.ui.activities.SettingsChatsActivity;
import com.norvanor.ui.activities.SettingsContactsActivity;
import com.norvanor.ui.activities.SettingsGeneralActivity;
import com.norvanor.ui.activities.SettingsNotificationsActivity;
import com.norvanor.ui.activities.SponsoredAdActivity;
import com.norvanor.ui.activities.StartChatActivity;
import com.norvanor.ui.activities.StartGroupChatActivity;
import com.norvanor.ui.activities.StickerCategoryDetailsActivity;
import com.norvanor.ui.activities.StickerPackListActivity;
import com.norvanor.ui.activities.StoreContentActivity;
import com.norvanor.ui.activities.StoreHomeActivity;
import com.norvanor.ui.activities.TapToInviteActivity;
import com.norvanor.ui.activities.UpdateStatusActivity;
import com.norvanor.ui.activities.ViewChannelPostActivity;
import com.norvanor.ui.activities.ViewGroupProfileActivity;
import com.norvanor.ui.activities.ViewMpcProfileActivity;
import com.norvanor.ui.activities.ViewProfileActivity;
import com.norvanor.ui.fragments.AppDetailsFragment;
import com.norvanor.ui.fragments.AppLinksFragment;
import com.norvanor.ui.fragments.AppSubscriptionConfirmationFragment;
import com.norvanor.ui.fragments.ChatListFragment;
import com.norvanor.ui.fragments.ChatTabsFragment;
import com.norvanor.ui.fragments.ContactsFragment;
import com.norvanor.ui.fragments.MeTabFragment;
import com.norvanor.ui.fragments.PeopleYouKnowFragment;
import com.norvanor.ui.fragments.ServicesFragment;
import com.norvanor.ui.fragments.StickerDetailFragment;
import com.norvanor.ui.fragments.StickerPackListFragment;
import com.norvanor.ui.fragments.UpdatesFragment;
import com.norvanor.ui.share.SingleEntryShareActivity;
import com.norvanor.util.imagepicker.ImagePickerActivity;

public interface UiInjector {

    /**
     * Until this returns, the object's injected fields keep their Java defaults, null for
     * references, so the call has to come before any code that reads them.
     */
    void inject(ChannelsMainActivity channelsActivity);

    void inject(ChannelsMainFragment fragment);

    /**
     * Calling inject a second time assigns every injected field again, and bindings with no scope
     * then hand the object new instances in place of the earlier ones.
     */
    void inject(MainFragment mainFragment);

    /**
     * The argument is filled in place and nothing is returned; Dagger never constructs these
     * objects, it only sets members on the one passed.
     */
    void inject(GalleryFragment galleryFragment);

    void inject(InvitesActivity activity);

    void inject(MediaPreviewActivity mediaPreviewActivity);

    void inject(ComposeReportFragment composeReportFragment);

    /**
     * Overloads match by compile-time type. A screen class that is not listed but extends a listed
     * one silently gets its parent's injection, while one with no listed ancestor fails to compile
     * at the call.
     */
    void inject(AppSplashActivity appSplashActivity);

    void inject(FeatureCarouselActivity featureCarouselActivity);

    void inject(LoginWrapperActivity loginWrapperActivity);

    void inject(ProfileSetupActivity profileSetupActivity);

    void inject(PykAddFriendsActivity pykAddFriendsActivity);

    void inject(PykInviteFriendsActivity pykInviteFriendsActivity);

    void inject(WelcomeFeatureCarouselActivity welcomeFeatureCarouselActivity);

    void inject(SetupLauncherActivity setupLauncherActivity);

    /**
     * Resolution is static, so a call written inside SetupBaseActivity's own code passing this
     * selects this overload even for a subclass instance that has an overload of its own, leaving
     * the subclass's extra fields unset.
     */
    void inject(SetupBaseActivity activity);

    void inject(StickerCategoryListFragment stickerCategoryListFragment);

    void inject(StickerDetailsActivityNew stickerDetailsActivityNew);

    /**
     * A field typed Provider<T> receives a provider, not a value; with an unscoped binding each
     * get() on it runs the factory again, the way GalleryOptionsFactory builds a new GalleryState
     * per call.
     */
    void inject(FeaturedStickerFragment featuredStickerFragment);

    void inject(StickerPackSearchActivity stickerPackSearchActivity);

    void inject(SearchResultsFragment searchResultsFragment);

    /**
     * A Lazy<T> field defers creation until its first get() and then returns that same value from
     * that Lazy, while another injection site gets a separate Lazy.
     */
    void inject(AddChannelPostActivity addChannelPostActivity);

    void inject(AssetMediaViewerActivity assetMediaViewerActivity);

    void inject(AvatarViewerActivity avatarViewerActivity);
    void inject(ServiceAdvanceWebViewActivity serviceAdvanceWebViewActivity);

    /**
     * A field carrying a qualifier annotation matches only a binding with the same qualifier; an
     * unqualified binding of the same type does not satisfy it.
     */
    void inject(BlockedContactsActivity blockedContactsActivity);

    void inject(BroadcastActivity broadcastActivity);

    void inject(CaptureBarcodeActivity captureBarcodeActivity);

    void inject(CategoryDetailsActivity categoryDetailsActivity);

    void inject(CategoryListActivity categoryListActivity);

    /**
     * Fields are assigned one after another, so if a provider throws midway, for example a
     * factory's checkNotNull on a null result, the fields already set keep their values and the
     * rest stay at their defaults.
     */
    void inject(ChannelChatListActivity channelChatListActivity);

    void inject(ChannelDetailsActivity channelDetailsActivity);

    void inject(ChannelOwnerProfileActivity channelOwnerProfileActivity);

    void inject(ChannelPickerActivity channelPickerActivity);

    void inject(ChannelPostPhotoGalleryActivity channelPostPhotoGalleryActivity);

    void inject(ChannelReportsActivity channelReportsActivity);

    void inject(ChannelSettingsActivity channelSettingsActivity);

    void inject(ChannelStatsActivity channelStatsActivity);

    void inject(ChannelSubscribersActivity channelSubscribersActivity);

    void inject(ChatFontSettingsActivity chatFontSettingsActivity);

    /**
     * Injection runs synchronously on the calling thread, so any work a provider does, such as
     * building a GalleryLoader with its Store, runs there too.
     */
    void inject(ConversationActivity conversationActivity);

    void inject(ConversationLargeMessageViewerActivity conversationLargeMessageViewerActivity);

    void inject(CustomPinCreateActivity customPinCreateActivity);

    void inject(DataStorageUsageActivity dataStorageUsageActivity);

    void inject(EditProfileNameActivity editProfileNameActivity);

    void inject(FeedsLikesNotificationActivity feedsLikesNotificationActivity);

    void inject(FilePickerActivity filePickerActivity);

    /**
     * A scoped binding gives one instance to every object injected through the same component
     * instance; a different component instance holds its own copy.
     */
    void inject(GroupAdminAddActivity groupAdminAddActivity);

    void inject(GroupAdminEditActivity groupAdminEditActivity);

    void inject(GroupAdminPasswordActivity groupAdminPasswordActivity);

    void inject(GroupChatHistorySettingsActivity groupChatHistorySettingsActivity);

    void inject(GroupChatListActivity groupChatListActivity);

    void inject(GroupConversationActivity groupConversationActivity);

    void inject(GroupEventsActivity groupEventsActivity);

    void inject(GroupEventsAddActivity groupEventsAddActivity);

    void inject(GroupListItemsActivity groupListItemsActivity);

    void inject(GroupListsActivity groupListsActivity);

    void inject(GroupListsCommentActivity groupListsCommentActivity);

    void inject(GroupParticipantDetailsActivity groupParticipantDetailsActivity);

    void inject(GroupPictureActivity groupPictureActivity);

    void inject(GroupSettingsActivity groupSettingsActivity);

    void inject(GroupsIconActivity groupsIconActivity);

    void inject(InAppSearchActivity inAppSearchActivity);

    void inject(InviteActivity inviteActivity);

    void inject(LegalActivity legalActivity);

    void inject(MainActivity mainActivity);

    void inject(MpcDetailsActivity mpcDetailsActivity);

    void inject(NewChannelActivity newChannelActivity);

    void inject(NewChannelCategoryActivity newChannelCategoryActivity);

    void inject(NewListActivity newListActivity);

    void inject(NewListItemActivity newListItemActivity);

    void inject(NotificationSettingsActivity notificationSettingsActivity);

    void inject(OwnedChannelLobbyActivity ownedChannelLobbyActivity);

    void inject(PreviewChannelActivity previewChannelActivity);

    void inject(PrivateConversationActivity privateConversationActivity);

    void inject(ProfileDefaultIconActivity profileDefaultIconActivity);

    void inject(ProfileIconSourceActivity profileIconSourceActivity);

    void inject(ReceivedPendingGroupInviteActivity receivedPendingGroupInviteActivity);

    void inject(ReceivedPendingInviteActivity receivedPendingInviteActivity);

    void inject(ReportProblemActivity reportProblemActivity);

    void inject(SearchResultsChannelsActivity searchResultsChannelsActivity);

    void inject(SelectContactActivity selectContactActivity);

    void inject(SelectContactsActivity selectContactsActivity);

    void inject(SelectGroupActivity selectGroupActivity);

    void inject(SentPendingInviteActivity sentPendingInviteActivity);

    void inject(SetAsActivity setAsActivity);

    void inject(SetChannelAvatarActivity setChannelAvatarActivity);

    void inject(SettingsAccountActivity settingsAccountActivity);

    void inject(SettingsCategoriesActivity settingsCategoriesActivity);

    void inject(SettingsChatsActivity settingsChatsActivity);

    void inject(SettingsContactsActivity settingsContactsActivity);

    void inject(SettingsGeneralActivity settingsGeneralActivity);

    void inject(SettingsNotificationsActivity settingsNotificationsActivity);

    void inject(SponsoredAdActivity sponsoredAdActivity);

    void inject(StartChatActivity startChatActivity);

    void inject(StartGroupChatActivity startGroupChatActivity);

    void inject(StickerCategoryDetailsActivity stickerCategoryDetailsActivity);

    void inject(StickerPackListActivity stickerPackListActivity);

    void inject(StoreContentActivity storeContentActivity);

    void inject(StoreHomeActivity storeHomeActivity);

    void inject(TapToInviteActivity tapToInviteActivity);

    void inject(UpdateStatusActivity updateStatusActivity);

    void inject(ViewChannelPostActivity viewChannelPostActivity);

    void inject(ViewGroupProfileActivity viewGroupProfileActivity);

    void inject(ViewMpcProfileActivity viewMpcProfileActivity);

    void inject(ViewProfileActivity viewProfileActivity);

    /**
     * A call made through a ChannelActivityBase-typed reference binds here at compile time; to
     * also fill the members a subclass adds, the call must pass a reference of the subclass's own
     * type, for example after a cast.
     */
    void inject(ChannelActivityBase channelActivityBase);

    /**
     * Injecting a fragment fills only that fragment object; nothing it is attached to is touched,
     * and that needs its own call.
     */
    void inject(MeTabFragment meTabFragment);

    void inject(AppDetailsFragment appDetailsFragment);

    void inject(StickerDetailFragment stickerDetailFragment);

    void inject(StickerPackListFragment stickerPackListFragment);

    void inject(AppLinksFragment appLinksFragment);

    void inject(UpdatesFragment updatesFragment);

    void inject(AppSubscriptionConfirmationFragment appSubscriptionConfirmationFragment);

    void inject(ChatTabsFragment chatTabsFragment);

    void inject(ChatListFragment chatTab);

    void inject(ContactsFragment contactsTab);

    void inject(ServicesFragment servicesFragment);

    void inject(PeopleYouKnowFragment peopleYouKnowFragment);

    void inject(SingleEntryShareActivity singleEntryShareActivity);

    /**
     * Only the parameter type matters for resolution, not its name, so a second overload for the
     * same type would not compile.
     */
    void inject(ImagePickerActivity imagePickerActivity);

    /**
     * Returns the ServicesAssetsLoader binding from the graph. Whether repeated calls return the
     * same instance depends on how that binding is scoped, not on this method.
     */
    ServicesAssetsLoader storeRepository();

}
