// Stand-in for FinestWebView 1.2.7 (com.thefinestartist:finestwebview, not served): the builder collects the look and opens the URL in FinestWebViewActivity.
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Intent;

public class FinestWebView {

    public static class Builder {
        private final Activity activity;
        private final Intent intent;
        private int animationOpenEnter;
        private int animationOpenExit;

        public Builder(Activity activity) {
            this.activity = activity;
            this.intent = new Intent(activity, FinestWebViewActivity.class);
        }

        private Builder put(String key, int value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder theme(int theme) {
            return put("theme", theme);
        }

        public Builder titleDefault(String title) {
            intent.putExtra("titleDefault", title);
            return this;
        }

        public Builder showUrl(boolean showUrl) {
            intent.putExtra("showUrl", showUrl);
            return this;
        }

        public Builder statusBarColorRes(int color) {
            return put("statusBarColor", activity.getResources().getColor(color));
        }

        public Builder toolbarColorRes(int color) {
            return put("toolbarColor", activity.getResources().getColor(color));
        }

        public Builder titleColorRes(int color) {
            return put("titleColor", activity.getResources().getColor(color));
        }

        public Builder urlColorRes(int color) {
            return put("urlColor", activity.getResources().getColor(color));
        }

        public Builder iconDefaultColorRes(int color) {
            return put("iconDefaultColor", activity.getResources().getColor(color));
        }

        public Builder progressBarColorRes(int color) {
            return put("progressBarColor", activity.getResources().getColor(color));
        }

        public Builder progressBarHeightRes(int height) {
            return put("progressBarHeight", activity.getResources().getDimensionPixelSize(height));
        }

        public Builder showSwipeRefreshLayout(boolean show) {
            intent.putExtra("showSwipeRefreshLayout", show);
            return this;
        }

        public Builder swipeRefreshColorRes(int color) {
            return put("swipeRefreshColor", activity.getResources().getColor(color));
        }

        public Builder setCustomAnimations(int openEnter, int openExit, int closeEnter, int closeExit) {
            animationOpenEnter = openEnter;
            animationOpenExit = openExit;
            put("animationCloseEnter", closeEnter);
            return put("animationCloseExit", closeExit);
        }

        // The screen has no menu and uses the system fonts, so these settings have nothing to style.
        public Builder titleFont(String font) {
            return this;
        }

        public Builder menuTextFont(String font) {
            return this;
        }

        public Builder urlFont(String font) {
            return this;
        }

        public Builder stringResCopiedToClipboard(int stringRes) {
            return this;
        }

        public Builder menuSelector(int selector) {
            return this;
        }

        public Builder menuTextGravity(int gravity) {
            return this;
        }

        public Builder dividerHeight(int height) {
            return this;
        }

        public Builder gradientDivider(boolean gradientDivider) {
            return this;
        }

        public void show(String url) {
            intent.putExtra("url", url);
            activity.startActivity(intent);
            activity.overridePendingTransition(animationOpenEnter, animationOpenExit);
        }
    }
}
