/*
 * Collects the form for a new channel and sends one create request built from it. onCreate injects
 * the dependencies, binds the views and the delegate, points the toolbar's positive button at
 * createChannel and its negative button at finish, and then disables create until the form is
 * ready. The avatar goes through a picker, then onActivityResult, then scaleAvatar, then
 * NewChannelAvatarScaleTask, which writes avatarPath and scaledAvatar back into this activity. The
 * category goes through NewChannelCategoryActivity and back through onActivityResult.
 * createChannel reads those fields along with the views.
 */
package com.norvanor.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.e.categories.ChannelCategoryBinder;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.util.image.ImageUtil;

import io.reactivex.Observable;

/**
 * The form that creates a channel, opened from the Me tab's "create channel" row: its avatar,
 * name, description, contact details, category and switches. The views and click handlers are
 * bound by NewChannelActivity_ViewBinding and the toolbar and category row by
 * NewChannelActivity$CreateChannelViewDelegateImpl_ViewBinding.
 */
public class NewChannelActivity extends BaliChildActivity {
    /**
     * onActivityResult uses these two codes to tell the avatar picker's result from the category
     * screen's, so they must stay distinct.
     */
    static final int REQUEST_PICK_AVATAR = 10;
    static final int REQUEST_CATEGORY = 11;

    // Filled in by getActivityComponent().inject(this).
    SafeValidator messageStore;
    ChannelCategoryBinder categoryBinder;
    BbmdsModel bbmdsModel;

    ObservingImageView mChannelIconRegularButton;
    ImageButton mChannelIconCropButton;
    EditText mChannelName;
    EditText mChannelDescription;
    ImageButton mDropDownButton;
    TextView mPhoneNumber;
    EditText mPhoneNumberBox;
    TextView mEmailAddress;
    EditText mEmailAddressBox;
    TextView mWebsite;
    EditText mWebsiteBox;
    Spinner mCountryDropDownList;
    SwitchCompat mPrivateChannelSwitch;
    SwitchCompat mAllowChatWithYouSwitch;
    SwitchCompat mChannelAllowCommentSwitch;
    SwitchCompat mChannelSearchSwitch;
    ProgressBar pBar;

    /** Set by NewChannelAvatarScaleTask once the picked picture is scaled. */
    boolean scaledAvatar;
    /**
     * The scaled file path that NewChannelAvatarScaleTask writes; createChannel sends it as the
     * avatar, null if no picture has been scaled.
     */
    String avatarPath;
    /** The category and subcategory NewChannelCategoryActivity returned; -1 until one is picked. */
    int category = -1;
    int subcategory;
    CreateChannelViewDelegateImpl viewDelegate;
    /**
     * The picture's path as picked, before scaling; cropAvatar scales again from it, so a re-crop
     * starts from the original.
     */
    private String pickedAvatarPath;

    /** Called by NewChannelAvatarScaleTask once the avatar is stored. */
    static void rememberPickedAvatarPath(final NewChannelActivity activity) {
        // Fills the field only when it is empty, so a path already set in onActivityResult is kept
        // and cropAvatar does not start from the scaled output.
        if (TextUtils.isEmpty(activity.pickedAvatarPath)) {
            activity.pickedAvatarPath = activity.avatarPath;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_channel);
        // Injection must run before anything touches messageStore, categoryBinder or bbmdsModel.
        getActivityComponent().inject(this);
        ButterKnife.bind(this);
        viewDelegate = new CreateChannelViewDelegateImpl(this);
        // The delegate is bound separately against the decor view, so its buttonToolbar and
        // categorySelection are null until this line; the listeners below depend on it.
        ButterKnife.bind(viewDelegate, getWindow().getDecorView());
        viewDelegate.buttonToolbar.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                createChannel();
            }
        });
        viewDelegate.buttonToolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });
        // At start the name is empty and category is -1, so this leaves the create button
        // disabled.
        viewDelegate.updateState();
    }

    void selectChannelAvatar() {
        // Any app that offers images can answer; its result arrives in onActivityResult under
        // REQUEST_PICK_AVATAR.
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_AVATAR);
    }

    /** Scales the picked picture again, from the original. */
    void cropAvatar() {
        if (!TextUtils.isEmpty(pickedAvatarPath)) {
            scaleAvatar(pickedAvatarPath);
        }
    }

    /**
     * updateState reads only the name and the category, so this re-checks the button against
     * whatever the name field now holds.
     */
    void channelNameFocusChange(final View view, final boolean hasFocus) {
        viewDelegate.updateState();
    }

    void channelDescriptionTextChanged(final CharSequence text, final int start, final int before) {
        viewDelegate.updateState();
    }

    /** Shows or hides the contact details under the description. */
    void onDropdownButtonClick() {
        // The phone box decides the toggle: if it is visible all six views go GONE, otherwise all
        // six become VISIBLE, so they always share one state.
        final int visibility = mPhoneNumberBox.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        mPhoneNumber.setVisibility(visibility);
        mPhoneNumberBox.setVisibility(visibility);
        mEmailAddress.setVisibility(visibility);
        mEmailAddressBox.setVisibility(visibility);
        mWebsite.setVisibility(visibility);
        mWebsiteBox.setVisibility(visibility);
    }

    /**
     * Gaining focus opens the spinner by simulating a click; losing focus does nothing.
     */
    void openCountryDropdownList(final View view, final boolean hasFocus) {
        if (hasFocus) {
            mCountryDropDownList.performClick();
        }
    }

    /** Turning the channel private asks first; a declined confirmation turns the switch back off. */
    void privateChannelCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (isChecked) {
            // An inner class can only capture final locals, so a one-element array lets the onNext
            // consumer record the confirmation for the completion action to read.
            final boolean[] confirmed = {false};
            // Only the make-private button emits an item, and every dialog path then completes, so
            // confirmed[0] tells a confirm from a decline; unchecking the switch never asks.
            Observable.create(new PrivateChannelConfirmOnSubscribe(viewDelegate)).subscribe(
                    new io.reactivex.functions.Consumer<Object>() {
                        @Override
                        public void accept(final Object confirmation) {
                            confirmed[0] = true;
                        }
                    },
                    new io.reactivex.functions.Consumer<Throwable>() {
                        // After an error RxJava does not run the completion action, so the switch
                        // keeps its state.
                        @Override
                        public void accept(final Throwable throwable) {
                        }
                    },
                    new io.reactivex.functions.Action() {
                        @Override
                        public void run() {
                            if (!confirmed[0]) {
                                mPrivateChannelSwitch.setChecked(false);
                            }
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a content Uri, leaves the current avatar
        // untouched.
        if (requestCode == REQUEST_PICK_AVATAR && resultCode == RESULT_OK && data != null && data.getData() != null) {
            final Uri uri = data.getData();
            final String path = ImageUtil.getFilePathFromUri(this, uri);
            // The path is stored before scaling starts and replaces any earlier pick.
            pickedAvatarPath = path;
            scaleAvatar(path);
        } else if (requestCode == REQUEST_CATEGORY && data != null) {
            category = data.getIntExtra("category", -1);
            subcategory = data.getIntExtra("subcategory", 0);
            viewDelegate.categorySelection.setText(String.valueOf(category));
            viewDelegate.updateState();
        }
    }

    private void scaleAvatar(final String path) {
        // NewChannelAvatarScaleTask.display later hides the progress bar, shows the regular icon
        // again, and shows the crop button only if scaling succeeded.
        pBar.setVisibility(View.VISIBLE);
        mChannelIconRegularButton.setVisibility(View.GONE);
        mChannelIconCropButton.setVisibility(View.GONE);
        new NewChannelAvatarScaleTask(this, this, mChannelIconRegularButton, path).execute();
    }

    /** Sends the create request with what the form holds, then closes the form. */
    void createChannel() {
        // The positional arguments are the category as text, allow chat, allow comments, trimmed
        // name, avatarPath, private, searchable, and false. The contact fields go out trimmed even
        // when they are empty or hidden.
        bbmdsModel.sendRequest(BbmdsModel.DefaultModel
                .channelCreate(String.valueOf(category), mAllowChatWithYouSwitch.isChecked(), mChannelAllowCommentSwitch.isChecked(),
                        mChannelName.getText().toString().trim(), avatarPath, mPrivateChannelSwitch.isChecked(),
                        mChannelSearchSwitch.isChecked(), false)
                .description(mChannelDescription.getText().toString().trim())
                .phoneNumber(mPhoneNumberBox.getText().toString().trim())
                .contactEmailAddress(mEmailAddressBox.getText().toString().trim())
                .webAddress(mWebsiteBox.getText().toString().trim()));
        // The form closes right after sending and waits for no reply.
        finish();
    }

    /**
     * The toolbar and the category row of the form; the create button is on once the channel has
     * a name and a category.
     */
    static final class CreateChannelViewDelegateImpl {
        final NewChannelActivity activity;
        ButtonToolbar buttonToolbar;
        TextView categorySelection;

        CreateChannelViewDelegateImpl(final NewChannelActivity activity) {
            this.activity = activity;
        }

        void selectChannelCategory() {
            // It is started from the activity, so the result comes back to the activity's
            // onActivityResult under REQUEST_CATEGORY, not here.
            activity.startActivityForResult(new Intent(activity, NewChannelCategoryActivity.class), REQUEST_CATEGORY);
        }

        void updateState() {
            // Example: a name of "  " trims to empty and disables create; "News" with category 0
            // enables it; any name with category -1 leaves it disabled.
            buttonToolbar.setPositiveButtonEnabled(!TextUtils.isEmpty(activity.mChannelName.getText().toString().trim()) && activity.category >= 0);
        }
    }
}
