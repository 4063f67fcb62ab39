/*
 * Lets a bubble hand back the content views it inflated, as a list.
 */
package com.norvanor.ui.messages;

import android.view.View;

import java.util.List;

public interface BubbleViews {
    List<View> getViews();
 }
