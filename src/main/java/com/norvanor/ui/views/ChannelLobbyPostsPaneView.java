/*
 * Shows the newest post of a channel in a ShadowFrame pane, or an empty state when the channel has
 * none. setChannel stores the channel id and gets a pageable cursor of its posts from the data
 * model. When postsObserver is evaluated, it reads only the first entry of that cursor. For an
 * existing post it shows the title, the body and one image chosen from the post's images, and
 * hides the action button and add-picture view. With no entry it does the reverse and records
 * postExists as false for getPostExists. setChannel must run before the first evaluation, since
 * evaluate dereferences postList.
 */
package com.norvanor.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.PageableCursor;
import com.norvanor.chat.ChannelPostData;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.util.PostImage;
import com.norvanor.util.PostImageSelector;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;

import java.util.List;

import org.json.JSONObject;

public class ChannelLobbyPostsPaneView extends ShadowFrame
{
    /**
     * Set by setChannel and passed to PostImageSelector together with the post id.
     */
    protected String channelId;
    private ObservingImageView avatarView;
    private TextView actionButton;
    private InlineImageTextView titleView;
    private InlineImageTextView contentView;
    private ImageView addPictureView;
    /**
     * Null until setChannel runs.
     */
    private PageableCursor<ChannelPostData> postList;
    private ChannelPostData latestPost;
    /**
     * Kept across evaluations while the latest post's id matches its postId, so the same renderer
     * loads the image again instead of a new one being picked.
     */
    private PostImage postRenderer;
    /**
     * Starts true, so getPostExists reports true before the first load completes; only an empty
     * result sets it to false.
     */
    private boolean postExists = true;

    public ChannelLobbyPostsPaneView( final Context context )
    {
        super( context );
    }

    public ChannelLobbyPostsPaneView( final Context context , final AttributeSet attrs )
    {
        super( context , attrs );
    }

    public ChannelLobbyPostsPaneView( final Context context , final AttributeSet attrs , final int defStyle )
    {
        super( context , attrs , defStyle );
    }

    @Override
    protected final void inflateLayout( final Context context )
    {
        super.inflateLayout( context );
        this.setViewStub( R.layout.activity_owned_channel_posts_pane );
        this.avatarView = (ObservingImageView) this.findViewById( R.id.channel_post_picture );
        this.avatarView.setLimitedLengthAnimation( false );
        this.titleView = (InlineImageTextView) this.findViewById( R.id.channel_post_last_title );
        this.contentView = (InlineImageTextView) this.findViewById( R.id.channel_post_last_content );
        this.actionButton = (TextView) this.findViewById( R.id.channel_post_button );
        this.addPictureView = (ImageView) this.findViewById( R.id.channel_add_picture );
    }

    public void setChannel( final String channelUri )
    {
        this.channelId = channelUri;
        // Replaces the cursor but leaves latestPost and postRenderer as they are; a renderer for
        // another post is dropped at the next evaluation once the ids differ.
        this.postList = Alaskaki.getDataModel().observeChannelPost( this.channelId );
    }

    public final ObservableMonitor postsObserver = new ObservableMonitor()
    {
        @Override
        public final void evaluate() throws ObservableException
        {
            List<ChannelPostData> channelPosts = null;
            // While the cursor is loading, nothing is read and the pane keeps whatever it showed
            // before.
            if( !ChannelLobbyPostsPaneView.this.postList.isLoading() )
            {
                // Only the first entry is requested. A null or empty result switches the pane to
                // the empty state. A complete cursor is read only when it holds an entry, so an
                // empty channel is not asked again.
                if( !ChannelLobbyPostsPaneView.this.postList.isComplete() || ChannelLobbyPostsPaneView.this.postList.count() > 0 )
                    channelPosts = ChannelLobbyPostsPaneView.this.postList.getRange( 0 , 1 );

                // channelPosts is still null here when the cursor was complete with no entries,
                // which leads to the empty state below.
                if( (channelPosts != null) && (channelPosts.size() != 0) )
                {
                    ChannelLobbyPostsPaneView.this.latestPost = channelPosts.get( 0 );
                    ChannelLobbyPostsPaneView.this.postExists = true;
                    // For any exists value other than YES, the post is stored and postExists is
                    // set, but the views keep their previous state.
                    if( ChannelLobbyPostsPaneView.this.latestPost.exists == TriState.YES )
                    {
                        // Title and content are made visible first; the title is hidden again
                        // below if the post has none.
                        ChannelLobbyPostsPaneView.this.titleView.setVisibility( VISIBLE );
                        ChannelLobbyPostsPaneView.this.contentView.setVisibility( VISIBLE );
                        ChannelLobbyPostsPaneView.this.actionButton.setVisibility( GONE );
                        ChannelLobbyPostsPaneView.this.addPictureView.setVisibility( GONE );
                        // Was the post changed from the last post displayed?
                        if( (ChannelLobbyPostsPaneView.this.postRenderer != null) &&
                                        !ChannelLobbyPostsPaneView.this.latestPost.id.equals( ChannelLobbyPostsPaneView.this.postRenderer
                                                        .postId ) )
                            ChannelLobbyPostsPaneView.this.postRenderer = null;
                        final List<JSONObject> images = ChannelLobbyPostsPaneView.this.latestPost.images;
                        // With no images, the avatar is hidden and any cached renderer stays in
                        // place.
                        if( images.size() > 0 )
                        {
                            // A null result from pickImage leaves the avatar's visibility as it
                            // was, and the next evaluation tries to pick again.
                            if( ChannelLobbyPostsPaneView.this.postRenderer == null )
                                ChannelLobbyPostsPaneView.this.postRenderer = PostImageSelector.pickImage( images ,
                                                ChannelLobbyPostsPaneView.this.channelId ,
                                                ChannelLobbyPostsPaneView.this.latestPost.id );
                            if( ChannelLobbyPostsPaneView.this.postRenderer != null )
                            {
                                ChannelLobbyPostsPaneView.this.avatarView.setVisibility( VISIBLE );
                                // These are the raw layout param values: pixel sizes for fixed
                                // dimensions, but -1 for MATCH_PARENT and -2 for WRAP_CONTENT.
                                final int width = ChannelLobbyPostsPaneView.this.avatarView.getLayoutParams().width;
                                final int height = ChannelLobbyPostsPaneView.this.avatarView.getLayoutParams().height;
                                // load runs on every evaluation that has a post image, even when
                                // the renderer was kept from before.
                                ChannelLobbyPostsPaneView.this.postRenderer.load( ChannelLobbyPostsPaneView.this.avatarView , null ,
                                                width , height );
                            }
                        }
                        else
                            ChannelLobbyPostsPaneView.this.avatarView.setVisibility( GONE );
                        // Title in first row?
                        if( !StringUtils.isEmpty( ChannelLobbyPostsPaneView.this.latestPost.title ) )
                            ChannelLobbyPostsPaneView.this.titleView.setText( ChannelLobbyPostsPaneView.this.latestPost.title );
                        else
                            ChannelLobbyPostsPaneView.this.titleView.setVisibility( GONE );
                        // The body is set even when empty, and the content view stays visible.
                        ChannelLobbyPostsPaneView.this.contentView.setText( ChannelLobbyPostsPaneView.this.latestPost.body );
                    }
                }
                else
                {
                    // Empty state: the post views are hidden, and the action button and
                    // add-picture view are shown.
                    ChannelLobbyPostsPaneView.this.postExists = false;
                    ChannelLobbyPostsPaneView.this.avatarView.setVisibility( GONE );
                    ChannelLobbyPostsPaneView.this.titleView.setVisibility( GONE );
                    ChannelLobbyPostsPaneView.this.contentView.setVisibility( GONE );
                    ChannelLobbyPostsPaneView.this.actionButton.setVisibility( VISIBLE );
                    ChannelLobbyPostsPaneView.this.addPictureView.setVisibility( VISIBLE );
                }
            }
        }
    };

    /**
     * Reports the last result of postsObserver, and true before any post data has been read.
     */
    public boolean getPostExists()
    {
        return this.postExists;
    }

}
