/*
 * Backs a spinner whose closed view shows a fixed header label above the selected string, and
 * whose drop-down rows mark the selected string with a checkmark. SpinnerSelectionListener writes
 * selectedPosition and previousPosition into the adapter and refreshes it before it forwards the
 * position. getView resets any out-of-range selection to 0. The reordering methods keep pinned
 * entries at their own indices and sort the rest case-insensitively.
 */
package com.norvanor.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class HeaderSpinnerAdapter extends ArrayAdapter<String> {

	/**
	 * Cached on the row through setTag, so recycled views skip findViewById.
	 */
	final class HeadViewHolder {

		TextView label;
		InlineImageTextView currentValue;

		HeadViewHolder() {
		}
	}

	/**
	 * Spinner Selection Listener which updates the selected position of the Adapter on receiving
	 * an item selection
	 */
	public static final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

		private final OnPositionSelectedListener callback;
		private final HeaderSpinnerAdapter adapter;

		public SpinnerSelectionListener(HeaderSpinnerAdapter adapter, OnPositionSelectedListener callback) {
			this.adapter = adapter;
			this.callback = callback;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The old selection is kept before it is overwritten, so callers can compare the old
			// and new positions.
			adapter.previousPosition = adapter.selectedPosition;
			adapter.selectedPosition = position;
			// Redraws the head and the checkmarks for the new selection.
			adapter.notifyDataSetChanged();
			if (callback != null) {
				callback.onPositionSelected(position);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Falls back to the first item and leaves previousPosition unchanged.
			adapter.selectedPosition = 0;
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Callback interface that callers must implement in order to receive item selection events from the adapter.
	 */
	public interface OnPositionSelectedListener {
		void onPositionSelected(int position);
	}

	final class ItemViewHolder {

		InlineImageTextView label;
		ImageView checkmark;

		ItemViewHolder() {
		}
	}

	private final String headLabel;
	private final LayoutInflater inflater;

	/**
	 * MIN_VALUE means nothing has been selected yet, and getView resets it to 0 like any
	 * out-of-range value.
	 */
	public int selectedPosition = Integer.MIN_VALUE;
	public int previousPosition;
	/**
	 * Chooses between the normal and disabled text colours in getView.
	 */
	private boolean enabled = true;

	/**
	 * Set only by reorderWithPinned; containsItem skips these positions.
	 */
	private List<Integer> pinnedPositions = new ArrayList<>();

	/**
	 * @param context the context to inflate layouts in
	 * @param headLabel the header label
	 * @param objects a collection of objects to render
	 */
	public HeaderSpinnerAdapter(Context context, String headLabel, List<String> objects) {
		super(context, R.layout.list_item_spinner_head, objects);
		this.headLabel = headLabel;
		inflater = LayoutInflater.from(context);
	}

	public HeaderSpinnerAdapter(Context context, String headLabel) {
		super(context, R.layout.list_item_spinner_head);
		this.headLabel = headLabel;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The caller's objects list is changed in place. For example, ["Zed","bob","Amy"] with pinned
	 * [0] gives ["Zed"], then the sorted remainder ["Amy","bob"], for a result of
	 * ["Zed","Amy","bob"]. Each add(pos) needs pos to be no greater than the current size, so
	 * pinned positions must run upward from 0.
	 */
	public final void reorderWithPinned(List<String> objects, List<Integer> pinnedPosns) {
		ArrayList<String> reorderedList = new ArrayList<String>();
		if (!objects.isEmpty()) {
			this.pinnedPositions = pinnedPosns;
			// This copy keeps the original indices readable while objects shrinks.
			ArrayList<String> allObjects = new ArrayList<String>(objects);
			for (Integer pos : pinnedPositions) {

				reorderedList.add(pos, allObjects.get(pos));
				if (!objects.isEmpty()) {
					objects.remove(allObjects.get(pos));
				}
			}

			Collections.sort(objects, new Comparator<String>() {
				public int compare(String lhs, String rhs) {
					return lhs.compareToIgnoreCase(rhs);
				}
			});
			reorderedList.addAll(objects);
			replaceItems(reorderedList);
		}
	}

	public final void replaceItems(ArrayList<String> items) {
		super.clear();
		super.addAll(items);
	}

	/**
	 * Acts only for a non-empty nickname that is not already among the unpinned items. For
	 * example, ["Me","carl","Ann"] with pinned [0] and "bo" gives ["Ann","bo","carl"], and then
	 * "Me" is put back at 0.
	 */
	public final void setHeadAndSort(String nickname, ArrayList<Integer> pinnedPositions) {
		ArrayList<String> result = new ArrayList<String>();
		// Checks against the pinnedPositions field, not the parameter.
		boolean containsNickname = containsItem(nickname);
		if (!containsNickname && !TextUtils.isEmpty(nickname)) {
			result.add(nickname);
			for (int i = 0; i < getCount(); i++) {
				if (!pinnedPositions.contains(i)) {
					result.add(getItem(i));
				}
			}
			Collections.sort(result, new Comparator<String>() {
				public int compare(String lhs, String rhs) {
					return lhs.compareToIgnoreCase(rhs);
				}
			});
			for (Integer integer : pinnedPositions) {
				result.add(integer, getItem(integer));
			}
			replaceItems(result);
		}
	}

	/**
	 * @see android.widget.ArrayAdapter#getView(int, View, ViewGroup)
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		HeadViewHolder holder;
		if (convertView == null) {
			holder = new HeadViewHolder();
			convertView = inflater.inflate(R.layout.list_item_spinner_head, parent, false);
			holder.currentValue = (InlineImageTextView) convertView.findViewById(R.id.spinner_head_current_value);
			holder.label = (TextView) convertView.findViewById(R.id.spinner_head_label);
			convertView.setTag(holder);
		} else {
			holder = (HeadViewHolder) convertView.getTag();
		}

		// Also covers a list that has shrunk below the stored selection.
		if (selectedPosition >= getCount() || selectedPosition < 0) {
			selectedPosition = 0;
		}
		String item = getItem(selectedPosition);

		holder.currentValue.setTextColor(enabled ? getContext().getResources().getColor(R.color.cascades_spinner_text_color) : getContext().getResources().getColor(R.color.cascades_spinner_text_color_disabled));
		holder.label.setTextColor(enabled ? getContext().getResources().getColor(R.color.primaryColor) : getContext().getResources().getColor(R.color.primaryBackground));
		holder.currentValue.setText(item);
		holder.label.setText(headLabel);
		return convertView;
	}

	/**
	 * Select the specified item
	 *
	 * @param item - item to select
	 */
	public final void selectItem(String item) {
		// Searches from the end, so the last duplicate wins. It does not notify, so the change
		// shows at the next redraw.
		for (int i = getCount() - 1; i >= 0; i--) {
			if (TextUtils.equals(getItem(i), item)) {
				selectedPosition = i;
				break;
			}
		}
	}

	public final boolean containsItem(String item) {
		if (!TextUtils.isEmpty(item)) {
			for (int i = 0; i < getCount(); i++) {
				if (!pinnedPositions.contains(i)) {
					// Lowercasing both strings makes the match case-insensitive.
					if (TextUtils.equals(this.getItem(i).toLowerCase(), item.toLowerCase())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = inflater.inflate(R.layout.list_item_spinner_item, parent, false);
			holder.label = (InlineImageTextView) convertView.findViewById(R.id.spinner_item_label);
			holder.checkmark = (ImageView) convertView.findViewById(R.id.spinner_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		String item = getItem(position);

		holder.label.setText(item);
		// INVISIBLE keeps the checkmark's space, so labels stay aligned across rows.
		holder.checkmark.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
		convertView.setActivated(selectedPosition == position);

		return convertView;
	}

}
