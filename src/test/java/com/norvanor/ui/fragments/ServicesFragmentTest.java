package com.norvanor.ui.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.StandInServers;
import com.norvanor.ui.activities.MainActivity;
import com.norvanor.ui.activities.StickerPackListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The main screen's Discover tab lists the store's services, the content the core fetches from the store server
 * (the stand-in, as the start points the app at it); the sticker packs' row opens the store's pack list.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesFragmentTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    /** The texts of the views with the id in each row of the list, once it has the number of rows. */
    private static List<String> rows(RecyclerView list, int count, int textId) {
        CoreConnection.await(() -> list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void discoverListsTheServicesAndTheStickerPacksRowOpensThePacks() throws Exception {
        StandInServers.start();
        CoreConnection.connectSignedIn();
        // The intent AppSplashActivity builds once setup is done.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fromStartup", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        main.findViewById(R.id.menu_discover).performClick();
        CoreConnection.await(() -> main.findViewById(R.id.services_recycler_view) != null);
        RecyclerView services = main.findViewById(R.id.services_recycler_view);
        assertEquals(Arrays.asList("Sticker Packs", "Subscriptions", "Top Picks"), rows(services, 3, R.id.service_title));

        services.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = CoreConnection.nextStarted(main);
        assertEquals(StickerPackListActivity.class.getName(), opened.getComponent().getClassName());
        StickerPackListActivity packs = Robolectric.buildActivity(StickerPackListActivity.class, opened).setup().get();
        assertEquals(Arrays.asList("Cats at Play", "Happy Dogs", "Fruit Faces", "Space Trip"),
                rows(packs.findViewById(R.id.sticker_packs_grid_view), 4, R.id.titleView));
    }
}
