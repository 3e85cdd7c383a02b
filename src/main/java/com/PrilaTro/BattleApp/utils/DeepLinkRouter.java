package com.PrilaTro.BattleApp.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAFeedsActivity;
import com.PrilaTro.BattleApp.acitivity.BAProfileActivity;
import com.thefinestartist.finestwebview.FinestWebView;

import java.lang.ref.WeakReference;

public class DeepLinkRouter {

    /**
     * A null or empty URL does nothing; otherwise surrounding whitespace is trimmed so that the
     * prefix checks below see the link's first real character.
     */
    public static void handleBattleAppUrl(WeakReference<Activity> reference, String url, String titleForWebView) {
        if (TextUtils.isEmpty(url)) return;
        url = url.trim();

        // The position of each prefix in this array becomes the switch tag below. Any new prefix
        // added here also needs a matching case label.
        String[] domains = {
                "http://www.videoduel.example/user/",
                "http://www.videoduel.example/u/",
                "http://www.videoduel.example/add/",
        };

        // Stays -1 when no prefix matches, which sends the URL to the default branch.
        int tag = -1;
        for (int i = 0; i < domains.length; i++) {
            if (url.startsWith(domains[i])) {
                tag = i;
                break;
            }
        }

        switch (tag) {
            case 0:
            case 1:
            case 2:
                String userNamePart = url.substring(domains[tag].length(), url.length());

                Intent intent = new Intent(reference.get(), BAProfileActivity.class);
                intent.putExtra("BA_INTENT_USERNAME", userNamePart);
                // NEW_TASK is set so the start behaves the same when the activity belongs to
                // another task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                reference.get().startActivity(intent);
                reference.get().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
                break;

            default: {
                if (url.startsWith("http://www.videoduel.example/v") ||
                 url.startsWith("www.videoduel.example/v") || url.startsWith("videoduel.example/v")) {
                    if (url.startsWith("www.videoduel.example/v")) {
                        url = "http://" + url;
                    } else if (url.startsWith("videoduel.example/v")) {
                        url = "http://" + "www." + url;
                    }
                    Uri uri = Uri.parse(url);

                    Intent feedIntent = new Intent(reference.get(), BAFeedsActivity.class);
                    feedIntent.setData(uri);
                    feedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    reference.get().startActivity(feedIntent);
                    reference.get().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
                } else {
                    String urlForWebView = url.toUpperCase().startsWith("HTTP") || url.toUpperCase().startsWith("HTTPS") ? url :
                            "http://" + url;

                    // titleForWebView is used as the default title, and the URL bar is hidden.
                    new FinestWebView.Builder(reference.get())
                            .theme(R.style.RedTheme)
                            .titleDefault(titleForWebView)
                            .titleFont("OpenSans-Semibold.ttf")
                            .menuTextFont("OpenSans-Semibold.ttf")
                            .urlFont("OpenSans-Regular.ttf")
                            .showUrl(false)
                            .statusBarColorRes(R.color.colorPrimary)
                            .toolbarColorRes(R.color.colorPrimary)
                            .titleColorRes(R.color.finestWhite)
                            .progressBarHeightRes(R.dimen.heightProgressbarWebView)
                            .urlColorRes(R.color.colorPrimaryDark)
                            .iconDefaultColorRes(R.color.finestWhite)
                            .progressBarColorRes(R.color.colorGreen)
                            .stringResCopiedToClipboard(R.string.copied_to_clipboard)
                            .showSwipeRefreshLayout(true)
                            .swipeRefreshColorRes(R.color.colorPrimary)
                            .menuSelector(R.drawable.selector_light_theme)
                            .menuTextGravity(Gravity.LEFT)
                            .dividerHeight(0)
                            .gradientDivider(false)
                            .setCustomAnimations(R.anim.slide_up, R.anim.hold, R.anim.hold, R.anim.slide_down)
                            .show(urlForWebView);
                }
            }

        }
    }
}
