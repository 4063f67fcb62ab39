package com.norvanor.ui;

import com.norvanor.R;

/**
 * Transitions of a screen opened from another screen of its own kind (a folder inside a folder):
 * the new page pushes the old one out to the left, and going back fades between them.
 */
public class NestedActivityModule extends ActivityModule {
    public NestedActivityModule() {
        enterCreateAnim = R.anim.in_from_right;
        exitCreateAnim = R.anim.out_to_left;
        enterFinishAnim = R.anim.fade_in;
        exitFinishAnim = R.anim.fade_out;
    }
}
