/*
 * Shows a list of stickers as a grid inside a frame and reports taps and long presses to
 * listeners. setData copies the given list into the picker's own list, which the inner adapter
 * reads for its count, items and cells; each cell loads its sticker image with Glide at a fixed
 * size. onMeasure sets the column count from the available width and the cell width computed in
 * the constructor. If a preview listener is set, a long press starts a preview and installs a
 * temporary touch listener that ends it when the finger lifts.
 */
package com.norvanor.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvanor.R;
import com.norvanor.chat.Sticker;
import com.norvanor.chat.StickerPack;
import com.norvanor.log.Logger;
import com.norvanor.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticker picker widget. If you give it a list of stickers then whenever the user taps on one
 * the picker listener is notified and able to handle things as you see fit
 */

public class StickerPicker extends FrameLayout {

    private List<Sticker> stickers;
    private StickerPickerListener listener;
    /**
     * Starts at -1 and is returned by getPosition; the click callback's own position parameter
     * shadows it.
     */
    int position;
    private final GridView grid;
    private StickerAdapter adapter;

    private final int cellWidth;
    private StickerPack stickerPack;

    public StickerPicker(Context context) {
        this(context, null);
    }
    public StickerPicker(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }
    public StickerPicker(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    position = -1; // Default Starting position
	    stickers = new ArrayList<Sticker>();
	    grid = (GridView)LayoutInflater.from(context).inflate(R.layout.view_sticker_picker, this, true).findViewById(R.id.sticker_grid);
	    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    // With no picker listener set, taps are ignored and not logged.
			    if (listener != null) {
				    Logger.logGesture("Sticker Clicked", StickerPicker.class);
				    listener.onStickerClicked(adapter.getSticker(position), position);
			    }
		    }
	    });
	    adapter = new StickerAdapter();
	    grid.setAdapter(adapter);
	    // One grid cell is the sticker size plus horizontal padding on both sides; for example, a
	    // 96 px sticker with 12 px padding gives a 120 px cell.
	    cellWidth = getResources().getDimensionPixelSize(R.dimen.sticker_picker_sticker_size) + getResources().getDimensionPixelSize(R.dimen.sticker_picker_sticker_padding_horizontal) * 2;
    }

    /**
     * The caller's list is copied, so later changes to it do not reach the grid until setData is
     * called again.
     */
    public void setData(List<Sticker> stickers) {
        this.stickers.clear();
        this.stickers.addAll(stickers);
        adapter.notifyDataSetChanged();
    }

    public int getPosition() {
        return position;
    }

    public void setStickerPickerListener(StickerPickerListener listener) {
        this.listener = listener;
    }

	public void setStickerPreviewListener(final StickerPreviewListener previewListener) {
		// Passing null leaves any long-click listener set earlier in place.
		if (previewListener != null) {
			grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					Sticker sticker = adapter.getSticker(position);
					previewListener.onPreviewStart(sticker);
					// Installed only for one preview so the release of the long press can be seen;
					// it removes itself on up or cancel.
					grid.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent event) {
							switch (event.getAction()) {
								case MotionEvent.ACTION_CANCEL:
								case MotionEvent.ACTION_UP:
									previewListener.onPreviewEnd();
									grid.setOnTouchListener(null);
									return true;
							}
							// Other events are not consumed, so the grid keeps handling movement
							// while the preview is shown.
							return false;
						}
					});
					// Returning true consumes the long click, so the same press does not also fire
					// the item click listener.
					return true;
				}
			});
		}
	}

    public StickerPack getStickerPack() {
        return stickerPack;
    }

    final class StickerAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            return stickers.size();
        }

        @Override
        public final Object getItem(int position) {
            return getSticker(position);
        }

        @Override
        public final long getItemId(int position) {
            // IDs come from the sticker's hashCode, so two stickers with equal hash codes share an
            // ID.
            return getSticker(position).hashCode();
        }

        public final Sticker getSticker(int position) {
            return stickers.get(position);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout layout;
            ImageView stickerView;
            // A new cell is a full-size frame holding a centred image view of the sticker size; a
            // recycled cell is reused by taking that image view as child 0.
            if (convertView == null) {
                final Context context = parent.getContext();
                layout = new FrameLayout(context);
                layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

                int stickerWidth = getResources().getDimensionPixelSize(R.dimen.sticker_picker_sticker_size);
                int stickerHeight = getResources().getDimensionPixelSize(R.dimen.sticker_picker_sticker_size);
                stickerView = new ImageView(getContext());
                stickerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(stickerWidth, stickerHeight);
                params.gravity = Gravity.CENTER;
                stickerView.setLayoutParams(params);
                layout.addView(stickerView);
            } else {
                layout = (FrameLayout)convertView;
                stickerView = (ImageView)layout.getChildAt(0);
            }
            String url = getSticker(position).imageUrl;
            if (!TextUtils.isEmpty(url)) {
                try {
                    // The target stops the loaded drawable and sets it directly instead of running
                    // the base class's ready handling, so the sticker is shown without playing any
                    // animation.
                    final com.bumptech.glide.request.target.GlideDrawableImageViewTarget target = new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(stickerView, 1) {
                        @Override
                        public final void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
                                com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                            resource.stop();
                            super.setResource(resource);
                        }
                    };
                    if (!ImageUtil.isViewDestroyed(stickerView)) {
                        int stickerSize = getResources().getDimensionPixelSize(R.dimen.sticker_picker_sticker_size);
                        // SOURCE caches the downloaded original on disk, and override makes Glide
                        // decode it at the sticker size.
                        com.bumptech.glide.Glide
                                .with(stickerView.getContext())
                                .load(url)
                                .dontAnimate()
                                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                                .fitCenter()
                                .override(stickerSize, stickerSize)
                                .into(target);
                    }
                } catch (Exception ex) {
                    Logger.error(ex, "sticker picker", new Object[0]);
                }
            } else {
                // Clearing the image keeps a recycled cell from showing the sticker it held
                // before.
                stickerView.setImageDrawable(null);
            }
            return layout;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division counts whole cells only: 1080 px across with 120 px cells gives 9
        // columns. A width below one cell gives 0, which keeps the current column count.
        int stickersPerRow = screenWidth / cellWidth;
        if (stickersPerRow > 0) {
            grid.setNumColumns(stickersPerRow);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface StickerPickerListener {
        void onStickerClicked(Sticker sticker, int position);
    }
	public interface StickerPreviewListener {
		void onPreviewStart(Sticker sticker);
		void onPreviewEnd();
	}
}
