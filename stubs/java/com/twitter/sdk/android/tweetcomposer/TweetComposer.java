// Stand-in for Twitter Kit's TweetComposer (com.twitter.sdk.android:tweet-composer, not served): like the kit, show()
// sends ACTION_SEND to an installed Twitter app, or else opens the web intent https://twitter.com/intent/tweet.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

public class TweetComposer {

    public static class Builder {

        private final Context context;
        private String text;
        private Uri imageUri;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        /**
         * Null and repeat calls pass here and in image, unlike Twitter Kit, which throws for a
         * null text or image, or for one set twice.
         */
        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public void show() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
            intent.setType("text/plain");
            if (imageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setType("image/jpeg");
            }
            for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                    context.startActivity(intent.setClassName(info.activityInfo.packageName, info.activityInfo.name));
                    return;
                }
            }
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text == null ? "" : text) + "&url=")));
        }
    }
}
