/*
 * Background task that carries one message together with its JSON array and string value. On a
 * worker thread it hands them, with the silent flag, to handleMessageUpdate and returns null.
 * Every field is set once in the constructor and read only from doInBackground.
 */
package com.norvanor.contacts;

import android.os.AsyncTask;

import com.norvanor.nativeservice.Message2;

import org.json.JSONArray;

final class ContactsSyncManager$5 extends AsyncTask {
    final ContactsSyncManager manager;
    final Message2 message;
    final JSONArray array;
    final String stringValue;
    final boolean forced;
    final boolean silent;

    ContactsSyncManager$5(ContactsSyncManager manager, Message2 message, JSONArray jsonarray, String s, boolean forced, boolean silent) {
        this.manager = manager;
        this.message = message;
        array = jsonarray;
        stringValue = s;
        this.forced = forced;
        this.silent = silent;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        ContactsSyncManager.handleMessageUpdate(manager, message, array, stringValue, silent);
        return null;
    }
}
