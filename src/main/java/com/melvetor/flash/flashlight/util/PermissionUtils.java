/*
 * Checks and requests the runtime CAMERA permission. When the system asks for a rationale, the two
 * request methods differ: one waits for the user to confirm in a dialog, the other only shows a
 * toast. Results arrive in the activity's onRequestPermissionsResult with request code 0.
 */
package com.melvetor.flash.flashlight.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.melvetor.flash.flashlight.R;

/**
 * Camera permission helpers
 */
@TargetApi(Build.VERSION_CODES.M)
public final class PermissionUtils {
  /**
   * Single-element array passed to every request call.
   */
  private static final String[] PERMISSION_CAMERA = {Manifest.permission.CAMERA};

  private PermissionUtils() {
    throw new AssertionError();
  }

  public static boolean hasCameraPermissions(@NonNull Context context) {
    // Any result other than PERMISSION_GRANTED, such as denied, gives false.
    return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
  }

  public static void requestCameraPermission(@NonNull final Activity activity) {
    if (activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle(R.string.permissions);
      // Not cancellable, so the user must press OK, and only that button sends the request.
      builder.setCancelable(false);
      builder.setMessage(R.string.permission_rationale_camera);
      builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          activity.requestPermissions(PERMISSION_CAMERA, 0);
        }
      });
      builder.show();
      // Returns so the request is not also sent at once, before the user has read the dialog.
      return;
    }
    activity.requestPermissions(PERMISSION_CAMERA, 0);
  }

  public static void requestCameraPermissions(@NonNull Activity activity) {
    // With a rationale due, this only shows a long toast and sends no request; a later call must
    // ask again.
    if (activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
      Toast.makeText(activity, R.string.permission_rationale_camera, Toast.LENGTH_LONG).show();
    } else {
      activity.requestPermissions(PERMISSION_CAMERA, 0);
    }
  }

}
