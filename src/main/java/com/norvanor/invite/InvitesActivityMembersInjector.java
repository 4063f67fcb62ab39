/*
 * Fills the dependency fields of an InvitesActivity from seven providers kept by the injector.
 * Callers build it through the static create factory, which hands the providers to the private
 * constructor. injectMembers then calls get() on each provider once per activity and stores the
 * result in the matching field. Because the providers are kept rather than their values, each
 * injection receives whatever the provider returns at that moment, which may be a shared instance
 * or a fresh one.
 */
package com.norvanor.invite;

import com.norvanor.phone.LocalContactEnhancer;
import com.norvanor.PreferenceStore;
import com.norvanor.ads.AdsModel;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.group.GroupStore;
import com.norvanor.messages.store.SafeValidator;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class InvitesActivityMembersInjector implements MembersInjector<InvitesActivity> {
   /**
    * Each field holds a Provider rather than an instance, so nothing is created or fetched until
    * injectMembers runs.
    */
   private final Provider<BbmdsModel> invitesSourceProvider;
   private final Provider<AdsModel> adsSourceProvider;
   private final Provider<GroupStore> groupSourceProvider;
   private final Provider<PreferenceStore> settingsProvider;
   private final Provider<LocalContactEnhancer> bbmContactsProvider;
   private final Provider<InvitesLoader> invitesLoaderProvider;
   private final Provider<SafeValidator> messageStoreProvider;

   /**
    * Static factory and the only way to build the injector from outside, since the constructor is
    * private; the providers are passed through in the same order.
    */
   public static MembersInjector<InvitesActivity> create(Provider<BbmdsModel> invitesSourceProvider, Provider<AdsModel> adsSourceProvider, Provider<GroupStore> groupSourceProvider, Provider<PreferenceStore> settingsProvider, Provider<LocalContactEnhancer> bbmContactsProvider, Provider<InvitesLoader> invitesLoaderProvider, Provider<SafeValidator> messageStoreProvider) {
      return new InvitesActivityMembersInjector(invitesSourceProvider, adsSourceProvider, groupSourceProvider, settingsProvider, bbmContactsProvider, invitesLoaderProvider, messageStoreProvider);
   }

   @Override
   public final void injectMembers(InvitesActivity instance) {
      // A null activity is rejected before any provider is asked for a value, so a failed
      // injection triggers no provider work.
      if(instance == null) {
         throw new NullPointerException("Cannot inject members into a null reference");
      } else {
         // The activity's field names differ from the provider names. The pairing on each line is
         // the mapping: for example, the ads source fills adsModel and the group store fills
         // contactSync.
         instance.dataSource = this.invitesSourceProvider.get();
         // Each get() runs anew on every call to injectMembers, so injecting two activities asks
         // every provider twice.
         instance.adsModel = this.adsSourceProvider.get();
         instance.contactSync = this.groupSourceProvider.get();
         instance.preferences = this.settingsProvider.get();
         instance.pykManager = this.bbmContactsProvider.get();
         instance.inviteDataSource = this.invitesLoaderProvider.get();
         instance.messageCache = this.messageStoreProvider.get();
      }
   }

   private InvitesActivityMembersInjector(Provider<BbmdsModel> invitesSourceProvider, Provider<AdsModel> adsSourceProvider, Provider<GroupStore> groupSourceProvider, Provider<PreferenceStore> settingsProvider, Provider<LocalContactEnhancer> bbmContactsProvider, Provider<InvitesLoader> invitesLoaderProvider, Provider<SafeValidator> messageStoreProvider) {
      // These asserts only run when Java assertions are enabled. Otherwise a null provider is
      // stored as is and fails with a NullPointerException later, when injectMembers calls get()
      // on it.
      assert invitesSourceProvider != null;
      this.invitesSourceProvider = invitesSourceProvider;
      assert adsSourceProvider != null;
      this.adsSourceProvider = adsSourceProvider;
      assert groupSourceProvider != null;
      this.groupSourceProvider = groupSourceProvider;
      assert settingsProvider != null;
      this.settingsProvider = settingsProvider;
      assert bbmContactsProvider != null;
      this.bbmContactsProvider = bbmContactsProvider;
      assert invitesLoaderProvider != null;
      this.invitesLoaderProvider = invitesLoaderProvider;
      assert messageStoreProvider != null;
      this.messageStoreProvider = messageStoreProvider;
   }
}
