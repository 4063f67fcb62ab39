/*
 * Builds and shares a PIN card image for the account held by the helper. sharePin wraps the work
 * in a Condition handed to ConditionalMonitor.startWatching. Its test() reads the local pin and,
 * when asked, the personal message, then renders and stores the card the same way
 * PinShareCondition does, except that the QR code encodes the pin. launchShareChooser and
 * generateQrBitmap are package-level statics that PinShareCondition also calls.
 */
package com.norvanor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.log.Logger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public final class PinShareHelper {

  /**
   * context is package-visible because PinShareCondition reads it for inflation, media store
   * access and scanning; account supplies the local pin and personal message.
   */
  BbmdsModel account;
  Context context;

  public PinShareHelper(Context context, BbmdsModel account) {
    this.account = account;
    this.context = context;
  }

  public final void sharePin(final Activity activity, final boolean includeMessage) {
    final Condition condition = new Condition() {
      @Override
      public final boolean test() throws ObservableException {
        final String pin = account.getLocalPin();
        final String personalMessage;
        // With includeMessage set, a null or blank message makes test() return false before any
        // view is built; without it no message is used, so the label and share text come from the
        // pin.
        if (includeMessage) {
          personalMessage = account.getPersonalMessage();
          if (personalMessage == null || StringUtils.isBlank(personalMessage)) {
            return false;
          }
        } else {
          personalMessage = "";
        }

        // Inflate the view and fill in the data
        final View shareView = LayoutInflater.from(context).inflate(
            R.layout.view_pin_share,
            null);

        if (!TextUtils.isEmpty(personalMessage)) {
          TextView tv = (TextView) shareView.findViewById(R.id.view_pin_share_barcode_pin);
          tv.setText(Alaskaki.getInstance().getResources()
              .getString(R.string.profile_pin_barcode_label, personalMessage.toUpperCase(
                  Locale.US)));
        } else if (!TextUtils.isEmpty(pin)) {
          TextView tv = (TextView) shareView.findViewById(R.id.view_pin_share_barcode_pin);
          tv.setText(Alaskaki.getInstance().getResources()
              .getString(R.string.profile_pin_barcode_label, pin.toUpperCase(Locale.US)));
        } else {
          shareView.findViewById(R.id.view_pin_share_barcode_pin).setVisibility(View.GONE);
        }


        ImageView qrImage = (ImageView) shareView.findViewById(R.id.view_pin_share_barcode_qr);
        // Unlike PinShareCondition, which encodes its qrData, this card's QR code is generated
        // from the pin itself.
        Bitmap bitmap = generateQrBitmap(pin);
        qrImage.setImageBitmap(bitmap);

        // Render the generated view at a fixed size
        shareView.measure(
            View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        shareView.layout(
            0,
            0,
            shareView.getMeasuredWidth(),
            shareView.getMeasuredHeight());
        final Bitmap shareBitmap = Bitmap.createBitmap(
            shareView.getMeasuredWidth(),
            shareView.getMeasuredHeight(),
            Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(shareBitmap);
        shareView.draw(canvas);

        // Insert the image into the media store
        String urlString = MediaStore.Images.Media
            .insertImage(context.getContentResolver(), shareBitmap, "share_my_pin", null);

        // A null URL from the media store selects the cache-file path, where the chooser is
        // launched only from the scan callback, once the scanner has assigned a URI.
        if (urlString == null) {
          // If this failed, try to save the file using our local file writing method
          File file = null;
          try {
            file = new File(context.getExternalCacheDir(), pin + ".jpg");
            if (file.exists()) {
              file.delete();
            }
            file.createNewFile();
            FileOutputStream ostream = new FileOutputStream(file);
            shareBitmap.compress(Bitmap.CompressFormat.JPEG, 90, ostream);
            ostream.close();
            MediaScannerConnection.scanFile(context,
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
        // The bitmap is recycled after either branch, and test() returns true once rendering has
        // been attempted, whether or not the image was stored.
        shareBitmap.recycle();
        return true;
      }
    };
    ConditionalMonitor.startWatching(condition);
  }

  /**
   * Sends the image URI with ACTION_SEND as image/jpeg through a chooser. Share text is added only
   * when pin is non-empty. share_my_pin_text gets the message and the pin, or the pin twice when
   * there is no message, so the format always receives two arguments.
   */
  static void launchShareChooser(Activity activity, String pin, String personalMessage, Uri uri) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
    if (!TextUtils.isEmpty(pin)) {
      if (!TextUtils.isEmpty(personalMessage)) {
        shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(
            R.string.share_my_pin_text,
            personalMessage.toUpperCase(Locale.US),
            pin.toUpperCase(Locale.US)));
      } else {
        shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(
            R.string.share_my_pin_text,
            pin.toUpperCase(Locale.US),
            pin.toUpperCase(Locale.US)));
      }
    }
    shareIntent.setType("image/jpeg");
    activity.startActivity(Intent.createChooser(shareIntent, activity
        .getString(R.string.share_my_pin_chooser_title)));
  }

  /**
   * Encodes shortPin twice around four random parts as a QR code and returns it as a
   * black-and-white bitmap, or null if ZXing throws WriterException.
   */
  static Bitmap generateQrBitmap(String shortPin) {
    // Random characters placed between two copies of the pin
    String rand = "";
    for (int x = 0; x < 4; x++) {
      // Math.random() is in [0, 1), so value spans 16 to 255; for example 0.5 gives 0.5*240+16 =
      // 136.
      int value = (int) ((Math.random() * 240) + 16);
      String digits;
      if (value == 0) {
        digits = "";
      } else {
        digits = "";
        for (; value > 0; value /= 16) {
          digits = "".charAt(value % 16) + digits;
        }
      }
      rand += digits;
    }

    String qrRegex = "" + shortPin + rand + shortPin;


    Bitmap bitmap = null;
    try {
      // Create a square barcode suitable for resizing
      final int qrSize = 415;
      com.google.zxing.qrcode.QRCodeWriter writer = new com.google.zxing.qrcode.QRCodeWriter();
      com.google.zxing.common.BitMatrix matrix = writer.encode(qrRegex, BarcodeFormat.QR_CODE, qrSize, qrSize);

      int w = matrix.getWidth();
      int h = matrix.getHeight();
      int[] pixels = new int[w * h];
      for (int y = 0; y < h; y++) {
        // Row-major layout: pixel (x, y) lands at y*w + x, so with w = 415 the point (3, 2) is
        // index 833. Set modules become opaque black, all others opaque white.
        int offset = y * w;
        for (int x = 0; x < w; x++) {
          pixels[offset + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        }
      }

      // RGB_565 drops alpha, which the all-opaque pixel values do not need, and uses 2 bytes per
      // pixel.
      bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
      bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    } catch (WriterException e) {
      Logger.error(e);
    }
    return bitmap;
  }


}
