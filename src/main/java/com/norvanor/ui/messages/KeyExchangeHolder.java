package com.norvanor.ui.messages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Message;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.Passphrases;

/**
 * A passphrase key exchange row: the exchange's current state in words. While no policy holds it
 * back, a tap hands the message to the exchange listener.
 */
public final class KeyExchangeHolder implements ItemBinder {
    private final Context context;
    private final BbmdsModel service;
    final Passphrases.KeyExchangeListener listener;
    private TextView bodyView;
    /**
     * The message of the last bind, read when the row is tapped.
     */
    Message message;

    public KeyExchangeHolder(Context context, BbmdsModel service, Passphrases.KeyExchangeListener listener) {
        this.context = context;
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.chat_bubble_system_message, parent, false);
        this.bodyView = (TextView) view.findViewById(R.id.message_body);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (KeyExchangeHolder.this.message != null && KeyExchangeHolder.this.listener != null && !KeyExchangeHolder.this.listener.isActive()) {
                    KeyExchangeHolder.this.listener.onMessageReceived(KeyExchangeHolder.this.message);
                }
            }
        });
        return view;
    }

    @Override
    public final void bind(Object item, int position) throws ObservableException {
        DecoratedMessage decorated = (DecoratedMessage) item;
        this.message = decorated.message;
        MessageViewHelper.setTextSizeScaled(this.bodyView, decorated.scaleFactor.get().floatValue());
        this.bodyView.setText(Passphrases.getKeyExchangeStatusText(this.message, this.context));
    }

    @Override
    public final void recycle() {
        this.message = null;
        this.bodyView.setText(null);
    }
}
