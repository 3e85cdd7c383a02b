/*
 * Shows a challenge's title, subtitle and description in a web view, and closes with a slide-down
 * when the done layout is tapped. The challenge is read from the intent in loadData, which
 * BaseActivity runs before initViews, so initViews can use it. The description loads from its URL
 * when one is set. Otherwise its HTML is rendered after a head built by registerReceivers, which
 * also tunes zoom and text size to the screen density.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAChallenge;

public class BAWebViewActivity extends BaseActivity {

    @BindView(R.id.textViewWebView) TextView textViewWebView;
    @BindView(R.id.webView) WebView webView;
    @BindView(R.id.textViewTitleWebView) TextView textViewTitleWebView;
    @BindView(R.id.textViewSubTitleWebView) TextView textViewSubTitleWebView;
    @BindView(R.id.layoutDoneWebview) LinearLayout layoutDoneWebview;

    private BAChallenge challenge;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.ba_slide_down);
    }

    @Override
    protected void loadData() {
        // Expects a BAChallenge put into the intent as a Serializable under this key.
        challenge = (BAChallenge) getIntent().getSerializableExtra("BA_INTENT_CHALLENGE");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_baweb_view);
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // A transparent title colour hides the toolbar's own title while the bar keeps its
        // background colour. The title is shown in textViewTitleWebView instead.
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        setSupportActionBar(toolbar);

        textViewTitleWebView.setText(challenge.getTitle());
        textViewSubTitleWebView.setText(challenge.getSubtitle());

        // Called before either load, so the density-based settings are in place whichever branch
        // runs.
        String head = registerReceivers();


        textViewWebView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(challenge.getDescriptionUrl())) {
            String content = challenge.getDescriptionHtml();
            webView.loadDataWithBaseURL(null, head + content, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(challenge.getDescriptionUrl());
        }


        layoutDoneWebview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    // Sets zoom and text size by screen density and returns the HTML head for the description.
    @NonNull private String registerReceivers() {
        int dpi = getResources().getDisplayMetrics().densityDpi;
        // DENSITY_HIGH is 240 dpi and DENSITY_DEFAULT is 160. So 240 or more gives far zoom and
        // smaller text, exactly 160 gives medium zoom and normal text, and anything else, such as
        // 120 or 213, gives close zoom and smaller text.
        if (dpi >= DisplayMetrics.DENSITY_HIGH) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        } else if (dpi == DisplayMetrics.DENSITY_DEFAULT) {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
            webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        } else {
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
            webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("<head>");

        sb.append("<style type=\"text/css\">");
        sb.append("body{padding-top: 10px;padding-bottom: 10px;padding-left: 10px;padding-right: 10px;}");
        sb.append("</style>");
        sb.append("<link href=\"file:///android_asset/myfont.css\" rel=\"stylesheet\" type=\"text/css\"/>\n");
        sb.append("<link href=\"file:///android_asset/body.css\" rel=\"stylesheet\" type=\"text/css\"/>\n");
        sb.append("</head>");
        return sb.toString();
    }

    @Override
    protected void afterCreate() {

    }

}
