/*
 * Lets the user choose a contact as the target of a share. onCreateView reads the share type and
 * payload from the fragment arguments and fills a RecyclerView through AdminListAdapter, whose
 * clicks arrive in onAdminClick; search text filters that list. A cloud-search entry opens
 * EnterpriseContactSearchActivity with request code 1, and the first user it returns comes back
 * through onActivityResult. Both paths end in shareWith, which asks for confirmation first for
 * types 101 and 102, then dispatches the share and finishes the activity.
 */
package com.norvanor.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.phone.ContactRecord;
import com.norvanor.R;
import com.norvanor.ui.SearchEditText;
import com.norvanor.ui.activities.EnterpriseContactSearchActivity;
import com.norvanor.ui.adapters.AdminListAdapter;
import com.norvanor.ui.decoration.DividerItemDecoration;
import com.norvanor.ui.dialogs.InfoDialog;
import com.norvanor.util.Passphrases;
import com.norvanor.util.ShareIntents;
import com.norvanor.util.cloud.CloudUser;
import com.norvanor.util.cloud.CloudUserParser;

import java.util.List;

public final class ShareWithContactFragment extends Fragment implements SearchEditText.SearchListener, AdminListAdapter.AdminClickListener
{
    /**
     * Kept so that onDestroyView can dismiss a confirmation that is still showing.
     */
    private InfoDialog dialog;
    private Object sharedData;
    private int shareType;
    private AdminListAdapter adapter;
    /**
     * Last query, also passed on to cloud search; null until the first change.
     */
    private String searchText;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final Context context = inflater.getContext();
        final View view = inflater.inflate(R.layout.fragment_single_entry_share_with_contact, container, false);

        final Bundle args = getArguments();

        shareType = ShareIntents.getShareType(args);
        sharedData = ShareIntents.getSharedData(args);

        RecyclerView list = (RecyclerView) view.findViewById(R.id.contacts_list);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(llm);

        list.addItemDecoration(new DividerItemDecoration(context));

        adapter = new AdminListAdapter(context, list);
        // Routes row clicks to onAdminClick.
        adapter.listener = this;
        list.setAdapter(adapter);

        return view;
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();

        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }

        // Stops the adapter's observer and invalidates its list so they stop updating a destroyed
        // view.
        if (adapter != null)
        {
            adapter.observer.stop();
            adapter.adminList.invalidate();
        }
    }

    @Override
    public final void onAdminClick(ContactRecord contact)
    {
        if (contact != null)
        {
            // The cloud-search row opens a directory search instead of sharing directly; the
            // result comes back with request code 1.
            if (Passphrases.isCloudSearchRecord(contact))
            {
                // Before any query is typed the search starts with an empty string.
                final String searchText = (this.searchText != null ?  this.searchText : "");
                final Intent dsSearchIntent = new Intent(getActivity(), EnterpriseContactSearchActivity.class);
                dsSearchIntent.putExtra("search_text", searchText);
                dsSearchIntent.putExtra("search_mode", EnterpriseContactSearchActivity.SearchMode.CLOUD_DS_SEARCH.toString());
                // Only activated users are offered in the search results.
                dsSearchIntent.putExtra("include_non_activated_users", false);
                startActivityForResult(dsSearchIntent, 1);
            }
            else
            {
                shareWith(contact);
            }
        }
    }

    @Override
    public final void onQueryChanged(String query)
    {
        if (adapter != null && adapter.adminList != null)
        {
            // A null query is passed as an empty string.
            adapter.adminList.setFilterText(query != null ? query : "");
            adapter.notifyDataSetChanged();
        }
        // Stored even when the adapter is missing, so a later cloud search still gets the typed
        // text.
        searchText = query;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the directory search started above and only a successful result; a cancel
        // shares nothing.
        if ((requestCode == 1) && (resultCode == Activity.RESULT_OK))
        {
            final Bundle extras = data.getExtras();
            if (extras != null)
            {
                final String selectedCloudUsers = extras.getString("com.norvanor.selectedCloudDSUsers");
                // Only the first user is used; an empty list leaves contact null and nothing is
                // shared.
                final List<CloudUser> cloudResults = CloudUserParser.toUsers(CloudUserParser.parse(selectedCloudUsers));
                ContactRecord contact = null;
                if (cloudResults.size() > 0)
                {
                    final CloudUser cloudUser = cloudResults.get(0);
                    // A cloud user linked to an existing user is shared with as that user;
                    // otherwise the record is built from the cloud entry.
                    contact = cloudUser.linkedUser != null ? new ContactRecord(cloudUser.linkedUser) : new ContactRecord(cloudUser);
                }
                if (contact != null)
                {
                    shareWith(contact);
                }
            }
        }
    }

    private void shareWith(final ContactRecord contact)
    {
        final Activity activity = getActivity();
        // Types 101 and 102 ask for confirmation, and the dispatch runs only from the dialog's
        // click listener.
        if (shareType == 101 || shareType == 102)
        {
            final String forwardMessage = String.format(getString(R.string.forward_messages_confirmation), contact.getName());
            dialog = ShareIntents.createForwardDialog(getContext(), forwardMessage, new DialogInterface.OnClickListener()
            {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i)
                {
                    // The activity was captured when shareWith ran; if it was null then, the
                    // dialog click does nothing.
                    if (activity != null)
                    {
                        ShareIntents.dispatchShareToContact(activity, shareType, sharedData, contact);
                        activity.finish();
                    }
                }
            });
        }
        else
        {
            if (activity != null)
            {
                ShareIntents.dispatchShareToContact(activity, shareType, sharedData, contact);
                activity.finish();
            }
        }
    }
}
