/*
 * Routes incoming intents (links, QR codes, contact-provider entries and partner-app requests) to
 * the matching screen of the app, and nearly every path ends by starting another activity and
 * calling finish. onCreate and onNewIntent both pass the intent to handleIntent. A VIEW intent
 * waits until BbmdsModel.isUpinAllowed is true, then handleUri tries each kind of link in a fixed
 * order and falls back to openDefaultActivity. The open-conversation action either opens a contact
 * picker or shows a spinner while loadMonitor waits for the conversation to resolve. Picker
 * results return through onActivityResult, and service-layer replies reach inviteListener and
 * GroupInviteListener, which detach themselves once the reply they wait for arrives.
 */
package com.norvanor.ui.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.chat.AppInfo;
import com.norvanor.chat.AppRegisteredFilter;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.Invite;
import com.norvanor.chat.UserProfile;
import com.norvanor.chat.ApiClient.Requests.InviteReceived;
import com.norvanor.d.text.DerivedList;
import com.norvanor.d.text.PartnerAppTracker;
import com.norvanor.contacts.ContactsSyncHelper;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.group.Chat;
import com.norvanor.group.Conversation;
import com.norvanor.group.GroupStore;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.monitor.MonitorFlags.MonitorType;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.nativeservice.ServiceLayer.ConnectionMode;
import com.norvanor.nativeservice.ServiceLayer.ConnectionSnapshot;
import com.norvanor.store.StoreUtils;
import com.norvanor.store.dataobjects.WebApp;
import com.norvanor.store.dataobjects.WebAppLocation;
import com.norvanor.ui.fragments.AppLinksFragment;
import com.norvanor.util.ChatLauncher;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.Passphrases;
import com.norvanor.util.PartnerAppUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that handles BBM links, QR codes, BBMI intents, contact provider intents and requests from partner apps.
 * It opens the appropriate activity within BBM.
 */
public class OpenInBbmActivity extends BaliWatchedActivity {
  /**
   * Listener for the reply to the email invite request sent by handlePinLink. It is non-null only
   * while that reply is awaited. The one-second fallback checks it for null, so the fallback does
   * nothing once the matching reply has been handled. The listener also cancels the fallback when
   * it fires.
   */
  ConsumerListener inviteListener;
  /**
   * Created by handleTpaRegistration to wait for the partner app's trust level and the user's own
   * profile. onPause stops it if it is still running.
   */
  ConditionalMonitor registrationTask;
  /**
   * Stopped in onPause when it is set and still running.
   */
  private ConditionalMonitor pendingTask;

  /**
   * Set by handleGroupLink while a group scan reply is awaited. The listener removes itself when
   * it gets an answer it acts on, and onDestroy removes it if it is still registered.
   */
  private GroupInviteListener groupInviteListener;

  /**
   * Copied from the "internalStoreLinking" extra in handleUri. openStoreLink uses it to choose
   * between in-app detail screens and the store home screen with ids passed as extras.
   */
  private boolean internalStoreLinking = false;

  /**
   * Apps of both lists; stays empty while either list is still pending.
   */
  final DerivedList<AppInfo> chatListLoader = new DerivedList<AppInfo>() {
      @Override
      protected List<AppInfo> compute() {
        ObservableList<AppInfo> pendingWebAppInfo = Alaskaki.getDataModel().getPictureTransfers();
        BbmdsModel a_ = Alaskaki.getDataModel();
        // The second list is held only through a WeakReference on the model. When get() returns
        // null, a new observation of partner apps with the registered filter set to false is made
        // and stored back, so later computations reuse it while it is still reachable.
        ObservableList<AppInfo> webAppWl = a_.pictureTransferCache.get();

        if (webAppWl == null) {
          final AppRegisteredFilter filter = new AppRegisteredFilter();
          filter.setRegisteredFilter(false);
          webAppWl = a_.observePartnerApp(filter);

          a_.pictureTransferCache = new WeakReference<>(webAppWl);
        }
        List<AppInfo> appInfoList = new ArrayList<>();
        if(!pendingWebAppInfo.isPending() && !webAppWl.isPending()) {
          // Copies the first list so that adding the second list's items does not change the
          // observed list. The result holds the first list's apps followed by the second list's
          // apps.
          appInfoList = new ArrayList<>(pendingWebAppInfo.get());
          appInfoList.addAll(webAppWl.get());
        }
        
        return appInfoList;
      }
    };

  /**
   * Wraps the service status so handleUri can read it through get(). Only ConnectionMode.CONNECTED
   * counts as connected there; every other state leads to a network dialog.
   */
  private final ComputedValue<ConnectionSnapshot> connectionStateLoader = new ComputedValue<ConnectionSnapshot>() {
      @Override
      protected ConnectionSnapshot compute() throws ObservableException {
        return Alaskaki.getServiceStatus();
      }
    };

  /**
   * Started by the open-conversation branch of handleIntent after the spinner layout is set.
   * isSatisfied returns true once it has started a screen and finished. It returns false while the
   * app instance, the models or the conversation's existence are not yet known.
   */
  private final ConditionalMonitor loadMonitor = new ConditionalMonitor() {
      @Override
      public boolean isSatisfied() throws ObservableException {
        boolean didStartActivity = false;

        if (Alaskaki.getInstance() == null) {
          Logger.debug("mLoadMonitor.run: alaska not created yet");
        } else if (Alaskaki.getAppModel() == null) {
          Logger.debug("mLoadMonitor.run: appModel not created yet");
        } else {
          Uri conversationUri = OpenInBbmActivity.this.getIntent().getData();
          String conversationUriText = conversationUri.toString();
          String scheme = conversationUri.getScheme();

          Logger.debug("mLoadMonitor.run: conversationUri=" + conversationUri);

          // The scheme picks the model to query: one-to-one conversations for bbmpim, group
          // conversations for bbgpim. Both comparisons ignore case.
          if ("bbmpim".equalsIgnoreCase(scheme)) {
            BbmdsModel bbmdsModel = Alaskaki.getDataModel();
            if (bbmdsModel == null) {
              Logger.debug("mLoadMonitor.run: bbmdsModel not created yet");
              return didStartActivity;
            }
            ChatConversation conversation = bbmdsModel.getConversation(conversationUriText);
            // TriState.MAYBE means existence is not settled yet, so the check is repeated later.
            // YES opens the conversation, and NO falls through to the main screen below.
            if ((conversation == null) || (conversation.exists == TriState.MAYBE)) {
              Logger.debug("mLoadMonitor.run: conversation not found yet" + " conversationUri=" + conversationUriText);
              return didStartActivity;
            }
            if (conversation.exists == TriState.YES) {
              Intent i = new Intent(OpenInBbmActivity.this, ConversationActivity.class);

              // ConversationActivity reads the conversation from the "conversation_uri" extra,
              // which is the full URI text.
              i.putExtra("conversation_uri", conversationUriText);

              Logger.debug("mLoadMonitor.run: conversation loaded, will display conversationUri="
                  + conversationUriText + " intent=" + i);

              OpenInBbmActivity.this.startActivity(i);
              OpenInBbmActivity.this.finish();
              return true;
            }
            Logger.debug("mLoadMonitor.run: conversation does NOT exist, will show main activity"
                + " conversationUri=" + conversationUriText);
          } else if ("bbgpim".equalsIgnoreCase(scheme)) {
            GroupStore groupStore = Alaskaki.getUiModels();
            if (groupStore == null) {
              Logger.debug("mLoadMonitor.run: groupsModel not created yet");
              return didStartActivity;
            }
            Chat groupConversation = groupStore.getGroupConversation(conversationUriText);
            // Same three-way rule as for one-to-one conversations: null or MAYBE waits, YES opens
            // the group conversation, and NO falls through to the main screen.
            if ((groupConversation == null) || (groupConversation.exists == TriState.MAYBE)) {
              Logger.debug("mLoadMonitor.run: groupConversation not found yet" + " groupConversation="
                  + groupConversation);
              return didStartActivity;
            }
            if (groupConversation.exists == TriState.YES) {
              Intent i = new Intent(OpenInBbmActivity.this, GroupConversationActivity.class);

              i.putExtra("groupConversationUri", conversationUriText);
              // The group screen needs both the conversation URI and the URI of the group that
              // owns it.
              i.putExtra("groupUri", groupConversation.groupUri);

              Logger.debug("mLoadMonitor.run: groupConversation loaded, will display groupConversation="
                  + groupConversation + " groupUri=" + groupConversation.groupUri + " intent=" + i);

              OpenInBbmActivity.this.startActivity(i);
              OpenInBbmActivity.this.finish();
              return true;
            }
            Logger.warn("mLoadMonitor.run: groupConversation does NOT exist, will show main activity"
                + " groupConversation=" + groupConversation);
          } else {
            Logger.warn("mLoadMonitor.run: didn't find group or normal conversation URI, will show main activity");
          }

          // Reached when the conversation is known not to exist or the scheme is neither of the
          // two, so the user lands on the main screen instead of staying on the spinner.
          Intent i = new Intent(OpenInBbmActivity.this, MainActivity.class);
          OpenInBbmActivity.this.startActivity(i);
          OpenInBbmActivity.this.finish();
          didStartActivity = true;
        }
        return didStartActivity;
      }
    };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Also runs from onNewIntent, so an instance that is already running handles each newly
    // delivered intent the same way.
    handleIntent(getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleIntent(intent);
  }

  /**
   * Three branches: VIEW links, the open-conversation action, and anything else, which finishes at
   * once. A null intent also finishes without starting anything.
   */
  private void handleIntent(Intent intent) {
    if (intent == null) {
      Logger.warn("NULL intent for OpenInBbmActivity");
      finish();
      return;
    }

    String action = intent.getAction();

    if (Intent.ACTION_VIEW.equals(action)) {
      MonitorType.OPEN_IN_BBM_ACTIVITY_ACTION_VIEW_HANDLE_URI.reset();
      // test returns false until BbmdsModel.isUpinAllowed is true. Once it passes, the URI is
      // handled exactly once in this test and true is returned.
      ConditionalMonitor.startWatching(new Condition() {
          @Override
          public boolean test() throws ObservableException {
            Alaskaki.getDataModel();
            if (!BbmdsModel.isUpinAllowed()) {
              return false;
            }

            MonitorType.OPEN_IN_BBM_ACTIVITY_ACTION_VIEW_HANDLE_URI.initialize();

            // A false result means no handler took the link, so openDefaultActivity sends the user
            // to the setup splash or the main screen.
            if (!handleUri()) {
              // This activity has consumed the intent, even if it wasn't a valid one.
              openDefaultActivity();
            }

            return true;
          }
        });
    } else if ("bbm.com.intent.action.ACTION_OPEN_CONVERSATION".equals(action)) {
      // Without data, the user first picks a contact. The result comes back in onActivityResult
      // under request code 0, which passes it to ChatLauncher.launchFromIntent.
      Uri conversationUri = intent.getData();
      if (conversationUri == null) {
        Logger.debug("handleOpenConversation: opening contact picker");

        Intent selectIntent = new Intent(this, SelectContactActivity.class);
        selectIntent.putExtra("com.norvanor.showifbusy", true);
        selectIntent.putExtra("com.norvanor.showFindCoworkersWhenAllowed", true);
        startActivityForResult(selectIntent, 0);
      } else {
        String cuScheme = conversationUri.getScheme();

        Logger.debug("handleOpenConversation: " + " scheme=" + cuScheme + " uri=" + conversationUri);

        boolean loadingConversation = false;

        // Only the two conversation schemes go on to loading. Any other scheme goes straight to
        // the main screen, and loadingConversation stays false.
        if ("bbmpim".equalsIgnoreCase(cuScheme) || "bbgpim".equalsIgnoreCase(cuScheme)) {
          loadingConversation = true;
        } else {
          // If we receive a malicious intent with a non BBM scheme ex. http, file, ... we ignore it and don't want to
          // crash.
          Logger.info("handleOpenConversation: ignoring invalid scheme=" + cuScheme + " for uri="
              + conversationUri, new Object[0]);
          startActivity(new Intent(this, MainActivity.class));
          finish();
        }

        if (loadingConversation) {
          Logger.debug("startLoadingConversation: ");

          // Builds a splash-like layout in code: a centred logo with id 1, kept invisible, and a
          // progress bar placed below it by that id. Because the logo is INVISIBLE rather than
          // GONE, it still takes up space, so the spinner sits below the centre.
          RelativeLayout rl = new RelativeLayout(this);
          int w = ViewGroup.LayoutParams.MATCH_PARENT;
          int h = ViewGroup.LayoutParams.MATCH_PARENT;

          rl.setLayoutParams(new ViewGroup.LayoutParams(w, h));

          {
            ImageView logo = new ImageView(this);
            logo.setImageResource(R.drawable.splash_logo);
            logo.setId(1);
            logo.setVisibility(View.INVISIBLE);

            {
              w = ViewGroup.LayoutParams.WRAP_CONTENT;
              h = ViewGroup.LayoutParams.WRAP_CONTENT;

              RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(w, h);
              rlParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

              rl.addView(logo, rlParams);
            }
          }

          {
            // The theme wrapper lets the spinner take its look from the AppSplashProgressBar style
            // rather than from the activity theme.
            Context wrapper = new ContextThemeWrapper(this, R.style.AppSplashProgressBar);
            ProgressBar progressBar = new ProgressBar(wrapper);

            w = ViewGroup.LayoutParams.WRAP_CONTENT;
            h = ViewGroup.LayoutParams.WRAP_CONTENT;

            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(w, h);
            rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            rlParams.addRule(RelativeLayout.BELOW, 1);
            rlParams.topMargin = (int) getResources().getDimension(R.dimen.setup_spinner_top_margin);

            rl.addView(progressBar, rlParams);
          }

          setContentView(rl);

          // Starts only after setContentView, so the spinner is already on screen during the wait.
          loadMonitor.start();
        }
      }
    } else {
      // Unknown actions close the activity without opening any other screen.
      Logger.warn("Action '" + action + "' not recognized");
      finish();
    }
  }

  /**
   * Handles the link of the current VIEW intent.
   *
   * @return true if the link was handled, false if the default screen should be opened instead
   */
  private boolean handleUri() {
    final Uri uri = getIntent().getData();
    // The field is written only when the extra is present, so a missing extra leaves it at its
    // current value, which starts as false.
    if (getIntent().hasExtra("internalStoreLinking")) {
      internalStoreLinking = getIntent().getBooleanExtra("internalStoreLinking", false);
    }
    getApplication();
    // Upper-cased with Locale.US so every comparison below can use upper-case constants whatever
    // the device locale is.
    String uriScheme = uri.getScheme().toUpperCase(Locale.US);

    boolean httpScheme = isHttpScheme(uriScheme);

    boolean bbmScheme = "BBM".equals(uriScheme);
    boolean bbmiScheme = "BBMI".equals(uriScheme);
    boolean bbmApiScheme = "BBMAPI-1-1".equals(uriScheme);

    final List<String> pathSegments = new ArrayList<String>(uri.getPathSegments());
    String host = uri.getHost();
    if (!httpScheme && !TextUtils.isEmpty(host)) {
      // For non-HTTP schemes the host is treated as the first path segment.
      pathSegments.add(0, host);
      host = "";
    }

    // A null host becomes "", so the equals checks in the handlers never meet null.
    host = (host != null ? host : "").toUpperCase(Locale.US);

    // Partner-app requests are answered here and never reach the link handlers below. bbmapi-1-1
    // returns false, which opens the default screen. bbm and bbmi dispatch on segment 1, the
    // segment after the former host at index 0.
    if ((bbmScheme || bbmiScheme || bbmApiScheme) && PartnerAppUtils.isPartnerUri(uri)) {
      Logger.debug("TPA: handleTpa. Uri: " + uri + " in " + OpenInBbmActivity.class.getName());

      if (bbmApiScheme) {
        Logger.warn("TPA: scheme bbmapi-1-1 just open bbm", OpenInBbmActivity.class);
        return false;
      }

      if (bbmScheme || bbmiScheme) {
        final String action = pathSegments.get(1);
        boolean isConnected;
        // When the service is not CONNECTED, the user gets an access dialog. Its variant depends
        // on whether Android reports any active network, and cancelling it finishes the activity.
        if (connectionStateLoader.get().state != ConnectionMode.CONNECTED) {
          // Not connected: explain why with the appropriate dialog

          ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
          if (networkInfo == null) {
            showNetworkErrorDialog(OpenInBbmActivity.this, true);
            isConnected = false;
          } else {
            showNetworkErrorDialog(OpenInBbmActivity.this, false);
            isConnected = false;
          }
        } else {
          isConnected = true;
        }

        if (isConnected && action != null) {
          switch (action) {
            // Starts the partner web view with the refresh flag but returns false. handleIntent
            // then also opens the default screen after it.
            case "rwv": {
              Logger.debug("TPA: Refresh web view. Uri: " + uri + " in " + OpenInBbmActivity.class.getName());

              Intent startIntent = new Intent(OpenInBbmActivity.this, PartnerWebViewActivity.class);
              startIntent.putExtra("rwv", "true");
              startActivity(startIntent);
              return false;
            }
            case "share": {
              Logger.debug("TPA: Share with BBM. Uri: " + uri + " in " + OpenInBbmActivity.class.getName());

              // Message texts are shortened by PartnerAppUtils.truncateMessage. An empty message,
              // whether missing or emptied by truncation, shows the invalid-request dialog instead
              // of the picker.
              if (pathSegments.size() != 0) {
                // Extract and truncate message text.
                String appId = uri.getQueryParameter("appId");
                String rawMessage = uri.getQueryParameter("message");
                String rawCustomMessage = uri.getQueryParameter("userCustomMessage");
                String msg = PartnerAppUtils.truncateMessage(rawMessage);
                String customMessage = PartnerAppUtils.truncateMessage(rawCustomMessage);

                if (TextUtils.isEmpty(msg)) {
                  Resources res = getResources();
                  String invalidRequestMessage = res.getString(R.string.partner_app_invalid_request_dialog);

                  showInvalidRequestDialog();
                } else {
                  // The passthrough bundle travels through the picker unchanged. onActivityResult
                  // reads "message", "appId" and "userCustomMessage" from it under request code
                  // 100, and appId and the custom message are stored only when they are non-empty.
                  Bundle passthruBundle = new Bundle();

                  passthruBundle.putString("message", msg);

                  if (!TextUtils.isEmpty(appId)) {
                    passthruBundle.putString("appId", appId);
                  }
                  if (!TextUtils.isEmpty(customMessage)) {
                    passthruBundle.putString("userCustomMessage", customMessage);
                  }

                  // Launch a SelectContactActivity. We will get callback results in onActivityResult. If the
                  // result is successful, it will include uris (array) for all the selected contacts. So relay
                  // the first user uri with an intent to the main chat screen. If unsuccessful, the user
                  // cancelled the contact picker and we should finish here.
                  Intent intent = new Intent(OpenInBbmActivity.this, SelectContactActivity.class);
                  intent.putExtra("com.norvanor.onlyone", true);
                  intent.putExtra("com.norvanor.selectcontact.bundle.passthrough", passthruBundle);

                  startActivityForResult(intent, 100);
                }
              }
              return true;
            }
            case "openConversation": {
              // The main screen is always started. The conversation URI and the "openConversation"
              // api action are added only when the query has a conversationUri.
              Intent conversationIntent = new Intent(OpenInBbmActivity.this, MainActivity.class);
              String convUri = uri.getQueryParameter("conversationUri");
              if (convUri == null) {
                startActivity(conversationIntent);
              } else {
                conversationIntent.putExtra("apiAction", "openConversation");
                conversationIntent.putExtra("conversation_uri", convUri);
                startActivity(conversationIntent);
              }
              OpenInBbmActivity.this.finish();
              return true;
            }
            case "registerWithBbm":
              Logger.debug("TPA: Register with BBM. Uri: " + uri + " in " + OpenInBbmActivity.class.getName());
              MonitorType.OPEN_IN_BBM_ACTIVITY_TPA_REGISTRATION.reset();
              // Registration is deferred until isUpinAllowed is true, just like VIEW handling in
              // handleIntent. The returned true keeps the default screen from opening in the
              // meantime.
              ConditionalMonitor.startWatching(new Condition() {
                  @Override
                  public boolean test() throws ObservableException {
                    Alaskaki.getDataModel();
                    if (!BbmdsModel.isUpinAllowed()) {
                      return false;
                    }

                    handleTpaRegistration(uri, pathSegments);
                    MonitorType.OPEN_IN_BBM_ACTIVITY_TPA_REGISTRATION.initialize();

                    return true;
                  }
                });
              return true;
            case "openContactPicker": {
              Logger.debug("TPA: open contact picker. Uri: " + uri + " in " + OpenInBbmActivity.class.getName());

              Intent sendContactIntent = new Intent(OpenInBbmActivity.this,
                  SendContactInfoToPartnerAppActivity.class);
              // appId and context are passed through as they appear in the query, including null
              // when missing.
              sendContactIntent.putExtra("appId", uri.getQueryParameter("appId"));
              String context = uri.getQueryParameter("context");
              sendContactIntent.putExtra("context", context);
              startActivity(sendContactIntent);
              OpenInBbmActivity.this.finish();
              return true;
            }
            case "sendMessage": {
              Logger.debug("TPA: Paid Money and Send Message. Uri: " + uri + " in " + OpenInBbmActivity.class.getName());

              String transferMsg = uri.getQueryParameter("message");
              String customMsg = uri.getQueryParameter("userCustomMessage");
              String transferringAppId = uri.getQueryParameter("appId");
              String receiverBbmIdFromUri = uri.getQueryParameter("receiverBbmId");
              String transferringAppContext = uri.getQueryParameter("context");
              String transferringAppToken = uri.getQueryParameter("token");

              // Optional clickability attributes
              String incomingClickable = uri.getQueryParameter("incomingClickable");
              String outgoingClickable = uri.getQueryParameter("outgoingClickable");

              String msg = PartnerAppUtils.truncateMessage(transferMsg);
              customMsg = PartnerAppUtils.truncateMessage(customMsg);

              Logger.warn("TPA: MONEY TRANSFER receiver RegId: " + receiverBbmIdFromUri +
                  " message: " + msg + " | customMessage " + customMsg +
                  " | appId: " + transferringAppId, OpenInBbmActivity.class);

              // App id and receiver id must both be non-blank, and the receiver id must parse as a
              // non-zero long. Example: " 123 " trims to 123 and passes; "0" and "abc" are both
              // rejected and show the invalid-request dialog.
              boolean validRequest = true;
              if (transferringAppId == null || TextUtils.isEmpty(transferringAppId.trim())
                  || receiverBbmIdFromUri == null || TextUtils.isEmpty(receiverBbmIdFromUri.trim())) {
                validRequest = false;
              } else {
                try {
                  long reg_id = Long.parseLong(receiverBbmIdFromUri.trim());
                  if (reg_id == 0) {
                    validRequest = false;
                  }
                } catch (NumberFormatException e) {
                  validRequest = false;
                }
              }

              if (!validRequest) {
                Resources res = OpenInBbmActivity.this.getResources();
                String title = res.getString(R.string.partner_app_invalid_request_dialog_title);
                String invalidRequestMessage = res.getString(R.string.partner_app_invalid_request_dialog);

                showInvalidRequestDialog();
              } else {
                // Every request field is handed to the main screen under api action "sendMessage",
                // including the unvalidated defaultText, context and token. The intent carries
                // FLAG_ACTIVITY_NEW_TASK.
                Intent sendMessageIntent = new Intent(OpenInBbmActivity.this, MainActivity.class);
                sendMessageIntent.putExtra("apiAction", "sendMessage");
                sendMessageIntent.putExtra("message", msg);
                sendMessageIntent.putExtra("defaultText", uri.getQueryParameter("defaultText"));
                sendMessageIntent.putExtra("userCustomMessage", customMsg);

                // The clickability extras are added only when the query names them.
                if (incomingClickable != null) {
                  sendMessageIntent.putExtra("incomingClickable", incomingClickable);
                }
                if (outgoingClickable != null) {
                  sendMessageIntent.putExtra("outgoingClickable", outgoingClickable);
                }

                sendMessageIntent.putExtra("appId", transferringAppId);
                if (receiverBbmIdFromUri != null) {
                  sendMessageIntent.putExtra("receiverBbmId", receiverBbmIdFromUri);
                }
                sendMessageIntent.putExtra("context", transferringAppContext);
                sendMessageIntent.putExtra("token", transferringAppToken);
                sendMessageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(sendMessageIntent);
                OpenInBbmActivity.this.finish();
              }
              return true;
            }
            case "shareToFeed": {
              Intent shareToFeedIntent = new Intent(OpenInBbmActivity.this,
                  ShareToFeedActivity.class);
              shareToFeedIntent.putExtra("message", uri.getQueryParameter("message"));
              shareToFeedIntent.putExtra("appId", uri.getQueryParameter("appId"));
              // Request code 200 marks this result. onActivityResult just finishes for it,
              // whatever the result is.
              startActivityForResult(shareToFeedIntent, 200);
              return true;
            }
            default:
              // An unknown action leaves the switch and reaches the log and return false below, so
              // the default screen opens.
              break;
          }
        } else {
          return true;
        }
      }

      Logger.warn("TPA: no other scheme is supported", OpenInBbmActivity.class);
      return false;
    }

    // Any link with an explicit port closes the activity without opening anything. It returns true
    // so the default screen is not opened either.
    if (uri.getPort() != -1) {
      Logger.debug("Port exists. Finishing activity.");
      finish();
      return true;
    }

    // Support links are checked before the connection-state check, so the report-problem screen
    // opens even before setup is complete.
    if (handleSupportLink(uriScheme, host, pathSegments)) {
      return true;
    }

    // The handlers below need a completed connection state. Returning false here leads to
    // openDefaultActivity, which picks the setup splash in that case.
    if (!Alaskaki.getConnectionState().isComplete()) {
      Logger.debug("don't know BBID creds");
      return false;
    }

    // Handlers are tried in order and the first to return true wins. A true result means a screen
    // was started, a wait or request was set up, or the activity finished.
    if (handlePinLink(uri, uriScheme, host, pathSegments)) {
      return true;
    }
    if (handleShopLink(uriScheme, host, pathSegments)) {
      return true;
    }
    if (handleGroupLink(uriScheme, host, pathSegments)) {
      return true;
    }
    if (handleContactIntent(uri)) {
      return true;
    }
    // Discover links are handled only for the bbmi scheme.
    if (bbmiScheme && handleBbmiDiscover(uri, pathSegments)) {
      return true;
    }
    return false;
  }

  /**
   * Links on the PIN host for HTTP(S), or any link with the PIN, BBM or BBMI scheme.
   */
  private static boolean isPinLink(String uriScheme, String host) {
    if (isHttpScheme(uriScheme)) {
      return "WWW.PIN.BBM.COM".equals(host) || "PIN.BBM.COM".equals(host);
    }
    return "PIN".equals(uriScheme) || "BBM".equals(uriScheme) || "BBMI".equals(uriScheme);
  }

  private boolean handleSupportLink(String uriScheme, String host, List<String> pathSegments) {
    if (!isPinLink(uriScheme, host) || pathSegments.size() != 2) {
      return false;
    }
    if ("SUPPORT".equals(pathSegments.get(0).toUpperCase(Locale.US))
        && "REPORT".equals(pathSegments.get(1).toUpperCase(Locale.US))) {
      startActivity(new Intent(this, ReportProblemActivity.class));
      finish();
      return true;
    }
    return false;
  }

  /**
   * The first segment, upper-cased, is treated as a PIN. There are three outcomes: "shop" on the
   * www host opens the store, a hex id starts an invite, and a valid code opens a profile or
   * invite. Anything else returns false.
   */
  private boolean handlePinLink(Uri uri, String uriScheme, String host, List<String> pathSegments) {
    boolean httpScheme = isHttpScheme(uriScheme);
    if (!isPinLink(uriScheme, host) || pathSegments.size() == 0) {
      return false;
    }

    final String pin = pathSegments.get(0).toUpperCase(Locale.US);
    // Only the www host form opens the store here. pin.bbm.com/shop goes on to the hex-id and code
    // checks.
    if (httpScheme && "WWW.PIN.BBM.COM".equals(host) && "SHOP".equals(pin)) {
      openStoreLink(null, null);
      return true;
    }

    if (InviteHelper.isHexId(pin)) {
      // A valid email in the "invite" query makes the app ask the service about the invite, with a
      // one-second fallback. Without one, the invite starts at once with the passphrase decoded
      // from "ebbmphrase".
      String email = uri.getQueryParameter("invite");
      if (email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
        final Handler handler = new Handler();
        // Without an answer in time, fall back to the plain PIN invite.
        final Runnable inviteFallback = new Runnable() {
            @Override
            public void run() {
              if (!isFinishing() && inviteListener != null) {
                Alaskaki.getDataModel().repository.connection.removeConsumer(inviteListener);
                inviteListener = null;
                startInvite(pin, null);
              }
            }
          };
        // 1000 milliseconds. The fallback skips its work if the activity is finishing or the reply
        // has already cleared inviteListener.
        handler.postDelayed(inviteFallback, 1000L);

        // The PIN followed by a random UUID ties the listAdd reply to this request. Replies
        // carrying any other cookie are ignored.
        final String cookie = pin + UUID.randomUUID().toString();
        inviteListener = new ConsumerListener() {
            @Override
            public void onMessage(ServiceLayerMessage message) {
              if (message.type.equalsIgnoreCase("listAdd")) {
                JSONObject payload = message.payload;
                if (payload.has("cookie")) {
                  try {
                    String receivedCookie = payload.getString("cookie");
                    if (TextUtils.equals(cookie, receivedCookie)) {
                      JSONArray elements = payload.getJSONArray("elements");
                      Invite pendingContact = new Invite();
                      // Only the first element of the reply is read.
                      pendingContact.fromJson(elements.getJSONObject(0));
                      // An accepted invite opens the chat with that user. Otherwise the
                      // pending-invite screen opens, received or sent depending on the incoming
                      // flag, keyed by the invite id.
                      if (pendingContact.status == Invite.InviteStatus.Accepted) {
                        ChatLauncher.openChat(OpenInBbmActivity.this, pendingContact.userUri);
                      } else {
                        Intent i = new Intent(OpenInBbmActivity.this, pendingContact.incoming
                            ? ReceivedPendingInviteActivity.class : SentPendingInviteActivity.class);
                        i.putExtra("pending_contact_id", pendingContact.inviteId);
                        OpenInBbmActivity.this.startActivity(i);
                      }
                      OpenInBbmActivity.this.finish();
                    }
                  } catch (JSONException e) {
                    Logger.error(e);
                  } finally {
                    // Runs even when parsing fails, but detaches the listener and cancels the
                    // fallback only for the matching cookie. After one matching reply, nothing
                    // else fires.
                    if (TextUtils.equals(cookie, payload.optString("cookie"))) {
                      Alaskaki.getDataModel().repository.connection.removeConsumer(this);
                      handler.removeCallbacks(inviteFallback);
                      inviteListener = null;
                    }
                  }
                }
              }
            }

            @Override
            public void onClosed() {
            }
          };
        // Registered before the request is sent, so the reply cannot arrive before the listener is
        // in place.
        Alaskaki.getDataModel().repository.connection.addConsumer(inviteListener);
        InviteReceived request = BbmdsModel.Requests.inviteReceived(false, email, InviteReceived.Type.Email)
            .cookie(cookie);
        Alaskaki.getDataModel().sendRequest(request);
      } else {
        startInvite(pin, Passphrases.decodeBase64Url(uri.getQueryParameter("ebbmphrase")));
      }
      return true;
    }

    // Reached for a first segment that is not a hex id. The callback finishes this activity when
    // InviteHelper calls it.
    if (InviteHelper.isValidCode(pin)) {
      InviteHelper.openProfileOrInvite(this, pin, null, new ActivityFinishCallback(this));
      return true;
    }
    return false;
  }

  private boolean handleShopLink(String uriScheme, String host, List<String> pathSegments) {
    String storeLinkType = null;
    String storeId;
    if (isHttpScheme(uriScheme)) {
      if (!"SHOP.BBM.COM".equals(host) && !"WWW.SHOP.BBM.COM".equals(host)) {
        return false;
      }
      if (pathSegments.size() > 0) {
        storeLinkType = pathSegments.get(0);
      }
      storeId = pathSegments.size() > 1 ? pathSegments.get(1) : null;
    } else {
      if (!"BBM".equals(uriScheme) && !"BBMI".equals(uriScheme)) {
        return false;
      }
      if (pathSegments.size() == 0 || !"SHOP".equalsIgnoreCase(pathSegments.get(0))) {
        return false;
      }
      if (pathSegments.size() > 1) {
        storeLinkType = pathSegments.get(1);
      }
      storeId = pathSegments.size() > 2 ? pathSegments.get(2) : null;
    }

    // When the shop is disabled, the policy screen opens instead of the store. The method still
    // returns true because the link was recognised.
    if (Alaskaki.getDataModel().isShopDisabled()) {
      Intent intent = new Intent(this, PolicyChangeActivity.class);
      intent.putExtra("shop_disabled", true);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      startActivity(intent);
      finish();
    } else {
      openStoreLink(storeLinkType, storeId);
    }
    return true;
  }

  /**
   * Matches exactly [group, token] on a PIN link, where the token must pass
   * InviteHelper.isBase64Token. The answer arrives asynchronously in GroupInviteListener, so the
   * activity stays open until then.
   */
  private boolean handleGroupLink(String uriScheme, String host, List<String> pathSegments) {
    if (!isPinLink(uriScheme, host) || pathSegments.size() != 2) {
      return false;
    }
    if (!"GROUP".equals(pathSegments.get(0).toUpperCase(Locale.US))) {
      return false;
    }
    if (!InviteHelper.isBase64Token(pathSegments.get(1))) {
      return false;
    }

    groupInviteListener = new GroupInviteListener();
    Logger.warn("Add consumer", OpenInBbmActivity.class);
    Alaskaki.getAppModel();
    // The listener is added before the scan request is sent, so the reply cannot be missed.
    Alaskaki.getUiModels().globalCache.connection.addConsumer(groupInviteListener);
    InviteHelper.sendGroupScanRequest("group/" + pathSegments.get(1));
    return true;
  }

  private boolean handleBbmiDiscover(final Uri uri, final List<String> pathSegments) {
    if (pathSegments.size() < 2 || !pathSegments.get(0).equals("discover")) {
      return false;
    }

    Logger.debug("handleBBMIDiscover " + uri.toString());

    FrameLayout layout = new FrameLayout(this);
    layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.AppSplashProgressBar);
    ProgressBar progressBar = new ProgressBar(wrapper);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;
    progressBar.setIndeterminate(true);
    progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_large_holo));
    layout.addView(progressBar, params);
    setContentView(layout);

    getActivityComponent().storeRepository().refresh();
    ConditionalMonitor.startWatching(new Condition() {
        @Override
        public boolean test() throws ObservableException {
          List<WebAppLocation> webApps = OpenInBbmActivity.this.getActivityComponent().storeRepository().getServices().get();
          // A null or empty list keeps the wait going, so an empty catalogue never leads to the
          // fallback below.
          if (webApps == null || webApps.size() == 0) {
            return false;
          }

          String serviceId = pathSegments.get(1);
          for (WebAppLocation location : webApps) {
            WebApp webApp = location.app;
            if (webApp.getItemId().equals(serviceId)) {
              String launchUrl = webApp.invocationUrl;
              // When the app's invocation URL is empty, the location label is used as the base URL
              // instead.
              String baseUrl = TextUtils.isEmpty(launchUrl) ? location.label : launchUrl;
              // Skip the "bbmi://discover/" prefix (16 characters) and the service id.
              int start = serviceId.length() + 16;
              String url = String.format("%s%s", baseUrl, uri.toString().substring(start));
              Logger.debug("OpenInBbmActivity  url " + url + " launched as advanced service "
                  + StoreUtils.navigateToService(url, OpenInBbmActivity.this.getApplicationContext(),
                      Alaskaki.getSetupConfig(), "Deeplink Outside App"));
              OpenInBbmActivity.this.finish();
              return true;
            }
          }

          // No service matched the id, so the default screen opens.
          openDefaultActivity();
          OpenInBbmActivity.this.finish();
          return true;
        }
      });
    return true;
  }

  /**
   * When setup is not complete, the splash starts as a new task on top of home and no dialog is
   * shown. With no path segments, nothing happens.
   */
  private void handleTpaRegistration(Uri uri, List<String> pathSegments) {
    getApplication();

    if (!Alaskaki.getConnectionState().isComplete()) {
      Intent i = new Intent(this, com.norvanor.setup.AppSplashActivity.class);
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
      startActivity(i);
      finish();
    } else if (pathSegments.size() != 0) {
      // The path must be an API segment followed by a known method.
      boolean validApiMethod =
          PartnerAppUtils.isApiSegment(pathSegments.get(0))
              && PartnerAppUtils.isKnownMethod(pathSegments.get(1));

      if (!validApiMethod) {
        Resources res = OpenInBbmActivity.this.getResources();
        String title = res.getString(R.string.partner_app_register_failed_dialog_title);
        String invalidRequestMessage =
            res.getString(R.string.partner_app_invalid_request_dialog);

        showInvalidRequestDialog();
      } else {
        // A missing or blank appId shows the invalid-request dialog before any wait begins.
        String appId = uri.getQueryParameter("appId");
        if (appId == null || TextUtils.isEmpty(appId.trim())) {
          Resources res = OpenInBbmActivity.this.getResources();
          String title = res.getString(R.string.partner_app_register_failed_dialog_title);
          String invalidRequestMessage =
              res.getString(R.string.partner_app_invalid_request_dialog);

          showInvalidRequestDialog();
        } else {
          final String contextParam = uri.getQueryParameter("context");
          // Bound to the Looper of the thread that runs this method. The monitor builds the
          // registration dialog and hands it over in a message, so the dialog is created and shown
          // by this handler. Cancelling it finishes the activity, and touching outside does not
          // cancel it.
          final Handler dialogHandler = new Handler() {
              @Override
              public void handleMessage(Message msg) {
                AlertDialog.Builder dialogBuilder = (AlertDialog.Builder) msg.obj;
                dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                      finish();
                    }
                  });
                AlertDialog dialog = dialogBuilder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
              }
            };

          // Wait for the partner app state and show the registration dialog.
          final PartnerAppTracker partnerTracker = new PartnerAppTracker(appId);
          registrationTask = new ConditionalMonitor() {
              @Override
              public boolean isSatisfied() throws ObservableException {
                boolean shouldFinish = false;
                AppInfo appState = partnerTracker.getState();
                // TriState.MAYBE keeps waiting. NO shows the invalid-request dialog. YES goes on
                // to check that the user's own profile exists.
                if (appState.trustLevel != TriState.MAYBE) {
                  if (appState.trustLevel == TriState.NO) {
                    Resources res = OpenInBbmActivity.this.getResources();
                    String title = res.getString(
                        R.string.partner_app_register_failed_dialog_title);
                    String invalidRequestMessage = res.getString(
                        R.string.partner_app_invalid_request_dialog);

                    OpenInBbmActivity.this.showInvalidRequestDialog();
                    shouldFinish = true;
                  } else {
                    Message msg = dialogHandler.obtainMessage();

                    UserProfile userProfile = Alaskaki.getDataModel().getSelfUser();

                    // A profile known not to exist ends the wait with the invalid-request dialog.
                    // A MAYBE profile keeps waiting. Any other value builds the register dialog.
                    if (userProfile.getExists() == TriState.NO) {
                      Resources res = OpenInBbmActivity.this.getResources();
                      String title = res.getString(
                          R.string.partner_app_register_failed_dialog_title);
                      String invalidRequestMessage = res.getString(
                          R.string.partner_app_register_failed_dialog_message, "");

                      OpenInBbmActivity.this.showInvalidRequestDialog();
                      shouldFinish = true;
                    } else if (userProfile.getExists() != TriState.MAYBE) {
                      // The dialog gets the partner app's state, the user's own regId as a string
                      // and the "context" query value.
                      AlertDialog.Builder dialogBuilder =
                          PartnerAppUtils.createRegisterDialog(OpenInBbmActivity.this, appState, Long.toString(Alaskaki.getDataModel().getSelfUser().regId), contextParam);

                      msg.obj = dialogBuilder;
                      dialogHandler.sendMessage(msg);
                      // Returning true after posting the dialog ends the wait, so the dialog is
                      // posted once.
                      shouldFinish = true;
                    }
                  }
                }
                return shouldFinish;
              }
            };
          registrationTask.start();
        }
      }
    }
  }

  /**
   * Picks the setup splash while the connection state is incomplete and the main screen otherwise.
   * The intent carries FLAG_ACTIVITY_NEW_TASK, and this activity always finishes.
   */
  private void openDefaultActivity() {
    getApplication();
    Intent i;
    if (!Alaskaki.getConnectionState().isComplete()) {
      i = new Intent(OpenInBbmActivity.this, com.norvanor.setup.AppSplashActivity.class);
    } else {
      i = new Intent(OpenInBbmActivity.this, MainActivity.class);
    }
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(i);
    finish();
  }

  @Override
  public void onPause() {

    // Stopping here means a paused activity never posts a registration dialog. Nothing in onResume
    // restarts the monitor.
    if (registrationTask != null && registrationTask.running) {
      registrationTask.stop();
    }

    if (pendingTask != null && pendingTask.running) {
      pendingTask.stop();
    }

    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroy() {
    // Removes the group listener when no reply arrived, or when the reply did not lead the
    // listener to remove itself.
    if (groupInviteListener != null) {
      Alaskaki.getAppModel();
      Alaskaki.getUiModels().globalCache.connection.removeConsumer(groupInviteListener);
      groupInviteListener = null;
    }
    super.onDestroy();
  }

  /**
   * Receives results from the contact pickers and the share to feed screen.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    Logger.debug("OpenInBbmActivity.onActivityResult: req=" + requestCode + " result=" + resultCode);

    // Cancelling finishes the activity for every request code.
    if (resultCode == RESULT_CANCELED) {
      finish();
    } else if (requestCode == 200) {
      finish();
    } else if (requestCode == 100) {
      if (resultCode == RESULT_OK) {
        // The picker can return user URIs, PINs or both, and the combined count must be above
        // zero. Example: uris null and pins [P1] give sLen 1, so the intent gets userPin P1.
        List<String> uris = data.getStringArrayListExtra("com.norvanor.selectedcontactsuris");
        List<String> pins = data.getStringArrayListExtra("com.norvanor.selectedcontactspins");
        int sLen = uris == null ? 0 : uris.size();
        sLen += pins == null ? 0 : pins.size();

        Bundle builderBundle = data.getBundleExtra("com.norvanor.selectcontact.bundle.passthrough");
        if (builderBundle != null && !builderBundle.isEmpty() && sLen > 0) {
          String message = builderBundle.getString("message");
          String customMessage = builderBundle.getString("userCustomMessage");
          String appId = builderBundle.getString("appId");

          Intent i = new Intent(this, MainActivity.class);
          i.putExtra("apiAction", "sendMessage");
          i.putExtra("message", message);
          if (!TextUtils.isEmpty(customMessage)) {
            i.putExtra("userCustomMessage", customMessage);
          }

          if (!TextUtils.isEmpty(appId)) {
            i.putExtra("appId", appId);
          }

          // Only the first selected contact is used, and a URI is preferred over a PIN.
          if (uris != null && !uris.isEmpty()) {
            i.putExtra("userUri", uris.get(0));
          } else if (pins != null && !pins.isEmpty()) {
            i.putExtra("userPin", pins.get(0));
          }

          i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          this.startActivity(i);
        } else {
          Logger.debug("OpenInBbmActivity.onActivityResult: ignoring bnd=" + builderBundle + " tot=" + sLen);
        }
      }
      // Finishes whether or not a message was sent.
      finish();
    } else if (requestCode == 0) {
      // Request code 0 comes from the picker started for an open-conversation intent without data.
      ChatLauncher.launchFromIntent(this, data);
      finish();
    }
  }

  private static boolean isHttpScheme(String uriScheme) {
    return "HTTP".equals(uriScheme) || "HTTPS".equals(uriScheme);
  }

  /**
   * Figure out the type and URI of the intent from which this activity is started, from the MIME type or else from
   * the component name.
   *
   * @param uri The contact provider for the BBM contact.
   * @return true if the intent was consumed or false if it was only examined
   */
  private boolean handleContactIntent(Uri uri) {
    boolean isHandled = true;

    String type = getIntent().getType();
    boolean needCall = false;
    boolean needVideo = false;
    boolean needChat = false;
    boolean needCreateGroup = false;

    // For an empty type or the generic user MIME type, the action comes from the suffix of the
    // component class name the intent was launched under.
    if (TextUtils.isEmpty(type) || "vnd.android.cursor.item/com.norvanor.contact.user".equals(type)) {
      // Generic contact intent: the action comes from the component name
      ComponentName cs = getIntent().getComponent();
      if (cs != null) {
        String className = cs.getClassName();

        if (TextUtils.isEmpty(className)) {
          Logger.error("null className for componentName=" + cs + " and uri=" + uri);
        } else if (className.endsWith("ui.activities.OpenInBbmActivity.Chat")) {
          needChat = true;
        } else if (className.endsWith("ui.activities.OpenInBbmActivity.VoiceChat")) {
          needCall = true;
        } else if (className.endsWith("ui.activities.OpenInBbmActivity.VideoChat")) {
          needVideo = true;
        } else if (className.endsWith("ui.activities.OpenInBbmActivity.GroupChat")) {
          needCreateGroup = true;
        } else {
          Logger.warn("Unexpected className=" + className + " componentName=" + cs + " and uri=" + uri);
        }
      } else {
        Logger.error("Null componentName and type from intent for uri=" + uri);
      }
    } else if ("vnd.android.cursor.item/com.norvanor.action.groupchat".equals(type)) {
      needCreateGroup = true;
    } else if ("vnd.android.cursor.item/com.norvanor.action.chat".equals(type)) {
      needChat = true;
    } else if ("vnd.android.cursor.item/com.norvanor.action.voice".equals(type)) {
      needCall = true;
    } else if ("vnd.android.cursor.item/com.norvanor.action.video".equals(type)) {
      needVideo = true;
    } else {
      Logger.warn("Unexpected type=" + type + " uri=" + uri + " and componentName=" + getIntent().getComponent());
    }

    if (needCreateGroup) {
      // The same contact-provider lookup yields the group URI here and the user URI in the chat
      // branch below.
      String groupUri = ContactsSyncHelper.getUserUriFromContactUri(this, uri);
      Logger.debug("type=" + type + " groupUri=" + groupUri + " for contact provider uri=" + uri);
      String groupConversationUri = null;

      ObservableList<Chat> groupConvoList = Alaskaki.getUiModels().queryGroupConversations();

      Logger.debug("chatList=" + groupConvoList + " isPending=" + groupConvoList.isPending() + " size="
          + groupConvoList.size());

      // In the pending state we just fall through and proceed as if the list is empty
      if (!groupConvoList.isPending()) {
        for (Chat groupConversation : groupConvoList.get()) {
          Logger.verbose("next=" + groupConversation + " uri=" + groupConversation.uri + " name="
              + groupConversation.name + " getPrimaryKey=" + groupConversation.uri + " groupUri="
              + groupConversation.groupUri + " generalDiscussion=" + groupConversation.isPrimary + " exists="
              + groupConversation.exists + " numMessages=" + groupConversation.numMessages + " latestTimestamp="
              + groupConversation.lastMessageTime);

          // Looks for the group's primary conversation and skips topic chats. When none is found,
          // GroupUtils.openDefaultConversation opens the group instead.
          if (TextUtils.equals(groupConversation.groupUri, groupUri)) {
            if (groupConversation.isPrimary) {
              groupConversationUri = groupConversation.uri;
              Logger.debug("found generalDiscussion chat " + groupConversation + " name=" + groupConversation.name
                  + " groupConversationUri=" + groupConversationUri);
              break;
            } else {
              Logger.debug("ignoring group topic chat " + groupConversation + " name=" + groupConversation.name
                  + " groupConversationUri=" + groupConversationUri);
            }
          }
        }
      }

      if (groupConversationUri != null && groupConversationUri.length() != 0) {
        Logger.debug("type=" + type + " opening group chat with groupConversationUri=" + groupConversationUri
            + " groupUri=" + groupUri + " contact provider uri=" + uri);
        Intent i = new Intent(this, GroupConversationActivity.class);
        i.putExtra("groupConversationUri", groupConversationUri);
        i.putExtra("groupUri", groupUri);
        startActivity(i);
      } else {
        Logger.debug("type=" + type + " opening group chat list for groupUri=" + groupUri + " contact provider uri="
            + uri);
        GroupUtils.openDefaultConversation(this, groupUri);
      }
      finish();
    } else if (needChat || needVideo || needCall) {

      Logger.debug("type=" + type + " opening chat with contact provider uri=" + uri);

      // A null user URI returns false. handleUri then returns false, and the default screen opens.
      String userUri = ContactsSyncHelper.getUserUriFromContactUri(this, uri);
      if (userUri != null) {
        if (needCall) {
          Logger.debug("type=" + type + " opening voice chat with bbmUri=" + userUri);
          ChatLauncher.openChatWithOptions(this, userUri,
              null,
              null,
              null,
              null,
              null,
              null,
              0,
              ChatLauncher.CallMode.VOICE
          );
        } else if (needVideo) {
          Logger.debug("type=" + type + " opening video chat with bbmUri=" + userUri);
          ChatLauncher.openChatWithOptions(this, userUri,
              null,
              null,
              null,
              null,
              null,
              null,
              0,
              ChatLauncher.CallMode.VIDEO
          );
        } else {
          Logger.debug("type=" + type + " opening chat with bbmUri=" + userUri);
          ChatLauncher.openChat(OpenInBbmActivity.this, userUri);
        }
        finish();
      } else {
        isHandled = false;
        Logger.debug("didn't find BBM user for type=" + type + " contact provider uri=" + uri);
      }
    } else {
      // No action was recognised, so handleUri goes on to its remaining checks.
      isHandled = false;
    }

    return isHandled;
  }

  /**
   * The InviteHelper callback closes this activity.
   */
  private void startInvite(String hexPin, String passphrase) {
    InviteHelper.openProfileOrInvite(this, hexPin, passphrase, new ActivityFinishCallback(this));
  }

  /**
   * Holds the activity only weakly, so a pending invite callback does not keep the activity
   * reachable. If the activity has been collected, execute does nothing.
   */
  static final class ActivityFinishCallback implements InviteHelper.Callback {
    WeakReference<OpenInBbmActivity> activityRef;

    public ActivityFinishCallback(OpenInBbmActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void execute() {
      OpenInBbmActivity activity = activityRef.get();
      if (activity != null) {
        activity.finish();
      }
    }
  }

  /**
   * networkDown is true when Android reports no active network at all. Cancelling finishes the
   * activity, and touching outside does not dismiss the dialog.
   */
  private void showNetworkErrorDialog(Context context, boolean networkDown) {
    AlertDialog.Builder builder = PartnerAppUtils.createAccessDialog(context, networkDown);
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          finish();
        }
      });
    AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }


  /**
   * Shows the invalid-request message under the not-registered title. Cancelling finishes the
   * activity.
   */
  final void showInvalidRequestDialog() {
    PartnerAppUtils.showCancelableDialog(OpenInBbmActivity.this, OpenInBbmActivity.this.getString(R.string.partner_app_invalid_request_dialog), OpenInBbmActivity.this.getString(R.string.partner_app_not_registered_dialog_title), new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          finish();
        }
      });
  }


  /**
   * When free custom PINs are enabled, the "custom_pin" id opens the user's own profile on the
   * main screen. Otherwise the store link type picks the screen. With internalStoreLinking,
   * specific detail or list screens open; without it, StoreHomeActivity opens with the ids as
   * extras.
   */
  private void openStoreLink(String storeLinkType, String storeId) {

    Intent storeIntent = null;
    if (UiUtils.isFreeCustomPinEnabled() && "custom_pin".equals(storeId)){
      Intent intent = new Intent(this, MainActivity.class);
      intent.setAction("com.norvanor.ui.activities.action.VIEW_ME");
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
    } else {
      if ("stickers".equalsIgnoreCase(storeLinkType)) {
        if (internalStoreLinking) {
          if (!TextUtils.isEmpty(storeId)) {
            storeIntent = new Intent(this, com.norvanor.stickers.detail.StickerDetailsActivityNew.class);
            storeIntent.putExtra("pack_id", storeId);
            storeIntent.putExtra("view_source", EventTracker.StickerSource.Link);
          } else {
            storeIntent = StickerPackListActivity.Companion.createIntent(this, OpenInBbmActivity.class.getSimpleName());
            new Intent(this, StoreContentActivity.class);
          }

        } else {
          storeIntent = new Intent(this, StoreHomeActivity.class);
          // The invoke source is passed as the enum's ordinal int, not as the enum itself.
          storeIntent.putExtra("storeInvokeSource", EventTracker.StoreViewSource.IntentFilter.ordinal());
          if (!TextUtils.isEmpty(storeId)) {
            storeIntent.putExtra("pack_id", storeId);
            storeIntent.putExtra("view_source", EventTracker.StickerSource.Link);
          } else {
            storeIntent.putExtra("pack_id", "");
          }
        }
      } else if ("item".equalsIgnoreCase(storeLinkType)) {
        if (internalStoreLinking) {
          if (!TextUtils.isEmpty(storeId)) {
            storeIntent = new Intent(this, AppDetailsActivity.class);
            storeIntent.putExtra("type", AppDetailsActivity.ItemKind.SUBSCRIPTION);
            storeIntent.putExtra("app_id", storeId);
            storeIntent.putExtra("view_source", EventTracker.StoreSource.Link);
          }

        } else {
          storeIntent = new Intent(this, StoreHomeActivity.class);
          storeIntent.putExtra("storeInvokeSource", EventTracker.StoreViewSource.IntentFilter.ordinal());
          if (!TextUtils.isEmpty(storeId)) {
            storeIntent.putExtra("app_id", storeId);
            storeIntent.putExtra("view_source", EventTracker.StoreSource.Link);
          }
        }

      } else if ("list".equalsIgnoreCase(storeLinkType)) {
        if (internalStoreLinking) {
          if (!TextUtils.isEmpty(storeId)) {

            storeIntent = new Intent(this, StoreContentActivity.class);
            storeIntent.putExtra("type", AppLinksFragment.ContentType.APP);
            storeIntent.putExtra("collectionId", storeId);
          }
        } else {
          storeIntent = new Intent(this, StoreHomeActivity.class);
          storeIntent.putExtra("storeInvokeSource", EventTracker.StoreViewSource.IntentFilter.ordinal());
          if (!TextUtils.isEmpty(storeId)){
            storeIntent.putExtra("collection_id", storeId);
          }
        }

      } else if ("subscriptions".equalsIgnoreCase(storeLinkType)) {
        if (internalStoreLinking) {
          if (!TextUtils.isEmpty(storeId)) {
            storeIntent = new Intent(this, AppDetailsActivity.class);
            storeIntent.putExtra("app_id", storeId);
            storeIntent.putExtra("type", AppDetailsActivity.ItemKind.SUBSCRIPTION);
            storeIntent.putExtra("appUpdateAfterPurchase", false);
          } else {
            storeIntent = new Intent(this, StoreContentActivity.class);
            storeIntent.putExtra("type", AppLinksFragment.ContentType.SUBSCRIPTION);
          }
        } else {
          storeIntent = new Intent(this, StoreHomeActivity.class);
          storeIntent.putExtra("storeInvokeSource", EventTracker.StoreViewSource.IntentFilter.ordinal());
          storeIntent.putExtra("SUB", AppLinksFragment.ContentType.SUBSCRIPTION);
          if (!TextUtils.isEmpty(storeId)) {
            storeIntent.putExtra("bbm_subscriptions", storeId);
            storeIntent.putExtra("view_source", EventTracker.StoreSource.Link);
          }
        }
      } else {
        storeIntent = new Intent(this, StoreHomeActivity.class);
        storeIntent.putExtra("storeInvokeSource", EventTracker.StoreViewSource.IntentFilter.ordinal());
      }


      // Any branch that leaves the intent null, such as an internal item or list link without an
      // id, falls back to the store home screen.
      if (storeIntent == null) {
        storeIntent = new Intent(this, StoreHomeActivity.class);
        storeIntent.putExtra("storeInvokeSource", EventTracker.StoreViewSource.IntentFilter.ordinal());
      }
      // CLEAR_TOP is set on every store intent, including the fallback.
      storeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(storeIntent);
      finish();
    }

  }

  /**
   * Handles two reply types. A groupInvitation listAdd detaches the listener and opens the invite
   * screen for each element in the Unspecified state that has an invitation id. An AlreadyAMember
   * scan response detaches it and opens the main screen on the groups section. Other messages
   * leave it attached until onDestroy.
   */
  private final class GroupInviteListener implements ConsumerListener {
    @Override
    public void onMessage(ServiceLayerMessage message) {
      if (message.type.equals("listAdd")) {
        JSONObject payload = message.payload;

        String type = payload.optString("type");
        if (type.equals("groupInvitation")) {
          Logger.warn("Handle groupInvitation", OpenInBbmActivity.class);

          Alaskaki.getAppModel();
          // Removed before the elements are read, so later listAdd messages are not handled again.
          Alaskaki.getUiModels().globalCache.connection.removeConsumer(this);

          JSONArray list = payload.optJSONArray("elements");
          for (int i = 0; i < list.length(); i++) {
            JSONObject elem = list.optJSONObject(i);

            Conversation invite = new Conversation();
            invite.fromJson(elem);

            if (invite.state == Conversation.ConversationState.Unspecified && invite.invitationId != null) {
              Intent openGroupInvite = new Intent(OpenInBbmActivity.this, ReceivedPendingGroupInviteActivity.class);
              openGroupInvite.putExtra("invite_id", invite.invitationId);
              OpenInBbmActivity.this.startActivity(openGroupInvite);
              OpenInBbmActivity.this.finish();
            }
          }
        }
      } else if (message.type.equals("groupQRCodeScannedResponse")) {
        JSONObject json = message.payload;
        String status = json.optString("status");
        if ("AlreadyAMember".equalsIgnoreCase(status)) {
          Alaskaki.getAppModel();
          Alaskaki.getUiModels().globalCache.connection.removeConsumer(this);

          Intent open = new Intent(OpenInBbmActivity.this, MainActivity.class);
          open.putExtra("active_section", R.id.slide_menu_item_main_groups);
          // The SECTION_CHANGED action together with the "active_section" extra selects the groups
          // section on the main screen. CLEAR_TOP is set as well.
          open.setAction("com.norvanor.ui.activities.action.SECTION_CHANGED");
          open.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          OpenInBbmActivity.this.startActivity(open);
          OpenInBbmActivity.this.finish();
        }
      }
    }

    @Override
    public void onClosed() {
    }
  }
}
