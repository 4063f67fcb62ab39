/*
 * Drives the channels activity under Robolectric against a live core connection. Each test adds
 * records to the core, opens the activity, taps a tab, and waits for the pager and its child
 * fragment before checking what the screen shows. The first test leaves a subscribed channel
 * through the grid's action menu and its confirm dialog. The second checks the date section a
 * recent notification falls under. Child fragments are found by type in the main fragment's child
 * manager, and tearDown closes the connection after each test.
 */
package com.norvanor.bali.ui.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.ui.activities.GroupScreens;
import com.norvanor.ui.dialogs.InfoDialog;
import com.norvanor.ui.fragments.ChannelNotificationsFragment;
import com.norvanor.ui.fragments.ChannelsGridFragment;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The channels screen, opened as the services list opens it: the user's channel in My channels, left from the grid. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsMainActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void aSubscribedChannelShowsInMyChannelsAndGoesWhenLeft() throws Exception {
        CoreConnection.connect();
        String uri = "bbmpim://channel/ex/C55500013";
        // Adds the channel already subscribed, as a member and with access; the localChannel
        // record added next names the same uri.
        CoreConnection.coreAdds("channel", null, new JSONObject().put("uri", uri).put("pin", "C55500013").put("name", "Harbour Ferries")
                .put("ownerUri", "bbmpim://user/id/4401").put("subscribed", true).put("membership", true).put("accessState", true));
        CoreConnection.coreAdds("localChannel", null, new JSONObject().put("uri", uri));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelsMainActivity.class);
        ChannelsMainActivity activity = Robolectric.buildActivity(ChannelsMainActivity.class, intent).setup().get();
        ChannelsMainFragment main = activity.channelsFragment;
        // The page index goes through reverseIfRtl before the tab child is picked, so the tab
        // order and the page order may differ.
        main.tabStrip.getChildAt(main.pagerAdapter.reverseIfRtl(1)).performClick();
        // The pager slides to the tapped page as frames are drawn (the sandbox draws none: each round stands for one).
        CoreConnection.awaitRunningClock(() -> {
            main.viewPager.computeScroll();
            // The slide is done when scrollX equals the current page times the pager width; for
            // example, page 1 of a 480-pixel-wide pager ends at 480.
            return main.viewPager.getScrollX() == main.viewPager.getCurrentItem() * main.viewPager.getWidth();
        });
        // The grid fragment and its view may appear later than the tap, so both are polled before
        // use.
        CoreConnection.await(() -> grid(main) != null && grid(main).getView() != null);
        ChannelsGridFragment grid = grid(main);
        View gridView = grid.getView().findViewById(R.id.channels_grid);
        CoreConnection.await(() -> GroupScreens.shownTexts(gridView).contains("Harbour Ferries"));

        // handleItemClick takes the selection as a list of objects, here the one channel read from
        // the model.
        ArrayList<Object> selected = new ArrayList<>();
        selected.add(Alaskaki.getDataModel().getChannel(uri));
        grid.handleItemClick(new RoboMenuItem(R.id.actionmode_menu_channel_leave_channel), selected);
        // Leaving asks first; the confirm dialog is found by its fragment tag once it is shown.
        CoreConnection.await(() -> activity.getSupportFragmentManager().findFragmentByTag("BBInfoDialog") != null);
        InfoDialog confirm = (InfoDialog) activity.getSupportFragmentManager().findFragmentByTag("BBInfoDialog");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        View none = grid.getView().findViewById(R.id.noChannel);
        // Waits until the name is gone and the empty view shows; only then are the hidden grid and
        // the unsubscribed flag checked.
        CoreConnection.await(() -> !GroupScreens.shownTexts(gridView).contains("Harbour Ferries") && none.getVisibility() == View.VISIBLE);
        assertTrue(none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, gridView.getVisibility());
        assertFalse(Alaskaki.getDataModel().getChannel(uri).subscribed);
    }

    @Test
    public void aNotificationFromAnHourAgoShowsUnderToday() throws Exception {
        CoreConnection.connect();
        // The timestamp is the current time less 3,600,000 ms, which is one hour.
        CoreConnection.coreAdds("channelNotification", null, new JSONObject().put("id", "n1").put("type", "FavoriteChannelPost").put("count", 1)
                .put("read", false).put("timestamp", System.currentTimeMillis() - 3600000L)
                .put("data", new JSONObject().put("channelUri", "bbmpim://channel/C00F1A2B").put("postId", "p1")));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelsMainActivity.class);
        ChannelsMainActivity activity = Robolectric.buildActivity(ChannelsMainActivity.class, intent).setup().get();
        ChannelsMainFragment main = activity.channelsFragment;
        // Page 2, mapped the same way, holds the notifications fragment.
        main.tabStrip.getChildAt(main.pagerAdapter.reverseIfRtl(2)).performClick();
        CoreConnection.awaitRunningClock(() -> {
            main.viewPager.computeScroll();
            return main.viewPager.getScrollX() == main.viewPager.getCurrentItem() * main.viewPager.getWidth();
        });
        CoreConnection.await(() -> notifications(main) != null && notifications(main).getView() != null);
        StickyGridHeadersGridView notificationsGrid = notifications(main).getView().findViewById(R.id.notifications_grid);
        // The grid draws no section headers of its own; the header is the one its adapter gives it.
        StickyGridHeadersBaseAdapter sections = (StickyGridHeadersBaseAdapter) notificationsGrid.getAdapter();
        // One header means the single notification forms one date section.
        CoreConnection.await(() -> sections.getNumHeaders() == 1);
        // A null convertView makes the adapter build a new header view for section 0.
        View header = sections.getHeaderView(0, null, notificationsGrid);
        assertTrue(GroupScreens.shownTexts(header).contains(activity.getString(R.string.notifications_subtitle_today)));
    }

    /**
     * Returns the first child fragment of this type, or null while none is attached; the waits
     * above poll it.
     */
    private static ChannelNotificationsFragment notifications(ChannelsMainFragment main) {
        for (Fragment fragment : main.getChildFragmentManager().getFragments()) {
            if (fragment instanceof ChannelNotificationsFragment) {
                return (ChannelNotificationsFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Same search as notifications, for the grid fragment.
     */
    private static ChannelsGridFragment grid(ChannelsMainFragment main) {
        for (Fragment fragment : main.getChildFragmentManager().getFragments()) {
            if (fragment instanceof ChannelsGridFragment) {
                return (ChannelsGridFragment) fragment;
            }
        }
        return null;
    }
}
