/*
 * Binds FlipToSleepActivity's toolbar, title, switch and image fields and routes the toolbar back
 * arrow to its onClick; unbind nulls those fields and removes that listener.
 */
package com.estimote.apps.main.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.estimote.apps.main.R;

public class FlipToSleepActivity_ViewBinding implements Unbinder {
  private FlipToSleepActivity target;

  /**
   * Only the back arrow gets a listener, and it has no field, so this reference is the one place
   * unbind can reach it.
   */
  private View view2131296865;

  @UiThread
  public FlipToSleepActivity_ViewBinding(FlipToSleepActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FlipToSleepActivity_ViewBinding(final FlipToSleepActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.flipToSleepSwitch = Utils.findRequiredViewAsType(source, R.id.flip_to_sleep_switch, "field 'flipToSleepSwitch'", SwitchCompat.class);
    target.flipToSleepImage = Utils.findRequiredViewAsType(source, R.id.flip_to_sleep_image, "field 'flipToSleepImage'", ImageView.class);
    // Each required lookup throws if its id is absent from the layout, naming the field or method
    // in the message.
    view = Utils.findRequiredView(source, R.id.toolbar_action_back, "method 'onClick'");
    view2131296865 = view;
    // Debouncing means a fast double tap on the arrow reaches onClick, and so onBackPressed, once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FlipToSleepActivity target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.toolbarTitle = null;
    target.flipToSleepSwitch = null;
    target.flipToSleepImage = null;

    view2131296865.setOnClickListener(null);
    view2131296865 = null;
  }
}
