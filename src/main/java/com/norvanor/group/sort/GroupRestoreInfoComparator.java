package com.norvanor.group.sort;

import com.norvanor.group.GroupRestoreInfo;

import java.util.Comparator;

/**
 * Orders groups being restored by name, ignoring case.
 */
public final class GroupRestoreInfoComparator implements Comparator<GroupRestoreInfo> {
    @Override
    public int compare(GroupRestoreInfo a, GroupRestoreInfo b) {
        return a.name.compareToIgnoreCase(b.name);
    }
}
