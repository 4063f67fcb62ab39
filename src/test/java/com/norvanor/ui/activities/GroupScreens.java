package com.norvanor.ui.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.async.ObservableList;
import com.norvanor.group.Chat;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.GroupStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** For the group screens' tests: a group made through the app's group store, and the texts a screen shows. */
public final class GroupScreens {
    private GroupScreens() {
    }

    /** Connects the app to the core and makes a group through the app's group store; returns [groupUri, conversationUri]. */
    static String[] connectAndCreateGroup(String name) throws Exception {
        CoreConnection.connect();
        GroupStore groups = Alaskaki.getUiModels();
        ObservableList<GroupSettings> all = groups.queryGroups();
        ObservableList<Chat> conversations = groups.queryGroupConversations();
        groups.sendRequest(GroupService.Requests.groupCreateNew(true, "g1", name));
        CoreConnection.await(() -> all.size() == 1 && conversations.size() == 1);
        return new String[]{all.get(0).uri, conversations.get(0).uri};
    }

    /** A small PNG picture written in the app's files folder. */
    static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Lays the view out on a phone-sized screen and gives the texts of its text views. */
    public static List<String> shownTexts(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return texts(view);
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
