/*
 * ButterKnife binder that assigns the two step ListViews into a NotificationPromoteActivity when
 * binding, and sets them back to null on unbind. Each lookup fails at once if the layout lacks the
 * view or the view has another type.
 */
package com.norvanor.setup;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvanor.R;

public class NotificationPromoteActivity_ViewBinding<T extends NotificationPromoteActivity> implements Unbinder {
    protected T target;

    public NotificationPromoteActivity_ViewBinding(T target, View source) {
        this.target = target;
        target.mBBMNotificationStepsListView = Utils.findRequiredViewAsType(source, R.id.notification_enable_bbm_notification_steps_list, "field 'mBBMNotificationStepsListView'", ListView.class);
        target.mOSNotificationStepsListView = Utils.findRequiredViewAsType(source, R.id.notification_enable_os_notification_steps_list, "field 'mOSNotificationStepsListView'", ListView.class);
    }

    @Override
    public final void unbind() {
        T t = this.target;
        // unbind may run only once. A second call throws because the first call cleared target.
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        t.mBBMNotificationStepsListView = null;
        t.mOSNotificationStepsListView = null;
        this.target = null;
    }
}
