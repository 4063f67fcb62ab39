/*
 * Suggests setting a profile picture, with buttons that hand off either to the activity's camera
 * capture or to the gallery. The message text gets an inline menu icon in place of
 * avatarPlaceholder when possible; otherwise a plain default message is shown. Any dismissal marks
 * the suggestion as shown in the setup config.
 */
package com.norvanor.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.ui.activities.MainActivity;
import com.norvanor.util.UiUtils;

public final class FirstTimeSetAvatarDialog extends Dialog {
    private final MainActivity activity;
    // Placeholder in the message text that is replaced by the menu icon
    private static String avatarPlaceholder = "7f020221";

    public FirstTimeSetAvatarDialog(final MainActivity activity) {
        super(activity, android.R.style.Theme_Holo_Light_Dialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_first_time_set_avatar);
        setTitle(R.string.personalize_profile_dialog_title);

        final TextView setAvatarInfo = (TextView) findViewById(R.id.set_avatar_info);
        // The string and the drawable come from the application's resources rather than from this
        // dialog's context.
        SpannableString spanText = new SpannableString(Alaskaki.getInstance().getResources().getString(R.string.personalize_profile_dialog_message));
        Drawable icon = Alaskaki.getInstance().getResources().getDrawable(R.drawable.ic_menu_blue_bg);

        int iconIndex = spanText.toString().indexOf(avatarPlaceholder);
        int endOfIconIndex = iconIndex + avatarPlaceholder.length();
        // The icon is used only when the placeholder sits strictly inside the text. A missing
        // placeholder gives -1, and one at index 0 or one that ends the string also fails; in
        // those cases the default message is shown. For example, if the placeholder is found at
        // index 12, the span covers index 12 up to 12 plus the placeholder's length.
        if(iconIndex > 0 && endOfIconIndex < spanText.length() && icon != null){
            // An ImageSpan draws within the drawable's bounds, which stay empty until set, so they
            // are set to the drawable's intrinsic size.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            spanText.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), iconIndex, endOfIconIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            setAvatarInfo.setText(spanText);
        }
        else{
            setAvatarInfo.setText(Alaskaki.getInstance().getResources().getString(R.string.personalize_profile_dialog_message_default));
        }

        final Button cameraButton = (Button) findViewById(R.id.button_camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.prepareCameraCapture(21);
            }
        });

        final Button galleryButton = (Button) findViewById(R.id.button_gallery);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.launchGallery(activity, 20, 25);
            }
        });

        // Runs on any dismissal, whether or not a picture was chosen.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Alaskaki.getSetupConfig().markSuggestedFirstTimeSetAvatar();
            }
        });
    }
}
