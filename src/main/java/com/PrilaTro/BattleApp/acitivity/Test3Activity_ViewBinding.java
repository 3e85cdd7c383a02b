/*
 * Binds Test3Activity's editText, textViewMatch and button fields to the views with those ids,
 * found under the window's decor view or a given root, and clears them in unbind.
 * findRequiredViewAsType throws when a view is missing or has the wrong type.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;

public class Test3Activity_ViewBinding implements Unbinder {
  private Test3Activity target;

  @UiThread
  public Test3Activity_ViewBinding(Test3Activity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Test3Activity_ViewBinding(Test3Activity target, View source) {
    this.target = target;

    target.editText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", EditText.class);
    target.textViewMatch = Utils.findRequiredViewAsType(source, R.id.textViewMatch, "field 'textViewMatch'", TextView.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Test3Activity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.textViewMatch = null;
    target.button = null;
  }
}
