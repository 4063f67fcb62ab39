package com.norvanor.ui.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.SearchEditText;
import com.norvanor.util.Utils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The one screen that shares what another app or a chat hands over (the Intent's extras, read by
 * ShareIntents in each page under the share framework's keys): a page of conversations, one of contacts and one of groups, and a
 * search field whose text goes to the page shown.
 */
public class SingleEntryShareActivity extends BaliChildActivity {
    SafeValidator messageStore;
    Utils utilHelper;
    private final Fragment[] pages = new Fragment[3];
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_single_entry_share);

        Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // The pages read the share framework's keys (ShareIntents); another app's SEND carries its
        // text or picture under Android's own keys, and a forwarded chat message under its own.
        if (Intent.ACTION_SEND.equals(getIntent().getAction()) && args.containsKey(Intent.EXTRA_STREAM)) {
            args.putInt("com.norvanor.shareframework.shareType", 110);
            args.putParcelableArrayList("com.norvanor.shareframework.imageUris", new ArrayList<>(Collections.singletonList((Uri) args.getParcelable(Intent.EXTRA_STREAM))));
        } else if (Intent.ACTION_SEND.equals(getIntent().getAction()) && args.containsKey(Intent.EXTRA_TEXT)) {
            args.putInt("com.norvanor.shareframework.shareType", 100);
            args.putString("com.norvanor.shareframework.sharedText", String.valueOf(args.getCharSequence(Intent.EXTRA_TEXT)));
        } else if (args.containsKey("forwardMessageToConversation")) {
            args.putInt("com.norvanor.shareframework.shareType", 101);
            args.putString("com.norvanor.shareframework.sharedText", args.getString("forwardMessageToConversation"));
        }
        pages[0] = new ShareWithConversationFragment();
        pages[1] = new ShareWithContactFragment();
        pages[2] = new GroupShareFragment();
        for (Fragment page : pages) {
            page.setArguments(args);
        }
        final int[] titles = {R.string.share_tab_chats, R.string.share_tab_contacts, R.string.share_tab_groups};

        pager = (ViewPager) findViewById(R.id.share_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment page = (Fragment) super.instantiateItem(container, position);
                pages[position] = page;
                return page;
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.share_tabs)).setupWithViewPager(pager);

        ((SearchEditText) findViewById(R.id.share_search)).setListener(new SearchEditText.SearchListener() {
            @Override
            public void onQueryChanged(String query) {
                Fragment page = pages[pager.getCurrentItem()];
                if (page instanceof SearchEditText.SearchListener && page.isAdded()) {
                    ((SearchEditText.SearchListener) page).onQueryChanged(query);
                }
            }
        });
    }
}
