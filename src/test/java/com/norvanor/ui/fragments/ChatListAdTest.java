package com.norvanor.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.ads.AdRecord;
import com.norvanor.ads.AdRepository;
import com.norvanor.ads.AdsModel;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.d.text.DerivedList;
import com.norvanor.ui.ContextualMenuHandler;
import com.norvanor.ui.activities.BrowserActivity;
import com.norvanor.ui.activities.ConversationListItem;
import com.norvanor.ui.activities.MainActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The chats tab asks the core's ads channel for a chat list ad, shows the ad it gets after the
 * first chat, reports its impression, and a click opens the ad's page and is reported too.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListAdTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    /**
     * The ad server's settings that turn chat list ads on (the stand-in core has none), put in on
     * the ads channel through the ads model's own list change request.
     */
    private static AdsModel turnOnChatListAds() throws Exception {
        AdsModel ads = Alaskaki.getSessionModel();
        ads.fetchAds(AdRepository.EventFactory.createRequestListChange(Arrays.asList(
                new JSONObject().put("name", "adsEnabled").put("value", true),
                new JSONObject().put("name", "enableChatListAds").put("value", true),
                new JSONObject().put("name", "adUISettings").put("value", "{}")), "global"));
        return ads;
    }

    /** The main screen, started as after startup, on its chats tab. */
    private static ChatTabsFragment openChatsTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("fromStartup", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        activity.getMainFragment().selectTab(0);
        CoreConnection.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ChatTabsFragment);
        return (ChatTabsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void chatListShowsTheAdItGetsAndTracksItsImpressionAndClick() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        String conv = "bbmpim://conversation/chatlistad1";
        model.sendRequest(ApiClient.Requests.startChat(conv, new JSONObject().put("pin", "C0FFEE02")));
        model.sendRequest(ApiClient.Requests.textMessage("see you there", Collections.singletonList(conv)));
        model.sendRequest(ApiClient.Requests.requestListChange(Collections.singletonList(
                new JSONObject().put("conversationUri", conv).put("numUnreadMessages", "1")), "conversation"));
        AdsModel ads = turnOnChatListAds();
        CoreConnection.await(() -> ads.isChatListAdsEnabled() && model.getConversation(conv).numUnreadMessages == 1);

        ChatTabsFragment tabs = openChatsTab();
        MainActivity activity = (MainActivity) tabs.getActivity();
        ListView list = tabs.adapter.getItem(0).getView().findViewById(R.id.chatslist);
        CoreConnection.await(() -> list.getAdapter().getCount() > 2);

        // Header, the chat, then the ad in the first ad slot (after one chat).
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Stand-in ad", ((TextView) row.findViewById(R.id.chat_title)).getText().toString());
        assertEquals("A placeholder ad of the local core stand-in, not a real ad",
                ((TextView) row.findViewById(R.id.chat_message)).getText().toString());
        String adId = ads.getChatListAds().getItems().get(0).id;
        CoreConnection.await(() -> ads.getAd(adId).rendered);
        assertTrue("the impression reached the core", ads.getAd(adId).rendered);

        // A screen the main screen's setup listener opened meanwhile (this account has no sign-in) is passed over.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        list.performItemClick(row, 2, list.getAdapter().getItemId(2));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("about:blank", opened.getStringExtra("browser_url"));
        CoreConnection.await(() -> ads.getAd(adId).browsed);
        assertTrue("the click reached the core", ads.getAd(adId).browsed);
    }

    /** A refresh of the chat list ads drops the client ads cached over a day ago and keeps the fresh ones. */
    @Test
    public void aRefreshDropsDayOldClientAdsAndKeepsFreshOnes() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        String conv = "bbmpim://conversation/chatlistad2";
        model.sendRequest(ApiClient.Requests.startChat(conv, new JSONObject().put("pin", "C0FFEE03")));
        AdsModel ads = turnOnChatListAds();
        CoreConnection.await(ads::isChatListAdsEnabled);

        AdRecord fresh = new AdRecord(AdRecord.AdType.ADMOB_NATIVE_CONTENT, null, "unit-1", "unit-1", "chatlist", 0);
        AdRecord dayOld = new AdRecord(AdRecord.AdType.ADMOB_NATIVE_CONTENT, null, "unit-1", "unit-1", "chatlist", 0);
        dayOld.createdTime -= 2 * 86400000L;
        ads.chatListAds.add(fresh);
        ads.chatListAds.add(dayOld);
        ads.clearPrefetchAds(true);

        CoreConnection.await(() -> !ads.chatListAds.getItems().contains(dayOld));
        assertTrue(ads.chatListAds.getItems().contains(fresh));
    }

    /** A long press on the chat list ad offers to open it under the ad's button text. */
    @Test
    public void aLongPressedAdOffersToOpenItUnderItsButtonText() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        String conv = "bbmpim://conversation/chatlistad3";
        model.sendRequest(ApiClient.Requests.startChat(conv, new JSONObject().put("pin", "C0FFEE04")));
        model.sendRequest(ApiClient.Requests.textMessage("on my way", Collections.singletonList(conv)));
        AdsModel ads = turnOnChatListAds();
        CoreConnection.await(ads::isChatListAdsEnabled);

        ChatTabsFragment tabs = openChatsTab();
        MainActivity activity = (MainActivity) tabs.getActivity();
        ListView list = tabs.adapter.getItem(0).getView().findViewById(R.id.chatslist);
        CoreConnection.await(() -> list.getAdapter().getCount() > 2);

        // Header, the chat, then the ad; the stand-in's ad has no call to action of its own.
        View row = list.getAdapter().getView(2, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, 2, list.getAdapter().getItemId(2));
        ContextualMenuHandler<?> handler = ReflectionHelpers.getField(tabs.adapter.getItem(0), "chatsActionMode");
        ActionMode mode = ReflectionHelpers.getField(handler, "actionMode");
        assertNotNull(mode);
        assertEquals(activity.getString(R.string.open), mode.getMenu().findItem(R.id.contextual_chat_list_ad_open).getTitle().toString());
    }

    /** A client ad the app placed in the first chat list slot is listed there when no server ad holds it. */
    @Test
    public void aClientAdPlacedInAnEmptySlotIsListedThere() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        String conv = "bbmpim://conversation/chatlistad5";
        model.sendRequest(ApiClient.Requests.startChat(conv, new JSONObject().put("pin", "C0FFEE06")));
        model.sendRequest(ApiClient.Requests.textMessage("running late", Collections.singletonList(conv)));
        AdsModel ads = turnOnChatListAds();
        CoreConnection.await(ads::isChatListAdsReady);

        AdRecord clientAd = new AdRecord(AdRecord.AdType.ADMOB_NATIVE_CONTENT, null, "unit-1", "unit-1", "chatlist", 0);
        ads.chatListAds.add(clientAd);
        assertTrue(ads.insertPositionedAd(1));

        // The chat, then the client ad in the first ad slot (after one chat).
        DerivedList<ConversationListItem> items = model.getActivityList();
        CoreConnection.await(() -> !items.get().isEmpty());
        List<ConversationListItem> listed = items.get();
        assertEquals(2, listed.size());
        assertEquals(clientAd.key, listed.get(1).getLabel());
    }
}
