/*
 * Builds the parts of a star-rating list dialog: a builder themed with BBMAppTheme_dialog, and an
 * adapter with one row per RatingOption followed by one cancel row. Each rating row shows its
 * title and between five stars and one, depending on its position. The cancel row hides both and
 * shows only the cancel text.
 */
package com.norvanor.ui.dialogs;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanor.R;

import java.util.List;

/**
 * Holds a themed builder and context for a rating list. Click handling lives in
 * VoiceCallRatingOptionClickListener.
 */
public final class VoiceCallRatingDialog {
    public final AlertDialog.Builder builder;
    public final Context context;

    /**
     * One rating row: a string resource id for the title, a star count and the action run when the
     * row is tapped.
     */
    public static final class RatingOption {
        int text;
        int stars;
        public OnRatingAction action;

        public interface OnRatingAction {
            void onRate();
        }

        public RatingOption(int text, int numStars, OnRatingAction action) {
            this.text = text;
            this.stars = numStars;
            this.action = action;
        }
    }

    /**
     * The superclass gets options.size() + 1 null entries, so getCount includes the trailing
     * cancel row; row content comes from options.
     */
    public static final class RatingAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final List<RatingOption> options;
        private ViewHolder holder;

        final class ViewHolder {
            LinearLayout stars;
            TextView cancel;
            ImageView star1;
            ImageView star2;
            ImageView star3;
            ImageView star4;
            ImageView star5;
            TextView title;

            ViewHolder() {
            }
        }

        public RatingAdapter(Context context, List<RatingOption> options) {
            // With three options, getCount is 4 and position 3 is the cancel row.
            super(context, R.layout.view_voice_call_rating_list_item, new String[(options.size() + 1)]);
            this.context = context;
            this.options = options;
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            boolean isCancel = false;
            View rowView;
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
            // A new row caches its stars, title and cancel views in a ViewHolder tag; a recycled
            // row takes its holder back from the tag.
            if (convertView == null) {
                rowView = inflater.inflate(R.layout.view_voice_call_rating_list_item, null);
                this.holder = new ViewHolder();
                this.holder.stars = (LinearLayout) rowView.findViewById(R.id.rating_stars);
                this.holder.star1 = (ImageView) rowView.findViewById(R.id.star_1);
                this.holder.star2 = (ImageView) rowView.findViewById(R.id.star_2);
                this.holder.star3 = (ImageView) rowView.findViewById(R.id.star_3);
                this.holder.star4 = (ImageView) rowView.findViewById(R.id.star_4);
                this.holder.star5 = (ImageView) rowView.findViewById(R.id.star_5);
                this.holder.title = (TextView) rowView.findViewById(R.id.rating_title);
                this.holder.cancel = (TextView) rowView.findViewById(R.id.cancel);
                rowView.setTag(this.holder);
            } else {
                rowView = convertView;
                this.holder = (ViewHolder) rowView.getTag();
            }
            // The extra last row is the cancel entry
            boolean isLastRow = position == getCount() + -1;
            // Only rating rows read options. The cancel row's position equals options.size(),
            // which would be out of range.
            if (!isLastRow) {
                // text is a string resource id, so setText(int) resolves it.
                this.holder.title.setText(((RatingOption) this.options.get(position)).text);
                // The visible stars are 5 minus position: position 0 shows all five, position 4
                // only the first. Each case sets all five views because a recycled row may hold a
                // different count.
                switch (position) {
                    case 0:
                        this.holder.star1.setVisibility(View.VISIBLE);
                        this.holder.star2.setVisibility(View.VISIBLE);
                        this.holder.star3.setVisibility(View.VISIBLE);
                        this.holder.star4.setVisibility(View.VISIBLE);
                        this.holder.star5.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        this.holder.star1.setVisibility(View.VISIBLE);
                        this.holder.star2.setVisibility(View.VISIBLE);
                        this.holder.star3.setVisibility(View.VISIBLE);
                        this.holder.star4.setVisibility(View.VISIBLE);
                        this.holder.star5.setVisibility(View.GONE);
                        break;
                    case 2:
                        this.holder.star1.setVisibility(View.VISIBLE);
                        this.holder.star2.setVisibility(View.VISIBLE);
                        this.holder.star3.setVisibility(View.VISIBLE);
                        this.holder.star4.setVisibility(View.GONE);
                        this.holder.star5.setVisibility(View.GONE);
                        break;
                    case 3:
                        this.holder.star1.setVisibility(View.VISIBLE);
                        this.holder.star2.setVisibility(View.VISIBLE);
                        this.holder.star3.setVisibility(View.GONE);
                        this.holder.star4.setVisibility(View.GONE);
                        this.holder.star5.setVisibility(View.GONE);
                        break;
                    case 4:
                        this.holder.star1.setVisibility(View.VISIBLE);
                        this.holder.star2.setVisibility(View.GONE);
                        this.holder.star3.setVisibility(View.GONE);
                        this.holder.star4.setVisibility(View.GONE);
                        this.holder.star5.setVisibility(View.GONE);
                        break;
                }
            }
            // Stars and title are set on every call, because a recycled view may last have been
            // the cancel row.
            this.holder.stars.setVisibility(isLastRow ? View.GONE : View.VISIBLE);
            this.holder.title.setVisibility(isLastRow ? View.GONE : View.VISIBLE);
            TextView textView = this.holder.cancel;
            // isCancel ends up true for every rating row, so the cancel text is hidden there and
            // shown only on the last row. For example, with three options only position 3 shows
            // it.
            if (!isLastRow) {
                isCancel = true;
            }
            textView.setVisibility(isCancel ? View.GONE : View.VISIBLE);
            return rowView;
        }
    }

    public VoiceCallRatingDialog(Context context) {
        this.context = context;
        // The theme is passed straight to the builder, so every dialog it creates uses
        // BBMAppTheme_dialog.
        this.builder = new AlertDialog.Builder(this.context, R.style.BBMAppTheme_dialog);
    }
}
