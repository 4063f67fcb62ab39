/*
 * Renders a prompt to re-invite a phone contact. bind looks up the sender's profile and
 * HTML-encodes its raw name. It places that name, together with the add-action label, into the
 * re-invite string, and shows the result as HTML in the body view. The date view is always left
 * empty.
 */
package com.norvanor.ui.messages;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.async.ObservableException;

/**
 * Bubble handler for re-inviting a phone contact.
 */
public final class ContactInviteBubble implements ItemBinder {

    private final Context context;
    private final BbmdsModel dataStore;

    private TextView bodyText;
    private TextView dateText;

    public ContactInviteBubble(final Context context, final BbmdsModel dataStore) {
        this.dataStore = dataStore;
        this.context = context;
    }

    @Override
    public void bind(final Object decoratedMessageObject, final int position) throws ObservableException {
        DecoratedMessage decoratedMessage = (DecoratedMessage) decoratedMessageObject;

        final Message msg = decoratedMessage.message;
        UserProfile user = dataStore.getUser(msg.senderUri);
        // Encoding stops characters in the name, such as < or &, from being read as markup by
        // setHtmlText. The body view must be an InlineImageTextView for that call.
        String name = TextUtils.htmlEncode(ConversationText.rawName(user));
        String message = context.getString(R.string.phone_contact_reinvite_message,name,context.getString(R.string.phone_contact_add));
        MessageViewHelper.setTextSizeScaled(bodyText, decoratedMessage.scaleFactor.get());
        ((InlineImageTextView) bodyText).setHtmlText(message);

        dateText.setText("");
    }

    @Override
    public View createView(final LayoutInflater inflater, final ViewGroup parent) {
        // Inflated without attaching it to the parent, so the caller decides where it goes.
        View view = inflater.inflate(R.layout.chat_bubble_contactinvite_request, parent, false);

        dateText = (TextView) view.findViewById(R.id.message_date);
        bodyText = (TextView) view.findViewById(R.id.message_body);

        return view;
    }

    @Override
    public void recycle() {
        bodyText.setText(null);
        dateText.setText(null);
    }

}
