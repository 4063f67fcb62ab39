/*
 * Renders a share card for a PIN into an image and hands it to the system share chooser. test()
 * inflates the share layout, labels it with the uppercased personal message or else the pin, and
 * draws a QR code from qrData via PinShareHelper.generateQrBitmap. It then draws the view into a
 * bitmap and inserts that into the media store. If the insert gives no URL, the image is written
 * as a JPEG in the external cache directory and scanned, and PinShareHelper.launchShareChooser
 * runs from the scan callback instead. helper supplies the Context used for inflation, storage and
 * scanning, while activity starts the chooser.
 */
package com.norvanor.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ObservableException;
import com.norvanor.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public final class PinShareCondition implements Condition {

  /**
   * All five fields are fixed at construction; pin also names the fallback JPEG and, with
   * personalMessage, fills the share text.
   */
  final String pin;
  final String personalMessage;
  final String qrData;

  final Activity activity;
  final PinShareHelper helper;

  public PinShareCondition(PinShareHelper helper, Activity activity,
                           String pin,
                           String personalMessage,
                           String qrData) {
    this.helper = helper;
    this.activity = activity;
    this.pin = pin;
    this.personalMessage = personalMessage;
    this.qrData = qrData;
  }

  @Override
  public final boolean test() throws ObservableException {
    // Inflate the view and fill in the data
    final View shareView = LayoutInflater.from(helper.context).inflate(
        R.layout.view_pin_share,
        null);

    // The personal message wins over the pin for the label; with both null or empty the label view
    // is hidden.
    if (!TextUtils.isEmpty(personalMessage)) {
      TextView tv = (TextView) shareView.findViewById(R.id.view_pin_share_barcode_pin);
      tv.setText(Alaskaki.getInstance().getResources()
          .getString(R.string.profile_pin_barcode_label, personalMessage.toUpperCase(Locale.US)));
    } else if (!TextUtils.isEmpty(pin)) {
      TextView tv = (TextView) shareView.findViewById(R.id.view_pin_share_barcode_pin);
      tv.setText(Alaskaki.getInstance().getResources()
          .getString(R.string.profile_pin_barcode_label, pin.toUpperCase(Locale.US)));
    } else {
      shareView.findViewById(R.id.view_pin_share_barcode_pin).setVisibility(View.GONE);
    }


    ImageView qrImage = (ImageView) shareView.findViewById(R.id.view_pin_share_barcode_qr);
    Bitmap bitmap = PinShareHelper.generateQrBitmap(qrData);
    qrImage.setImageBitmap(bitmap);

    // Render the generated view at a fixed size
    shareView.measure(
        View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
    // layout() must follow measure() and come before draw() so the children have positions;
    // EXACTLY 640 on both axes gives a 640x640 bitmap, 640*640*4 = 1,638,400 bytes at ARGB_8888.
    shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
    final Bitmap shareBitmap = Bitmap.createBitmap(
        shareView.getMeasuredWidth(),
        shareView.getMeasuredHeight(),
        Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(shareBitmap);
    shareView.draw(canvas);

    // Insert the image into the media store
    String urlString = MediaStore.Images.Media
        .insertImage(helper.context.getContentResolver(), shareBitmap, "share_my_pin", null);

    // insertImage returns null when the media store insert fails, which selects the file path
    // below.
    if (urlString == null) {
      // If this failed, try to save the file using our local file writing method
      File file = null;
      try {
        file = new File(helper.context.getExternalCacheDir(), pin + ".jpg");
        // Deleting an older file of the same name first lets createNewFile start from an empty
        // file for this bitmap.
        if (file.exists()) {
          file.delete();
        }
        file.createNewFile();
        FileOutputStream ostream = new FileOutputStream(file);
        shareBitmap.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
        ostream.close();
        MediaScannerConnection.scanFile(helper.context,
            new String[] {file.getPath()},
            null,
            new MediaScannerConnection.OnScanCompletedListener() {
              @Override
              public final void onScanCompleted(final String path, final Uri uri) {
                PinShareHelper.launchShareChooser(activity, pin, personalMessage, uri);
              }
            });
      } catch (Exception e) {
        Logger.error(e, "Bitmap file path:" + file.getPath().toString());
      }
    } else {
      PinShareHelper.launchShareChooser(activity, pin, personalMessage, Uri.parse(urlString));
    }
    // By now the pixels are already in the media store or compressed to the file, and the scan
    // callback needs only the URI; test() reports true whether or not sharing succeeded.
    shareBitmap.recycle();
    return true;
  }
}
