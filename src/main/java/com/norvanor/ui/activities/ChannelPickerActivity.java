/*
 * Shows the channels the user is a member of and returns the tapped one to the caller. The
 * constructor builds a derived list from the observed local channel records, and onCreate binds
 * that list to the ListView through ChannelListAdapter. A row tap puts the channel's uri into the
 * activity's own launch intent as the "picked channel" extra, sets RESULT_FIRST_USER and finishes.
 * The toolbar's back button finishes without setting a result.
 */
package com.norvanor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.Value;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Channel;
import com.norvanor.util.TriState;
import com.norvanor.chat.UriRecord;
import com.norvanor.d.text.DerivedList;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ActivityModule;
import com.norvanor.ui.ObservableValueAdapter;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.voice.VolumeStreamController;
import com.norvanor.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Presents a list of Channels you are a member of.
 */
public class ChannelPickerActivity extends BaliWatchedActivity {

    SafeValidator messageManager;

    /**
     * Data model read by the derived channel list and by the adapter's avatar lookup; it is set in
     * the constructor, so it exists before onCreate.
     */
    private final BbmdsModel dataStore;

    /*
     * Cached view items
     */
    private ListView pickerList;

    private ChannelListAdapter adapter;

    /**
     * Channels with YES membership, recomputed by DerivedList from membersSource and handed to the
     * adapter as its item source.
     */
    private final Value<List<Channel>> channelsLoader;

    /**
     * Observed local channel records; each record's uri is resolved to a Channel in
     * channelsLoader.
     */
    private final ObservableList<UriRecord> membersSource;

    private ToolbarStyler toolbarHelper = null;

    private ButtonToolbar toolbar;

    public ChannelPickerActivity() {

        Alaskaki.getAppModel();
        dataStore = Alaskaki.getDataModel();
        membersSource =  dataStore.observeLocalChannel();


        // compute resolves every record through dataStore.getChannel and keeps only YES
        // memberships, in source order; for example, three records of which two are YES give a
        // two-item list, and an empty source gives an empty list.
        channelsLoader = new DerivedList<Channel>() {
            @Override
            protected final List<Channel> compute() throws ObservableException {
                final List<Channel> currentChannels = new ArrayList<>();
                // The raw double cast only re-types the result of get() so it can be iterated as
                // UriRecord; the elements themselves are not converted.
                for ( UriRecord uri : (List<UriRecord>) (List) membersSource.get() ) {
                    Channel channel = dataStore.getChannel( uri.uri );
                    if ( channel.membership == TriState.YES ) {
                        currentChannels.add( channel );
                    }
                }
                return currentChannels;
            }

        } ;

        // Modules are registered in the constructor so they are in place before onCreate runs.
        register(new ActivityModule());
        register(new VolumeStreamController() );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the injected fields before any view setup.
        getActivityComponent().inject(this);

        // Setup our content view
        setContentView(R.layout.activity_channel_picker);

        // Cache the list view
        pickerList = (ListView) findViewById(R.id.channel_picker_list);

        // Setup our adapter.
        adapter = new ChannelListAdapter(channelsLoader);

        pickerList.setAdapter(adapter);

        pickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The launching intent is reused as the result intent, so its extras return to the
                // caller along with the picked uri.
                Intent intent = getIntent();
                intent.putExtra("picked channel", ((Channel) adapter.getItem(position)).uri);
                // The caller sees RESULT_FIRST_USER, not RESULT_OK, when a channel is picked.
                ChannelPickerActivity.this.setResult(RESULT_FIRST_USER, intent);
                ChannelPickerActivity.this.finish();
            }

        });

        // Set up the action toolbar.
        toolbar = (ButtonToolbar) findViewById(R.id.button_toolbar);
        toolbar.setTitle(getResources().getString(R.string.channel_picker_header_action_bar_select_channel));
        // With only a back button shown, leaving through it finishes with no result set, so the
        // caller gets Android's default cancelled result.
        toolbar.setDisplayOption(ButtonToolbar.DisplayOption.DISPLAY_OPTION_BACK_ONLY);
        toolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Apply the toolbar theme to override default ActionBar style
        toolbarHelper = new ToolbarStyler(this, toolbar);
        toolbarHelper.applyButtonToolbarStyle(toolbar, true);

        setupToolbarBack(toolbar);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // Hides the soft keyboard before the activity leaves the foreground.
        UiUtils.hideSoftKeyboard(this);
        super.onPause();
    }

    /**
     * A riff on ObservableValueAdapter specific to the Channels shown in the picker.
     */
    public final class ChannelListAdapter extends ObservableValueAdapter {
        @Override
        public final Object getKey(Object item) {
            // Rows are keyed by channel uri.
            return((Channel) item).uri;
        }

        /**
         * Caches a row's child views; createView stores it as the view's tag, and bindView reads
         * it back.
         */
        private final class ViewHolder {
            TextView title;
            TextView description;
            ObservingImageView avatar;
        }

        @Override
        public final void bindView(View view, Object item) throws ObservableException {
            Channel channel = (Channel) item;
            // Precondition: the view was built by createView, because otherwise its tag is not a
            // ViewHolder.
            ViewHolder holder = (ViewHolder) view.getTag();

            holder.title.setText(channel.name);
            holder.description.setText(channel.description);
            holder.avatar.setObservableImage(dataStore.getChannelAvatar(channel));

            // A null or empty description is set to GONE so the row takes no space for it; any
            // other description is VISIBLE.
            int descriptionVisibility = (channel.description == null || channel.description.isEmpty()) ? View.GONE : View.VISIBLE;
            holder.description.setVisibility(descriptionVisibility);
        }

        public ChannelListAdapter(Value<List<Channel>> items) {
            super(items);
        }

        @Override
        public final View createView(int position, View convertView, ViewGroup parent) {
            // Construct the view from the layout
            View view = LayoutInflater.from(ChannelPickerActivity.this).inflate(R.layout.list_item_channel_picker, parent, false);

            // Construct the view holder
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.channel_picker_item_title);
            holder.description = (TextView) view.findViewById(R.id.channel_picker_item_description);
            holder.avatar = (ObservingImageView) view.findViewById(R.id.channel_picker_item_avatar);
            // Attaching the holder lets bindView reach the children without searching the view
            // tree again.
            view.setTag(holder);
            return view;
        }

    }
}
