/*
 * Binds the panel holder's two fields from a view by id: rootView as an EmoticonPanelViewLayout
 * and emoticonInputPanel as an EmoticonInputPanel. A missing or mistyped view throws. unbind
 * clears both fields and drops the target, so a second call throws IllegalStateException. onCreate
 * binds the holder and onDestroy unbinds it.
 */
package com.norvanor.media.preview;

import android.view.View;

import butterknife.Unbinder;

import com.norvanor.R;
import com.norvanor.ui.EmoticonInputPanel;
import com.norvanor.ui.EmoticonPanelViewLayout;

public class MediaPreviewActivity$EmoticonPanelHolder_ViewBinding<T extends MediaPreviewActivity.EmoticonPanelHolder> implements Unbinder {
    protected T target;

    public MediaPreviewActivity$EmoticonPanelHolder_ViewBinding(T t, View view) {
        this.target = t;
        t.rootView = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.viewRoot, "field 'rootView'", EmoticonPanelViewLayout.class);
        t.emoticonInputPanel = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.emoticon_input_panel, "field 'emoticonInputPanel'", EmoticonInputPanel.class);
    }

    @Override
    public final void unbind() {
        T t = this.target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.rootView = null;
        t.emoticonInputPanel = null;
        this.target = null;
    }
}
