// Stand-in for the SponsorV3 banner and interstitial ad kit (no registry serves it): no ad network
// is reached, so no ad is ever filled; Selisih counts the days since a stored install date.
package com.Brata;

import android.app.Activity;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SponsorV3 {

    /** Shows a banner in the given layout: no fill, the layout stays as it is. */
    public void iklan_banner(LinearLayout layout, int slot, Activity activity) {
    }

    /** Shows an interstitial: no fill, nothing is shown. */
    public void iklan_interstitial(int chance, Activity activity) {
    }

    public static final class Selisih {
        private Selisih() {
        }

        /** Whole days from a "day/month/year" date (month 1-12) to now; 0 for a missing or bad date. */
        public static int getHari(String date) {
            if (date == null) {
                return 0;
            }
            try {
                SimpleDateFormat format = new SimpleDateFormat("d/M/yyyy", Locale.US);
                format.setLenient(false);
                Date start = format.parse(date);
                return (int) TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - start.getTime());
            } catch (ParseException e) {
                return 0;
            }
        }
    }
}
