/*
 * Wraps a single uri string as an Entity together with a TriState that callers set through
 * setExists. fromJson reads only "uri" and leaves the state as it is. getId returns the uri, and
 * equals and hashCode combine the uri with the state.
 */
package com.norvanor.chat;

import org.json.JSONObject;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;

public class UriRecord implements Entity {
    public String uri;
    public TriState state;

    public UriRecord() {
        this.uri = "";
        this.state = TriState.MAYBE;
    }

    private UriRecord(UriRecord uriRecord) {
        // The defaults are set first and then overwritten at once by the source record's uri and
        // state.
        this.uri = "";
        this.state = TriState.MAYBE;
        this.uri = uriRecord.uri;
        this.state = uriRecord.state;
    }

    @Override
    public final String getId() {
        return this.uri;
    }

    @Override
    public final void fromJson(JSONObject json) {
        // Only "uri" is read. When it is absent the current uri, empty by default, is kept.
        this.uri = json.optString("uri", this.uri);
    }

    @Override
    public final Entity copy() {
        return new UriRecord(this);
    }

    @Override
    public final void setExists(TriState state) {
        this.state = state;
    }

    @Override
    public final TriState getExists() {
        return this.state;
    }

    @Override
    public int hashCode() {
        // A null uri counts as 0, so a default record hashes as 31 * 31 plus the MAYBE hash.
        return (((this.uri == null ? 0 : this.uri.hashCode()) + 31) * 31) + (this.state != null ? this.state.hashCode() : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        UriRecord uriRecord = (UriRecord) obj;
        if (this.uri == null) {
            if (uriRecord.uri != null) {
                return false;
            }
        } else if (!this.uri.equals(uriRecord.uri)) {
            return false;
        }
        return this.state.equals(uriRecord.state);
    }
}
