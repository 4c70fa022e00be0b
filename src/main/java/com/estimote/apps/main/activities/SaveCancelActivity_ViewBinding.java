/*
 * Looks up the three toolbar views by id when constructed, writes them into the activity's fields,
 * and clears those fields on unbind, which may run only once.
 */
package com.estimote.apps.main.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.estimote.apps.main.R;

/**
 * Binds the toolbar title, done and cancel views of SaveCancelActivity. The bindings of its
 * subclasses extend this one, and subclasses without bindings of their own get this one.
 */
public class SaveCancelActivity_ViewBinding implements Unbinder {
  private SaveCancelActivity target;

  @UiThread
  public SaveCancelActivity_ViewBinding(SaveCancelActivity target) {
    // With no explicit root, the whole window's decor view is searched, so the activity's content
    // view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SaveCancelActivity_ViewBinding(SaveCancelActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is missing or the
    // view has another type.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.actionDoneButton = Utils.findRequiredViewAsType(source, R.id.toolbar_action_done, "field 'actionDoneButton'", LinearLayout.class);
    target.actionCancelButton = Utils.findRequiredViewAsType(source, R.id.toolbar_action_cancel, "field 'actionCancelButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SaveCancelActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;
    target.actionDoneButton = null;
    target.actionCancelButton = null;
  }
}
