// Stand-in for the Facebook SDK 4's ShareDialog (a share service): the link goes out as Facebook's web share intent
// (ACTION_VIEW on https://www.facebook.com/sharer/sharer.php?u=<link>); nothing comes back.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareContent;

public final class ShareDialog {

    private ShareDialog() {
    }

    public static void show(Activity activity, ShareContent shareContent) {
        Uri link = shareContent.getContentUrl();
        Uri share = Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(link == null ? "" : link.toString()));
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, share));
        } catch (ActivityNotFoundException e) {
            // no browser: like the SDK without a way to show the dialog, nothing is shared
        }
    }
}
