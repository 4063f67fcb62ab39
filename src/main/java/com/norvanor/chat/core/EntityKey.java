package com.norvanor.chat.core;

/**
 * Names one list of the core: its element type and, for lists kept per owner (the messages of one
 * conversation, the lists of one group), the owner's id.
 */
public final class EntityKey {
    public final String type;
    public final String id;

    public EntityKey(String type) {
        this(type, null);
    }

    public EntityKey(String type, String id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof EntityKey)) {
            return false;
        }
        EntityKey key = (EntityKey) other;
        return type.equals(key.type) && (id == null ? key.id == null : id.equals(key.id));
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + (id == null ? 0 : id.hashCode());
    }

    @Override
    public String toString() {
        return id == null ? type : type + ":" + id;
    }
}
