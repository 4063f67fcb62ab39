package com.norvanor.bali.ui.main.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.async.ObservableException;
import com.norvanor.ui.activities.GroupUriHelper;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;

/**
 * An extension of ChildActivity which will contain an item in the arguments for a group
 * URI. If the groupUri is not present in the bundle extras, the activity will finish upon creation.
 *
 * If access to the group is denied, access to the activity will not be allowed.
 */
public class BaliGroupActivity extends BaliChildActivity {

    /**
     * The URI of the group to display.
     */
    public String groupUri;

    public BaliGroupActivity() {
        super();
    }


    public BaliGroupActivity(Class<? extends Activity> parentActivityClass) {
        super(parentActivityClass);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null or empty URI finishes the activity, so later code cannot rely on groupUri being
        // set.
        groupUri = GroupUriHelper.getGroupUri(this, savedInstanceState);
        UiUtils.finishIfFalse(this, !TextUtils.isEmpty(groupUri), "No group URI specified in Intent");
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored under "groupUri" so a recreated activity keeps the same group.
        savedInstanceState.putString("groupUri", groupUri);
    }

    @Override
    public boolean isAccessAllowed() throws ObservableException {
        // Only TriState.NO denies access; any other value allows it.
        return Alaskaki.getUiModels().getGroupField(groupUri) != TriState.NO;
    }
}
