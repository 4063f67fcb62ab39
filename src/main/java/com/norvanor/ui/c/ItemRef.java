/*
 * Holds a ContactCategory's id as a long, its name, a header label, a row index and the source
 * object.
 */
package com.norvanor.ui.c;

import com.norvanor.chat.ContactCategory;

public final class ItemRef {
    public long id;
    public String label;
    public String name;
    public int row;
    public ContactCategory source;

    public ItemRef(ContactCategory model, String header, int row) {
        // Throws NumberFormatException if the id is not a decimal long.
        this.id = Long.parseLong(model.id);
        this.name = model.name;
        this.label = header;
        this.row = row;
        this.source = model;
    }
}
