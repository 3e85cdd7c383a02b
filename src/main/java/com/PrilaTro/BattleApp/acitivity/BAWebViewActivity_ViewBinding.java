/*
 * Fills the five annotated view fields of BAWebViewActivity when ButterKnife.bind runs, and nulls
 * them on unbind. Every lookup is required, so a layout that lacks one of the ids, or holds a view
 * of another type under it, makes binding fail.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;

public class BAWebViewActivity_ViewBinding implements Unbinder {
  private BAWebViewActivity target;

  @android.support.annotation.UiThread
  public BAWebViewActivity_ViewBinding(BAWebViewActivity target) {
    // Searches from the decor view, which is why bind must come after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @android.support.annotation.UiThread
  public BAWebViewActivity_ViewBinding(BAWebViewActivity target, View source) {
    this.target = target;

    // The quoted field name appears in the error raised when the view is missing or of the wrong
    // type.
    target.textViewWebView = Utils.findRequiredViewAsType(source, R.id.textViewWebView, "field 'textViewWebView'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.textViewTitleWebView = Utils.findRequiredViewAsType(source, R.id.textViewTitleWebView, "field 'textViewTitleWebView'", TextView.class);
    target.textViewSubTitleWebView = Utils.findRequiredViewAsType(source, R.id.textViewSubTitleWebView, "field 'textViewSubTitleWebView'", TextView.class);
    target.layoutDoneWebview = Utils.findRequiredViewAsType(source, R.id.layoutDoneWebview, "field 'layoutDoneWebview'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    BAWebViewActivity target = this.target;
    // The target is cleared before the fields, so a repeated unbind throws rather than running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewWebView = null;
    target.webView = null;
    target.textViewTitleWebView = null;
    target.textViewSubTitleWebView = null;
    target.layoutDoneWebview = null;
  }
}
