/*
 * onCreate keeps the "groupUri" extra and wires a click listener that copies the text view's
 * contents to the clipboard and shows a toast. onResume fetches the group from the UI models each
 * time and fills the view with its passphrase.
 */
package com.norvanor.ui.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.group.GroupSettings;

/**
 * Shows the passphrase of the group that the "groupUri" extra names (from the group profile's
 * menu); a tap copies it.
 */
public class GroupPassphraseActivity extends BaliChildActivity {

    private String groupUri;
    private TextView passphraseView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_passphrase);
        this.groupUri = getIntent().getStringExtra("groupUri");
        this.passphraseView = (TextView) findViewById(R.id.group_passphrase_text);
        this.passphraseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever the view shows, which is the passphrase set by the last
                // onResume. The clip has no label.
                clipboard.setPrimaryClip(ClipData.newPlainText(null, passphraseView.getText()));
                Toast.makeText(GroupPassphraseActivity.this, getString(R.string.copied_group_passphrase_toast), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The group is read on every resume, so a passphrase changed elsewhere appears when the
        // user comes back.
        GroupSettings group = Alaskaki.getUiModels().getGroup(this.groupUri);
        this.passphraseView.setText(group.passphrase);
    }
}
