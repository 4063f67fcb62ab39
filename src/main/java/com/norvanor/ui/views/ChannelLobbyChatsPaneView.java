/*
 * Shows a channel's chat summary in a ShadowFrame pane: an avatar, a title, content text, a bottom
 * caption and a badge. It implements ProfileView, so a ProfileActions presenter can push text and
 * images into it through the overridden setters. inflateLayout places the chats pane layout in the
 * view stub and looks up the child views the setters use. Both public fields must be assigned from
 * outside first: setChannel hands the channel name to presenter, and getAvatarText reads strings
 * through context.
 */
package com.norvanor.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.async.Value;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.base.ProfileActions;
import com.norvanor.ui.base.ProfileView;

public class ChannelLobbyChatsPaneView extends ShadowFrame implements ProfileView
{
    /**
     * Assigned by callers; getAvatarText throws NullPointerException while it is null.
     */
    public Context context;
    private View badgeView;
    private ObservingImageView avatarView;
    private InlineImageTextView titleView;
    private InlineImageTextView contentView;
    private TextView labelView;
    public ProfileActions presenter;

    public ChannelLobbyChatsPaneView( final Context context )
    {
        super( context );
    }

    public ChannelLobbyChatsPaneView( final Context context , final AttributeSet attrs )
    {
        super( context , attrs );
    }

    public ChannelLobbyChatsPaneView( final Context context , final AttributeSet attrs , final int defStyle )
    {
        super( context , attrs , defStyle );
    }

    @Override
    protected final void inflateLayout( final Context context )
    {
        super.inflateLayout( context );
        this.setViewStub( R.layout.activity_owned_channel_chats_pane );
        this.avatarView = (ObservingImageView) this.findViewById( R.id.channel_chat_picture );
        this.avatarView.setLimitedLengthAnimation( false );
        this.titleView = (InlineImageTextView) this.findViewById( R.id.channel_chat_last_title );
        this.contentView = (InlineImageTextView) this.findViewById( R.id.channel_chat_last_content );
        this.labelView = (TextView) this.findViewById( R.id.channel_bottom_caption );
        // Stored as a plain View because only its visibility changes, in setSplat.
        this.badgeView = (BadgeTextView) this.findViewById( R.id.channel_chat_badge );
    }

    public void setChannel( final String channelName )
    {
        // Throws NullPointerException if presenter has not been assigned.
        presenter.onSecondaryAction( channelName );
    }

    @Override
    public void setSplat( final boolean visible )
    {
        // GONE removes the badge from layout, so it takes no space while hidden.
        this.badgeView.setVisibility( visible ? VISIBLE : GONE );
    }

    @Override
    public void setTitle( final String title )
    {
        // TextUtils.isEmpty treats null and "" alike. The view is then cleared and made INVISIBLE,
        // which, unlike GONE, keeps its space, so the views around it do not move.
        if( TextUtils.isEmpty( title ) )
        {
            this.titleView.setText( "" );
            this.titleView.setVisibility( INVISIBLE );
        }
        else
        {
            this.titleView.setText( title );
            this.titleView.setVisibility( VISIBLE );
        }
    }

    @Override
    public void setContent( final String content )
    {
        // Same empty handling as the title.
        if( TextUtils.isEmpty( content ) )
        {
            this.contentView.setText( "" );
            this.contentView.setVisibility( INVISIBLE );
        }
        else
        {
            this.contentView.setText( content );
            this.contentView.setVisibility( VISIBLE );
        }
    }

    @Override
    public final String getAvatarText( final int textResId )
    {
        return this.context.getString( textResId );
    }

    @Override
    public void setLabel( final String label )
    {
        // Same empty handling for the caption.
        if( TextUtils.isEmpty( label ) )
        {
            this.labelView.setText( "" );
            this.labelView.setVisibility( INVISIBLE );
        }
        else
        {
            this.labelView.setText( label );
            this.labelView.setVisibility( VISIBLE );
        }
    }

    @Override
    public void setAvatar( final Value<DrawableHolder> drawable_holder )
    {
        // This overload observes a changing image holder, while the next one takes a resource id.
        this.avatarView.setObservableImage( drawable_holder );
    }

    @Override
    public void setAvatar( final int resourceId )
    {
        this.avatarView.setObservableImage( resourceId );
    }

}
