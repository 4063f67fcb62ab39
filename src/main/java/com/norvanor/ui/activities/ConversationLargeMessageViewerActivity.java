/*
 * Shows the full text of one long message, read from a file whose path arrives in the launch
 * intent, and offers copy and forward actions on it. onCreate reads the read-only flag and the
 * path and finds the text view. onResume starts an asynchronous load only while no text is held
 * yet, and the load callback stores the result in mMessageText. The menu handlers then act on that
 * stored text or on the stored path. In read-only mode the window is marked secure and no menu is
 * inflated, so neither action can be chosen.
 */
package com.norvanor.ui.activities;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.messages.LargeMessageLoader;
import com.norvanor.ui.share.SingleEntryShareActivity;
import com.norvanor.util.StringUtils;
import com.norvanor.util.UiUtils;

public class ConversationLargeMessageViewerActivity extends BaliChildActivity
{
    /**
     * Filled by the activity component's inject call in onCreate.
     */
    SafeValidator safeValidator;
    /**
     * Path of the file holding the message; it stays "" when the intent carries none, and
     * forwarding is then refused.
     */
    private String mMessageFilePath = "";
    /**
     * Loaded message text; "" means nothing is loaded yet, which is what makes onResume start a
     * load.
     */
    private String mMessageText = "";
    /**
     * Created in onCreate; onCreateOptionsMenu stores the inflated menu on it and reads it back,
     * so it must exist by then.
     */
    private ToolbarStyler actionBarHelper = null;
    private TextView mMessageTextView;
    /**
     * Read once from the intent in onCreate; it controls both FLAG_SECURE and whether the copy and
     * forward menu exists.
     */
    private boolean readOnly;

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Injection runs right after super.onCreate, before anything else in the activity can use
        // the injected field.
        getActivityComponent().inject(this);
        readOnly = getIntent().getBooleanExtra("ConversationLargeMessageViewerActivity.extra.readonly", false);
        if (readOnly) {
            // FLAG_SECURE: keep read-only content out of screenshots
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        this.setContentView(R.layout.activity_conversation_large_message_viewer);
        final Toolbar toolbar = (Toolbar)findViewById(R.id.main_toolbar);
        (this.actionBarHelper = new ToolbarStyler(this, toolbar)).applyToolbarTheme();
        setupToolbarWithTitle(toolbar, this.getResources().getString(R.string.message));
        // The path is taken only when the extra is present and non-empty; every other case resets
        // it to "".
        if (this.getIntent().getExtras() != null && !StringUtils.isEmpty(this.getIntent().getExtras()
                .getString("ConversationLargeMessageViewerActivity.extra.largeMessageUri"))) {
            this.mMessageFilePath = this.getIntent().getExtras().getString("ConversationLargeMessageViewerActivity.extra.largeMessageUri");
            this.getIntent().getExtras().remove("ConversationLargeMessageViewerActivity.extra.largeMessageUri");
        }
        else {
            this.mMessageFilePath = "";
        }
        // Looked up after setContentView so it exists; the load callback still checks it for null
        // before writing.
        this.mMessageTextView = (TextView)this.findViewById(R.id.large_message_textview);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load starts only while no text is held; coming back to this screen reuses text that is
        // already loaded.
        if (StringUtils.isEmpty(this.mMessageText)) {
            final LargeMessageLoader mLoader = new LargeMessageLoader(this.mMessageFilePath, this, new LargeMessageLoader.LoadCallback() {
                @Override
                public final void onLoaded(final String text, final String info) {
                    // An empty result is ignored and mMessageText stays "", so the next onResume
                    // loads again and copy stays refused.
                    if (ConversationLargeMessageViewerActivity.this.mMessageTextView != null && !TextUtils.isEmpty(text)) {
                        ConversationLargeMessageViewerActivity.this.mMessageText = text;
                        ConversationLargeMessageViewerActivity.this.mMessageTextView.setText(ConversationLargeMessageViewerActivity.this.mMessageText);
                    }
                }
            });
            // The flag is set before execute so the task already sees it when it starts.
            mLoader.loadFullMessage = true;
            mLoader.execute(new Void[0]);
        }
        else {
            this.mMessageTextView.setText(this.mMessageText);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // In read-only mode nothing is inflated, so copy and forward cannot be reached.
        if (!readOnly) {
            this.getMenuInflater().inflate(R.menu.largemessage_view_menu, menu);
            final ToolbarStyler styler = this.actionBarHelper;
            // The inflated menu is stored on the styler and then read back through it for each
            // icon change below.
            styler.primaryMenu = menu;
            final Menu copyMenu = styler.primaryMenu;
            if (copyMenu != null) {
                final MenuItem item = copyMenu.findItem(R.id.large_message_copy);
                if (item != null) {
                    item.setIcon(R.drawable.ic_light_copy);
                }
            }
            final Menu forwardMenu = styler.primaryMenu;
            if (forwardMenu != null) {
                final MenuItem item = forwardMenu.findItem(R.id.large_message_forward);
                if (item != null) {
                    item.setIcon(R.drawable.ic_light_forward);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
            // Forward hands the file path, not the loaded text, to the share screen under the
            // "forwardLargeMessageToConversation" key.
            case R.id.large_message_forward:
                // An empty path is logged and the item still counts as handled, so the superclass
                // never receives it.
                if (TextUtils.isEmpty(this.mMessageFilePath)) {
                    Logger.warn("ConversationLargeMessageViewerActivity: mMessageFilePath is empty, cannot forward text", new Object[0]);
                    handled = true;
                    break;
                }
                final Intent intent = new Intent(this, SingleEntryShareActivity.class);
                intent.putExtra("forwardLargeMessageToConversation", mMessageFilePath);
                startActivity(intent);
                handled = true;
                break;
            case R.id.large_message_copy:
                // Copy uses the loaded text, so it is refused until the load has delivered a
                // non-empty result.
                if (TextUtils.isEmpty(this.mMessageText)) {
                    Logger.warn("ConversationLargeMessageViewerActivity: message text is empty, cannot copy text", new Object[0]);
                    handled = true;
                    break;
                }
                UiUtils.setClipboardData(this, ClipData.newPlainText("simple text", this.mMessageText));
                UiUtils.showToast(this, this.getString(R.string.message_copied));
                handled = true;
                break;
        }
        return handled;
    }
}
