/*
 * Fills the five view fields of BABeatSearchActivity from a view tree, looking each one up by id
 * and type, and sets them back to null on unbind.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;

public class BABeatSearchActivity_ViewBinding implements Unbinder {
  private BABeatSearchActivity target;

  @UiThread public BABeatSearchActivity_ViewBinding(BABeatSearchActivity target) {
    // Uses the window's decor view as the tree to search.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread public BABeatSearchActivity_ViewBinding(BABeatSearchActivity target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType throws if the id is missing or the view has another
    // type; the quoted field name appears in that error.
    target.editTextViewBeatSearch = Utils.findRequiredViewAsType(source, R.id.editTextViewBeatSearch, "field 'editTextViewBeatSearch'", EditText.class);
    target.layoutClearEditText = Utils.findRequiredViewAsType(source, R.id.layoutClearEditText, "field 'layoutClearEditText'", LinearLayout.class);
    target.recyclerViewBeatSearch = Utils.findRequiredViewAsType(source, R.id.recyclerViewBeatSearch, "field 'recyclerViewBeatSearch'", RecyclerView.class);
    target.progressBarBeatSearch = Utils.findRequiredViewAsType(source, R.id.progressBarBeatSearch, "field 'progressBarBeatSearch'", ProgressBar.class);
    target.textViewCancelBeatSearch = Utils.findRequiredViewAsType(source, R.id.textViewCancelBeatSearch, "field 'textViewCancelBeatSearch'", TextView.class);
  }

  @Override @CallSuper public void unbind() {
    BABeatSearchActivity target = this.target;
    // Clearing target first makes a second unbind throw rather than run twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextViewBeatSearch = null;
    target.layoutClearEditText = null;
    target.recyclerViewBeatSearch = null;
    target.progressBarBeatSearch = null;
    target.textViewCancelBeatSearch = null;
  }
}
