package com.jalsafen.plentycore.model;

import android.database.Cursor;

/**
 * The current visit as stored: its id, its visitor, whether it has expired and whether it was
 * already sent.
 */
public final class PlentyResponse {
    public static final VisitValues.VisitValuesBase<VisitValues> factory = new VisitValues.VisitValuesBase<>(new Model.Creator<VisitValues>() {});

    public final String visitId;
    public final String visitorId;
    public final boolean expired;
    public final boolean alreadySent;

    private PlentyResponse(String visitId, String visitorId, boolean expired, boolean alreadySent) {
        this.visitId = visitId;
        this.visitorId = visitorId;
        this.expired = expired;
        this.alreadySent = alreadySent;
    }

    /**
     * The cursor must sit on a row of: id, visitorId, expired (non-zero means expired),
     * already_sent (non-zero means sent).
     */
    public static PlentyResponse fromCursor(Cursor cursor) {
        return new PlentyResponse(cursor.getString(0), cursor.getString(1), cursor.getInt(2) != 0, cursor.getInt(3) != 0);
    }
}
