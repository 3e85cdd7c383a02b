// Stand-in for FinestWebView 1.2.7's screen (not served): a toolbar with close button and title, a load progress bar and a WebView on the given URL.
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class FinestWebViewActivity extends Activity {

    private WebView webView;
    private TextView titleText;
    private TextView urlText;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra("theme", 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && intent.hasExtra("statusBarColor")) {
            getWindow().setStatusBarColor(intent.getIntExtra("statusBarColor", Color.BLACK));
        }
        float density = getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout toolbar = new LinearLayout(this);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        toolbar.setBackgroundColor(intent.getIntExtra("toolbarColor", Color.WHITE));
        // The toolbar holds only this close button and the titles; the library's toolbar can also
        // show back, forward and menu buttons, which this screen leaves out.
        TextView closeButton = new TextView(this);
        closeButton.setText("\u2715");
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        closeButton.setTextColor(intent.getIntExtra("iconDefaultColor", Color.BLACK));
        closeButton.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.addView(closeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout titles = new LinearLayout(this);
        titles.setOrientation(LinearLayout.VERTICAL);
        titleText = new TextView(this);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleText.setTextColor(intent.getIntExtra("titleColor", Color.BLACK));
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setText(intent.getStringExtra("titleDefault"));
        titles.addView(titleText);
        urlText = new TextView(this);
        urlText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        urlText.setTextColor(intent.getIntExtra("urlColor", Color.GRAY));
        urlText.setSingleLine();
        urlText.setVisibility(intent.getBooleanExtra("showUrl", true) ? View.VISIBLE : View.GONE);
        titles.addView(urlText);
        toolbar.addView(titles, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (56 * density)));

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        if (intent.hasExtra("progressBarColor") && progressBar.getProgressDrawable() != null) {
            progressBar.getProgressDrawable().setTint(intent.getIntExtra("progressBarColor", Color.BLUE));
        }
        root.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                intent.getIntExtra("progressBarHeight", (int) (3 * density))));

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                urlText.setText(url);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!TextUtils.isEmpty(title)) {
                    titleText.setText(title);
                }
            }
        });
        swipeRefreshLayout = new SwipeRefreshLayout(this);
        swipeRefreshLayout.setEnabled(intent.getBooleanExtra("showSwipeRefreshLayout", true));
        if (intent.hasExtra("swipeRefreshColor")) {
            swipeRefreshLayout.setColorSchemeColors(intent.getIntExtra("swipeRefreshColor", Color.BLACK));
        }
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
        swipeRefreshLayout.addView(webView);
        root.addView(swipeRefreshLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        String url = intent.getStringExtra("url");
        urlText.setText(url);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(getIntent().getIntExtra("animationCloseEnter", 0), getIntent().getIntExtra("animationCloseExit", 0));
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
