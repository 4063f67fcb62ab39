/*
 * Shows a full-screen first-launch overlay whose pages are held in a ViewFlipper. A finger release
 * either moves to the next page with a slide-in-from-right animation or closes the overlay.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.norvanor.R;

public class FirstLaunchOverlayActivity extends Activity {
   private ViewFlipper flipper;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_first_launch_overlay);
      this.flipper = (ViewFlipper)this.findViewById(R.id.view_flipper);
      this.flipper.setInAnimation(this, R.anim.in_from_right);
      this.flipper.setOutAnimation(this, R.anim.out_to_left);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      switch(event.getAction()) {
      // Each release shows the next page, and a release on the page at index 1 closes the overlay.
      case MotionEvent.ACTION_UP:
         // The page at index 1 is the last one, so a release there closes the activity instead of
         // sliding.
         if(this.flipper.getDisplayedChild() == 1) {
            this.finish();
         } else {
            this.flipper.showNext();
         }
      // With no break above, every event, including ACTION_UP, returns the superclass result.
      default:
         return super.onTouchEvent(event);
      }
   }
}
