/*
 * Manages contact categories through the shared data model: it deletes by id, shows input dialogs
 * to add or rename a category, picks the next numeric id and checks names for clashes. Each change
 * is sent as a one-element JSON list in a list remove, add or change request on the "category"
 * list. The add and rename dialogs call categoryExists before sending anything, and the add path
 * takes its id from nextCategoryId, so both read the current category list from the store.
 */
package com.norvanor.util;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ContactCategory;
import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.ui.dialogs.InputDialog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CategoryHelper {
    /**
     * Captured once when the class is first initialised; the rename handler fetches the data model
     * itself instead of using this reference.
     */
    private static final BbmdsModel store = Alaskaki.getDataModel();

    /**
     * Builds {"id": category.id} and sends it as the only element of a remove request; if a
     * JSONException is thrown, it is logged and nothing is sent.
     */
    public static void deleteCategory(ContactCategory category) {
        JSONObject categoryJson = new JSONObject();
        List<JSONObject> jsonList = new LinkedList<>();
        try {
            categoryJson.put("id", category.id);
            jsonList.add(categoryJson);
            store.sendRequest(BbmdsModel.DefaultModel.requestListRemove(jsonList, "category"));
        } catch (JSONException e) {
            Logger.error(e, "deleteCategoryWithId failed, id:" + category.id);
        }
    }

    /**
     * Sends the same remove request as deleteCategory, but the JSON id is the given number rather
     * than the category's string id.
     */
    public static void deleteCategoryById(long categoryId) {
        JSONObject categoryJson = new JSONObject();
        List<JSONObject> jsonList = new LinkedList<>();
        try {
            categoryJson.put("id", categoryId);
            jsonList.add(categoryJson);
            store.sendRequest(BbmdsModel.DefaultModel.requestListRemove(jsonList, "category"));
        } catch (JSONException e) {
            Logger.error(e, "deleteCategoryWithId failed, id:" + categoryId);
        }
    }

    /**
     * Shows an input dialog with maxLength 64. On the positive button, a trimmed, non-empty,
     * non-clashing name is added and reported to the optional listener; a blank name does nothing.
     */
    public static void showAddCategoryDialog(final FragmentActivity activity, DialogInterface.OnDismissListener dismissListener, final CategoryAddedListener listener) {
        final InputDialog dialog = InputDialog.create();
        InputDialog hintedDialog = dialog.setHintRes(R.string.contact_add_category_hint);
        hintedDialog.maxLength = 64;
        hintedDialog.setTitle(R.string.contact_add_category);
        dialog.dismissListener = dismissListener;
        dialog.setNegativeText(R.string.cancel).setPositiveText(R.string.add).positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) { // add button
                Logger.logGesture("addCategoryDialog RightButton Clicked", activity.getClass());
                // Input is trimmed first, so "  Work  " is checked and stored as "Work", and input
                // that is only whitespace counts as empty and is ignored.
                String categoryName = dialog.getInputText().trim();
                if (!TextUtils.isEmpty(categoryName)) {
                    // A clash shows the message both as the field error and as a long toast, and
                    // no request is sent.
                    if (categoryExists(categoryName)) {
                        dialog.setError(activity.getResources().getString(R.string.contact_add_category_already_exists));
                        Toast.makeText(activity, activity.getResources().getString(R.string.contact_add_category_already_exists), Toast.LENGTH_LONG).show();
                    } else {
                        // The id is chosen locally before sending, so the listener receives the
                        // same id that goes into the request.
                        long id = CategoryHelper.nextCategoryId();
                        JSONObject categoryJson = new JSONObject();
                        List<JSONObject> jsonList = new LinkedList<>();
                        try {
                            categoryJson.put("name", categoryName).put("canDelete", true).put("id", id);
                            jsonList.add(categoryJson);
                            store.sendRequest(BbmdsModel.DefaultModel.requestListAdd(jsonList, "category"));
                            // The listener is called right after sendRequest returns; a
                            // JSONException skips both the request and the callback.
                            if (listener != null) {
                                listener.onCategoryAdded(categoryName, id);
                            }
                        } catch (JSONException e) {
                            Logger.logJson(e);
                        }
                    }
                }
            }
        };
        dialog.show(activity);
    }

    /**
     * Same flow as the add dialog, but prefilled with the category's current label; a valid new
     * name is sent as a change request carrying only name and id, and then the dialog is
     * dismissed.
     */
    public static void showRenameCategoryDialog(final FragmentActivity activity, final ContactCategory category, DialogInterface.OnDismissListener dismissListener) {
        final InputDialog dialog = InputDialog.create();
        dialog.setTitle(R.string.contact_rename_category);
        dialog.setInputText(ConversationText.categoryLabel(category));
        dialog.setHintRes(R.string.contact_add_category_hint);
        dialog.maxLength = 64;
        dialog.dismissListener = dismissListener;
        dialog.setNegativeText(R.string.cancel);
        dialog.setPositiveText(R.string.save);
        dialog.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Logger.logGesture("renameCategoryDialog RightButton Clicked", activity.getClass());
                String categoryNewName = dialog.getInputText().trim();
                if (!TextUtils.isEmpty(categoryNewName)) {
                    // The category's own current label is among the names checked, so entering its
                    // unchanged name, in any letter case, is reported as already existing.
                    if (categoryExists(categoryNewName)) {
                        dialog.setError(activity.getResources().getString(R.string.contact_add_category_already_exists));
                        Toast.makeText(activity, activity.getResources().getString(R.string.contact_add_category_already_exists), Toast.LENGTH_LONG).show();
                    } else {
                        JSONObject renameRequestParam = new JSONObject();
                        List<JSONObject> jsonList = new LinkedList<>();
                        try {
                            renameRequestParam.put("name", categoryNewName).put("id", category.id);
                            jsonList.add(renameRequestParam);
                            Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.requestListChange(jsonList, "category"));
                        } catch (JSONException e) {
                            Logger.logJson(e);
                        }
                        dialog.dismiss();
                    }
                }
            }
        };
        dialog.show(activity);
    }

    public interface CategoryAddedListener {
        void onCategoryAdded(String categoryName, long categoryId);
    }

    /**
     * Returns one more than the largest numeric id in the current list. For example, ids "2", "7"
     * and "5" give 8, and an empty list gives 1. Each id goes through Long.parseLong, so a
     * non-numeric id throws NumberFormatException, which is not caught here.
     */
    public static long nextCategoryId() {
        long nextcid = 0;
        for (ContactCategory category : store.observeCategory().get()) {
            nextcid = Math.max(nextcid, Long.parseLong(category.id));
        }
        return (nextcid + 1);
    }

    /**
     * Compares case-insensitively after trimming both sides. A null or empty name returns false,
     * and the phone-contacts category label counts as existing. Otherwise each category label is
     * checked, so " work " matches an existing "Work".
     */
    public static boolean categoryExists(String categoryName) {
        if (TextUtils.isEmpty(categoryName)) {
            return false;
        }

        categoryName = categoryName.trim();

        if (categoryName.equalsIgnoreCase(Alaskaki.getInstance().getResources().getString(R.string.outer_circle_category_phone_contacts).trim())) {
            return true;
        }
        for (ContactCategory category : store.observeCategory().get()) {
            if (categoryName.equalsIgnoreCase(ConversationText.categoryLabel(category).trim())) {
                return true;
            }
        }

        return false;
    }
}
