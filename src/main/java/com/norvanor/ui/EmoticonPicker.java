/*
 * Shows the emoticons held by the InlineImageManager singleton in a grid whose column count fits
 * the measured width, and sends the text of a tapped emoticon to an EmoticonPickerListener. The
 * constructor builds indexMap from each emoticon's order to its list position, then inflates the
 * layout and attaches a click listener and an adapter, both of which turn a grid position into a
 * list position through indexMap. insertEmoticon is a static helper that replaces an EditText's
 * current selection with emoticon text followed by a space.
 */
package com.norvanor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.util.inlineimage.InlineImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmoticonPicker extends LinearLayout {
    private List<InlineImageManager.InlineImageInfo> emoticons = new ArrayList();
    /**
     * Keys are order - 1, values are positions in emoticons; the grid looks up positions 0 to size
     * - 1 directly, so keys are expected to be contiguous from 0.
     */
    private final Map<Integer, Integer> indexMap = new HashMap();
    private GridView emoticonGrid;
    private EmoticonPickerListener listener = null;

    public EmoticonPicker(Context context) {
        this(context, null);
    }

    public EmoticonPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmoticonPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // In the layout editor nothing is loaded or inflated and emoticonGrid stays null.
        if (!isInEditMode()) {
            this.emoticons = InlineImageManager.getInstance(getContext()).emoticons;
        /* indexMap maps an index in the grid to the corresponding index in emoticons.
         Should be a constant 1 to 1 mapping, but order is assumed to be in the range [1, N]. */
            for (int i = 0; i < this.emoticons.size(); i++) {
                InlineImageManager.InlineImageInfo emo = this.emoticons.get(i);
                // Entries with a negative order get no grid cell; two entries with the same order
                // share one key, and the later one wins.
                if (emo.order >= 0) {
                    // Example: orders 1, 2, 3 at list positions 0, 1, 2 give keys 0, 1, 2; an
                    // order of 2 at position 5 would map key 1 to 5.
                    this.indexMap.put(emo.order - 1, i);
                }
            }

            //now we can inflate
            LayoutInflater.from(context).inflate(R.layout.view_emoticon_picker, this, true);

            // The grid must exist in view_emoticon_picker under emoticon_grid, since the listener
            // and adapter are attached to it at once.
            this.emoticonGrid = (GridView) findViewById(R.id.emoticon_grid);
            this.emoticonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public final void onItemClick(final AdapterView<?> adapterView, final View view, final int index, final long id) {
                    // Clicks made before a listener is set are ignored and not logged.
                    if (listener != null) {
                        Logger.logGesture("Emoticon Clicked", EmoticonPicker.class);
                        listener.onEmoticonSelected(emoticons.get(indexMap.get(index)).text);
                    }
                }

            });
            this.emoticonGrid.setAdapter(new EmoticonAdapter());
        }
    }

    public void setEmoticonPickerListener(final EmoticonPickerListener emoticonPickerListener) {
        this.listener = emoticonPickerListener;
    }

    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // One cell is the emoticon size plus padding on both sides.
        final int heightMeasure = (getResources().getDimensionPixelSize(R.dimen.emoticon_picker_emoticon_padding) * 2) + getResources().getDimensionPixelSize(R.dimen.emoticon_picker_emoticon_size);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division drops the remainder: cells of 48 px on a 500 px width give 10 columns.
        // The count is set before super.onMeasure so the grid measures with it.
        this.emoticonGrid.setNumColumns(width / heightMeasure);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static void insertEmoticon(final EditText editText, final String emoticon) {
        CharSequence stringToInsert = emoticon + " ";
        // A selection index of -1, meaning no selection, is clamped to 0, so the text then goes at
        // the start.
        int selectionStart = Math.max(editText.getSelectionStart(), 0);
        int selectionEnd = Math.max(editText.getSelectionEnd(), 0);
        // Min and max allow for a backward selection: start 7 and end 3 replace characters 3 to 7.
        editText.getText().replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd), stringToInsert, 0, stringToInsert.length());
    }

    private final class EmoticonAdapter extends BaseAdapter {
        private EmoticonAdapter() {
        }

        public final int getCount() {
            // One grid cell per indexMap entry, not per loaded emoticon.
            return indexMap.size();
        }

        public final Object getItem(final int index) {
            return emoticons.get(indexMap.get(index));
        }

        public final long getItemId(final int id) {
            return 0;
        }

        public final View getView(final int index, View convertView, final ViewGroup viewGroup) {
            ImageView imageView;
            //resize
            int sizePx = getResources().getDimensionPixelSize(R.dimen.emoticon_picker_emoticon_size);
            int paddingPx = getResources().getDimensionPixelSize(R.dimen.emoticon_picker_emoticon_size);

            // A new cell is a full-width FrameLayout holding one centered ImageView; the reuse
            // branch relies on that image being child 0.
            if (convertView == null) {
                FrameLayout frameLayout = new FrameLayout(viewGroup.getContext());
                frameLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                //if convertView is null, build a frame layout holding a centered image
                imageView = new ImageView(EmoticonPicker.this.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(sizePx, paddingPx);
                layoutParams.gravity = Gravity.CENTER;
                imageView.setLayoutParams(layoutParams);
                imageView.setId(R.id.emoticon_image);

                frameLayout.addView(imageView);
                convertView = frameLayout;
            } else {
                //otherwise, reuse
                convertView = (FrameLayout) convertView;
                imageView = (ImageView) ((FrameLayout) convertView).getChildAt(0);
            }
            // The drawable is requested by list position, the same index that getItem and the
            // click listener resolve.
            imageView.setImageDrawable(InlineImageManager.getInstance(EmoticonPicker.this.getContext()).getDrawable(indexMap.get(index), paddingPx, InlineImageManager.ImageType.EMOTICONS));

            //set tags
            final InlineImageManager.InlineImageInfo emoticon = emoticons.get(indexMap.get(index));
            // The name is also set as content description so accessibility services can read each
            // cell.
            imageView.setTag(emoticon.name);
            imageView.setContentDescription(emoticon.name);

            return convertView;
        }
    }

    public interface EmoticonPickerListener {
        void onEmoticonSelected(String emoticon);
    }
}
