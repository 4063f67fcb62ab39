package com.norvanor.contacts;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.chooser.ChooserTarget;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.util.TriState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Android's share sheet asks the share screen's chooser-target service (named in the manifest's meta-data)
 * for direct share targets with the filter that matched: the user's chats come back, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectShareChooserTargetServiceTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void offersTheUsersChatsAsTargetsForTheShareScreen() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        model.sendRequest(ApiClient.Requests.startChat("bbmpim://conversation/direct1", new JSONObject().put("pin", "D1EC0001")));
        model.sendRequest(ApiClient.Requests.startChat("bbmpim://conversation/direct2", new JSONObject().put("pin", "D1EC0002")));
        CoreConnection.await(() -> {
            List<ChatConversation> chats = model.observeConversation().get();
            return chats.size() == 2 && !Alaskaki.getUiModels().queryGroupConversations().isPending() && model.getUser("bbmpim://user/id/d1ec0001").getExists() == TriState.YES
                    && model.getUser("bbmpim://user/id/d1ec0002").getExists() == TriState.YES;
        });

        // What the share sheet does for a shared text: resolve it, then read the matching activity's service.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ResolveInfo share = pm.queryIntentActivities(send, PackageManager.GET_RESOLVED_FILTER | PackageManager.GET_META_DATA).get(0);
        ComponentName shareScreen = new ComponentName(share.activityInfo.packageName, share.activityInfo.name);
        String serviceName = pm.getActivityInfo(shareScreen, PackageManager.GET_META_DATA).metaData.getString("android.service.chooser.chooser_target_service");
        assertEquals(DirectShareChooserTargetService.class.getName(), serviceName);

        DirectShareChooserTargetService service = Robolectric.buildService(DirectShareChooserTargetService.class).create().get();
        List<ChooserTarget> targets = service.onGetChooserTargets(shareScreen, share.filter);
        List<String> offered = new ArrayList<>();
        for (ChooserTarget target : targets) {
            assertEquals(shareScreen, target.getComponentName());
            offered.add(target.getIntentExtras().getString("directShareConv"));
        }
        assertEquals(2, offered.size());
        assertEquals(true, offered.contains("bbmpim://conversation/direct1") && offered.contains("bbmpim://conversation/direct2"));
    }
}
