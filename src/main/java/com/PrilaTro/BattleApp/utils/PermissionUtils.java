/*
 * Checks camera, microphone, contacts, storage and phone-state permissions. Below API 23 every
 * check returns true. It also builds a user-facing sentence that names the missing camera,
 * microphone or storage permissions, joined with commas and a final "and".
 */
package com.PrilaTro.BattleApp.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
  public static boolean hasCameraPermission(Context context) {
    return !isRuntimePermissionRequired()
        || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean hasRecordAudioPermission(Context context) {
    return !isRuntimePermissionRequired()
        || ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean hasContactsPermission(Context context) {
    return !isRuntimePermissionRequired()
        || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean hasStoragePermission(Context context) {
    return !isRuntimePermissionRequired()
        || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean hasPhoneStatePermission(Context context) {
    return !isRuntimePermissionRequired()
        || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * From Android M on, dangerous permissions are granted at runtime. Earlier versions grant them
   * at install, which is why every has* check short-circuits to true there.
   */
  public static boolean isRuntimePermissionRequired() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  /**
   * All three permissions must be granted. With only camera and storage granted, the result is
   * false.
   */
  public static boolean hasCameraMicAndStoragePermission(Context context) {
    return !isRuntimePermissionRequired()
        || (hasCameraPermission(context) && hasRecordAudioPermission(context) && hasStoragePermission(context));
  }

  /**
   * Counts the missing permissions first so it can choose singular or plural wording and know
   * which entry comes last. Trace with camera and storage missing: "Permissions for camera, " is
   * built, then the comma is cut and "and access to files and photos, " is appended. The result is
   * "Permissions for camera and access to files and photos are required in Battle App!".
   */
  public static String buildMissingPermissionsMessage(Context context) {
    StringBuilder sb = new StringBuilder();

    // Count how many missing permissions we have
    int permissionsMissingCount = 0;
    if (!hasCameraPermission(context)) permissionsMissingCount++;
    if (!hasRecordAudioPermission(context)) permissionsMissingCount++;
    if (!hasStoragePermission(context)) permissionsMissingCount++;

    // Build the missing permissions list
    sb.append(permissionsMissingCount > 1 ? "Permissions for " : "Permission for ");
    int permissionsAddedCount = 0;
    if (!hasCameraPermission(context)) {
      sb.append("camera, ");
      permissionsAddedCount++;
    }
    if (!hasRecordAudioPermission(context)) {
      permissionsAddedCount++;
      // Make sure there's an "and" in the permission list before the last permission
      if (permissionsAddedCount > 1 && permissionsAddedCount == permissionsMissingCount) {
        // Removes only the comma of the previous ", " and keeps its space, so "camera, " becomes
        // "camera " before "and" is appended.
        sb.replace(sb.length() - 2, sb.length() - 1, "");
        sb.append("and microphone, ");
      } else {
        sb.append("microphone, ");
      }
    }
    if (!hasStoragePermission(context)) {
      permissionsAddedCount++;
      // Make sure there's an "and" in the permission list before the last permission
      if (permissionsAddedCount > 1 && permissionsAddedCount == permissionsMissingCount) {
        sb.replace(sb.length() - 2, sb.length() - 1, "");
        sb.append("and access to files and photos, ");
      } else {
        sb.append("access to files and photos, ");
      }
    }
    // The builder is filled even when nothing is missing, but an empty string is returned in that
    // case.
    if (permissionsMissingCount == 0) return "";

    // Drops the trailing ", " of the last entry. One missing permission gives, for example,
    // "Permission for microphone is required in Battle App! ", and that singular form ends with a
    // space.
    return sb.substring(0, sb.length() - 2) + (permissionsMissingCount > 1 ? " are required in Battle App!" : " is required in Battle App! ");
  }

  /**
   * Same algorithm as buildMissingPermissionsMessage, with the microphone left out. With only
   * storage missing, the result is "Permission for access to files and photos is required in
   * Battle App! ".
   */
  public static String buildMissingPermissionsMessageNoMic(Context context) {
    StringBuilder sb = new StringBuilder();

    // Count how many missing permissions we have
    int permissionsMissingCount = 0;
    if (!hasCameraPermission(context)) permissionsMissingCount++;
    if (!hasStoragePermission(context)) permissionsMissingCount++;

    // Build the missing permissions list
    sb.append(permissionsMissingCount > 1 ? "Permissions for " : "Permission for ");
    int permissionsAddedCount = 0;
    if (!hasCameraPermission(context)) {
      sb.append("camera, ");
      permissionsAddedCount++;
    }
    if (!hasStoragePermission(context)) {
      permissionsAddedCount++;
      // Make sure there's an "and" in the permission list before the last permission
      if (permissionsAddedCount > 1 && permissionsAddedCount == permissionsMissingCount) {
        sb.replace(sb.length() - 2, sb.length() - 1, "");
        sb.append("and access to files and photos, ");
      } else {
        sb.append("access to files and photos, ");
      }
    }
    if (permissionsMissingCount == 0) return "";

    return sb.substring(0, sb.length() - 2) + (permissionsMissingCount > 1 ? " are required in Battle App!" : " is required in Battle App! ");
  }

  public static boolean hasCameraAndStoragePermission(Context context) {
    return hasCameraPermission(context) && hasStoragePermission(context);
  }
}
