/*
 * Routes content shared into the app to chat screens. Share extras carry an integer type under a
 * fixed key: 100, 101, 102 and 111 carry text, 110 a list of image URIs and 200 a single file Uri,
 * and getSharedData returns the matching object. The dispatch methods take that type and data and
 * open a group conversation, an existing conversation or a chat with a contact, resolving image
 * URIs to file paths first. Types a method does not handle are ignored.
 */
package com.norvanor.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.norvanor.R;
import com.norvanor.chat.ChatConversation;
import com.norvanor.log.Logger;
import com.norvanor.phone.ContactRecord;
import com.norvanor.ui.activities.GroupConversationActivity;
import com.norvanor.ui.activities.MainActivity;
import com.norvanor.ui.dialogs.InfoDialog;

import java.io.IOException;
import java.util.ArrayList;

public final class ShareIntents {

  /**
   * -1 means no type: it is returned for a null bundle or when the key is absent.
   */
  public static int getShareType(final Bundle extras) {
    return extras != null ? extras.getInt("com.norvanor.shareframework.shareType", -1) : -1;
  }

  public static Object getSharedData(final Bundle extras) {
    // An empty bundle also yields -1, so the default branch returns null and extras is read only
    // for known types.
    final int type = (extras != null && !extras.isEmpty()) ? getShareType(extras) : -1;
    switch (type) {
      case 100:
      case 101:
      case 102:
      case 111:
        return extras.getString("com.norvanor.shareframework.sharedText");
      case 200:
        return extras.getParcelable("com.norvanor.shareframework.sharedFile");
      case 110:
        return extras.getParcelableArrayList("com.norvanor.shareframework.imageUris");
      default:
        return null;
    }
  }

  public static void dispatchShare(
      final Context context, final int shareType, final Object sharedData,
      final String groupUri, final String groupConversationUri) {

    // 101 is sent as a forward, and 100 and 111 as shared text; types 102 and 200 match no case
    // and do nothing.
    switch (shareType) {
      case 100:
      case 111:
        startShareActivity(
                context,
                (String) sharedData,
                groupUri,
                groupConversationUri,
                false);
        break;
      case 101:
        startShareActivity(
                context,
                (String) sharedData,
                groupUri,
                groupConversationUri,
                true);
        break;
      case 110:
        ArrayList<Uri> dataList = (ArrayList<Uri>) sharedData;
        String paths[] = null;
        // Image URIs are resolved to file paths; an empty list, or no resolved paths, starts
        // nothing.
        if (dataList != null && dataList.size() > 0) {
          paths = FileTransferUtil.resolveFilePaths(
              context,
              dataList.toArray(new Uri[dataList.size()])
          );
        }

        if (paths != null && paths.length > 0) {
          final Intent in = new Intent(context, GroupConversationActivity.class);
          in.putExtra("groupUri", groupUri);
          in.putExtra("groupConversationUri", groupConversationUri);
          in.putExtra("pictureBatchPaths", paths);
          context.startActivity(in);
        }
    }
  }

  private static void startShareActivity(
      final Context context, final String data, final String groupUri,
      final String conversationUri, final boolean isForward) {

    Intent in = new Intent(context, GroupConversationActivity.class);
    in.putExtra("groupConversationUri", conversationUri);
    in.putExtra("groupUri", groupUri);

    // setFlags replaces any earlier flags: a forward uses CLEAR_TOP to close activities above an
    // existing GroupConversationActivity, while a plain share uses PREVIOUS_IS_TOP.
    if (isForward) {
      in.putExtra("forwardMessageToConversation", data);
      in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    } else {
      in.putExtra("sharedText", data);
      in.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
    }
    context.startActivity(in);
  }

  public static void dispatchShareToConversation(final Context context, final int shareType,
                                                 final Object data,
                                                 final ChatConversation conversation) {
    switch (shareType) {
      case 100:
      case 111:
        // 100 and 111 are passed on as share type 0, while 101 keeps its own value; 102 is not
        // handled here and 200 only logs a warning.
        sendToConversation(context, (String) data, conversation, 0);
        break;
      case 101:
        sendToConversation(context, (String) data, conversation, shareType);
        break;
      case 110:
        final ArrayList<Uri> dataList = (ArrayList<Uri>) data;

        String paths[] = null;
        if (dataList != null && dataList.size() > 0) {
          paths = FileTransferUtil.resolveFilePaths(
                  context,
                  dataList.toArray(new Uri[dataList.size()])
          );
        }

        if (paths != null && paths.length > 0) {
          MainActivity.Companion.openConversation(conversation.conversationUri, context, paths);
        }
        break;
      case 200:
        Logger.warn("Not supported shareType=" + shareType + " sharedData=" + data
                + " conversation=" + conversation);
        break;
    }
  }

  private static void sendToConversation(final Context context, final String data,
                                         final ChatConversation conversation, final int shareType) {
    // An IOException from the launcher is logged with the conversation URI instead of reaching the
    // caller.
    try {
      ChatLauncher.shareToConversation(conversation.conversationUri, context, null, data, shareType);
    } catch (IOException e) {
      Logger.error(e, "Unable to share with conversation %s", conversation.conversationUri);
    }
  }

  public static void dispatchShareToContact(
          final Context context, final int shareType, final Object data,
          final ContactRecord contact) {
    // Unlike the other dispatchers, this one rejects null data before any cast.
    if (data == null) {
      Logger.error("share data is empty for %d", shareType);
      return;
    }

    switch (shareType) {
      case 100:
      case 111:
        sendTextToContact(context, (String) data, contact, 0);
        break;
      case 101:
      case 102:
        // 101 and 102 keep their type; 100 and 111 become 0, as in dispatchShareToConversation.
        sendTextToContact(context, (String) data, contact, shareType);
        break;
      case 110:
        ArrayList<Uri> dataList = (ArrayList<Uri>) data;

        String paths[] = null;
        if (dataList != null && dataList.size() > 0) {
          paths = FileTransferUtil.resolveFilePaths(context, dataList.toArray(new Uri[dataList.size()]));
        }

        if (paths != null && paths.length > 0) {
          String pin = null;
          String email = null;
          boolean isDsUser = false;

          // USER contacts are reached by their first pin (null if they have none), all others by
          // email; CLOUD_DS_USER also passes the cloud user id and the name.
          if (contact.type == ContactRecord.ContactType.USER) {
            pin = contact.user.pins.isEmpty() ? null : contact.user.pins.get(0);
          } else if (contact.type == ContactRecord.ContactType.CLOUD_DS_USER) {
            isDsUser = true;
            email = contact.getEmail();
          } else {
            email = contact.getEmail();
          }

          // Only when email is null or empty, as for every USER contact here, is the pin used,
          // through startChatWithUri.
          boolean isEmailContact = !TextUtils.isEmpty(email);

          final String uri = isEmailContact ? email : pin;
          if (isEmailContact) {
            if (isDsUser) {
              MainActivity.Companion.startChatWithPinOptions(
                  context, uri, contact.cloudUser.userId, true, contact.getName(), paths);
            } else {
              MainActivity.Companion.startChatWithPin(context, uri, paths);
            }
          } else {
            MainActivity.Companion.startChatWithUri(context, uri, paths);
          }
        }
        break;
      case 200:
        // A single file is shared with no text and share type 0.
        sendUriToContact(context, "", (Uri) data, contact, 0);
        break;
    }
  }

  /**
   * Text-only shares reuse the contact routing with a null file Uri.
   */
  private static void sendTextToContact(
      final Context context, final String data,
      final ContactRecord contact, final int shareType) {
    sendUriToContact(context, data, null, contact, shareType);
  }

  private static void sendUriToContact(
      final Context context, final String text, final Uri fileUri,
      final ContactRecord contact, final int shareType) {
    String pin = null;
    String email = null;
    // dsUserId stays 0 for USER contacts; otherwise it is the cloud user id for CLOUD_DS_USER and
    // localContact.regId for the rest.
    long dsUserId = 0;
    boolean isDsUser = false;

    if (contact.type == ContactRecord.ContactType.USER) {
      pin = contact.user.pins.isEmpty() ? null : contact.user.pins.get(0);
    } else if (contact.type == ContactRecord.ContactType.CLOUD_DS_USER) {
      isDsUser = true;
      email = contact.getEmail();
      dsUserId = contact.cloudUser.userId;
    } else {
      email = contact.getEmail();
      dsUserId = contact.localContact.regId;
    }

    boolean isEmailContact = !TextUtils.isEmpty(email);

    final String uri = isEmailContact ? email : pin;
    // Only the DS-user branch passes true with the contact's name; other email contacts pass false
    // and null.
    if (isEmailContact) {
      if (isDsUser) {
        ChatLauncher.startChatWithEmail(context, uri, dsUserId, fileUri, text, null, true,
                contact.getName(), shareType);
      } else {
        ChatLauncher.startChatWithEmail(context, uri, dsUserId, fileUri, text, null, false,
                null, shareType);
      }
    } else {
      ChatLauncher.startChatWithPin(context, uri, fileUri, text, null, null, null, null, shareType);
    }
  }

  public static InfoDialog createForwardDialog(Context context, String messageText,
                                               DialogInterface.OnClickListener listener) {
    InfoDialog info = null;

    // Without a context or a message no dialog is built and null is returned; context must be a
    // FragmentActivity for showDialog.
    if (context != null && !TextUtils.isEmpty(messageText)) {
      info = InfoDialog.newInstance(true);
      info.setNegativeText(R.string.cancel).setPositiveText(R.string.context_menu_forward_message)
              .positiveListener = listener;
      info.setFirstInfo(messageText);
      // maxLines is stored for later and is also applied now if the info view already exists.
      info.maxLines = 4;
      if (info.firstInfoView != null) {
        info.firstInfoView.setMaxLines(4);
      }
      info.showDialog((FragmentActivity) context);
    }

    return info;
  }
}
