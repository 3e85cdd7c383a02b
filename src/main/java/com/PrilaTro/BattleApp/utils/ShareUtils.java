package com.PrilaTro.BattleApp.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.PrilaTro.BattleApp.R;

import java.io.File;

/**
 * Hands text, images and videos to other apps through the system share sheet. The WeChat
 * request helpers are in ShareUtils2.
 */
public class ShareUtils {

    /**
     * Invites friends with a link to the current user's profile, e.g. "Battle me on Battle App!
     * http://www.videoduel.example/u/mc_joe".
     */
    public static void share(Context context) {
        String link = String.format(context.getString(R.string.url_profile_link), CurrentUserUtils.getUsername(context));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "Battle me on Battle App! " + link);
        startChooser(context, intent);
    }

    public static void shareInviteFriends(Context context) {
        share(context);
    }

    public static void shareBattleApp(Context context) {
        share(context);
    }

    public static void shareImage(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startChooser(context, intent);
    }

    public static void shareFile(Context context, File file) {
        shareImage(context, file);
    }

    /**
     * Sends the video at path to Instagram with the battle's share text, e.g. "Check out this
     * battle: @a vs. @b on Battle App!"; opponent may be null. Without Instagram the share sheet
     * opens instead.
     */
    public static void shareToInstagram(Context context, String path, String username, String opponent) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.putExtra(Intent.EXTRA_TEXT, BattleFormatUtils.buildShareMessage(context, username, opponent, null, false));
        if (PackageChecker.isInstagramInstalled(context)) {
            intent.setPackage(context.getString(R.string.package_instagram));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            startChooser(context, intent);
        }
    }

    public static void shareVideoToInstagram(Context context, String path, String username, String opponent) {
        shareToInstagram(context, path, username, opponent);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    public static void copyText(Context context, String text) {
        copyToClipboard(context, text);
    }

    private static void startChooser(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.msg_pick_to_share));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
