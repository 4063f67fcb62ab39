/*
 * Builds and shows a bottom-anchored list dialog whose rows come from a list of BottomSheetItem
 * entries. createBottomSheet inflates the sheet layout and creates the AlertDialog first, so that
 * MenuItemAdapter can hold a reference to it. It then binds the adapter, shows the dialog, and
 * only after that positions and sizes the dialog's window. Each row click runs the item's action,
 * if it has one, and dismisses that same dialog, so callers only supply the items and an optional
 * title.
 */
package com.norvanor.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.R;

import java.util.List;

public final class BottomSheetDialogs {

    /**
     * Returns the dialog already showing, or null when context or items are null, the list is
     * empty, or the layout lacks the list view. context must be an Activity, because it is cast to
     * one to get the inflater; a plain Context throws ClassCastException. A titleStrId of zero or
     * below leaves the layout's title text unchanged.
     */
    public static AlertDialog createBottomSheet(final Context context, final List<BottomSheetItem> menuItems, int titleStrId) {
        if (context == null || menuItems == null || menuItems.size() == 0) {
            return null;
        }

        final View contentView = ((Activity)context).getLayoutInflater().inflate(R.layout.menu_bottomsheet, null);
        if (contentView == null) {
            return null;
        }

        final ListView list = (ListView) contentView.findViewById(R.id.menu_bottom_sheet_listView);
        if (list == null) {
            return null;
        }

        // The dialog is created before the adapter because each row's click listener needs it to
        // dismiss the sheet.
        final AlertDialog bottomSheet = new AlertDialog.Builder(context, R.style.BBmBottomSheetDialog)
                .create();

        final ListAdapter adapter = new MenuItemAdapter(context, menuItems, bottomSheet);
        list.setAdapter(adapter);

        final TextView title = (TextView) contentView.findViewById(R.id.bottom_sheet_title);
        if (title != null && titleStrId > 0) {
            title.setText(context.getString(titleStrId));
        }

        // The window is adjusted and the content view is set after show(), and the dialog is
        // returned already visible, so callers should not show it again.
        bottomSheet.show();
        bottomSheet.setCancelable(true);
        bottomSheet.setCanceledOnTouchOutside(true);

        final Window window = bottomSheet.getWindow();
        window.setGravity(Gravity.BOTTOM);

        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The shorter screen side is used so the sheet has the same width in both orientations: a
        // 1080x1920 display gives 1080, and rotated to 1920x1080 it still gives 1080.
        int dialogWidth = size.x > size.y? size.y : size.x;

        bottomSheet.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomSheet.setContentView(contentView);
        return bottomSheet;
    }

    /**
     * Binds each BottomSheetItem to a recycled row and wires the row click to the item's action
     * and to the owning dialog.
     */
    private static final class MenuItemAdapter extends ArrayAdapter<BottomSheetItem> {
        private final LayoutInflater inflater;
        private final AlertDialog dialog;

        public MenuItemAdapter(final Context context, final List<BottomSheetItem> menuItems, final AlertDialog dialog) {
            super(context, R.layout.view_invite_menu_list_item, menuItems);
            this.inflater = ((Activity)context).getLayoutInflater();
            this.dialog = dialog;

        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ItemViewHolder holder;
            // A new row gets a holder that caches its icon and title views in the view's tag; a
            // recycled row reads that holder back, so holder is set on both paths.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_invite_menu_list_item, null);

                holder = new ItemViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.title);

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            final BottomSheetItem menuItem = getItem(position);
            if (menuItem != null) {
                holder.title.setText(menuItem.labelRes);
                holder.icon.setImageResource(menuItem.iconRes);

                final BottomSheetItem.OnItemActionListener action = menuItem.action;
                // The listener is replaced on every bind, because a recycled row would otherwise
                // keep the previous item's action; the action runs before the dismiss.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (position >= 0 && action != null) {
                            action.onAction();
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
            }

            return convertView;
        }

        final class ItemViewHolder {
            ImageView icon;
            TextView title;
        }
    }

    /**
     * Holds a row's label and icon resource ids, which are passed straight to setText and
     * setImageResource, plus an optional action; with a null action, a tap only dismisses the
     * sheet.
     */
    public static final class BottomSheetItem {
        public interface OnItemActionListener {
            void onAction();
        }

        public int labelRes;
        public int iconRes;
        public OnItemActionListener action;

        public BottomSheetItem(int labelRes, int iconRes, OnItemActionListener action) {
            this.labelRes = labelRes;
            this.iconRes = iconRes;
            this.action = action;
        }
    }
}
