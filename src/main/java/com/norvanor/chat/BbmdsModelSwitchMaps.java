/*
 * Builds lookup tables that turn values into small case numbers: each table is sized to its value
 * set, the listed values map to 1 and 2, and every other slot stays 0.
 */
package com.norvanor.chat;

import com.norvanor.util.TriState;

final class BbmdsModelSwitchMaps {
    static final int[] modeIndexMap = new int[BbmdsModel.ValueSet.evaluate().length];
    static final int[] triStateIndexMap;

    static {
        try {
            // The slot is the field value minus one rather than an ordinal; a NoSuchFieldError at
            // runtime leaves that slot at 0.
            modeIndexMap[BbmdsModel.ValueSet.second - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            modeIndexMap[BbmdsModel.ValueSet.third - 1] = 2;
        } catch (NoSuchFieldError e) {
        }
        triStateIndexMap = new int[TriState.values().length];
        try {
            triStateIndexMap[TriState.MAYBE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            triStateIndexMap[TriState.YES.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
