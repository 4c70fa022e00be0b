/*
 * Fills and clears the four view fields of a DemoChooserActivity. The constructor assigns each
 * view found by id under the source into the activity. unbind sets those fields back to null and
 * marks the binding as spent.
 */
package com.estimote.apps.main.demos.mirror;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.estimote.apps.main.R;

public class DemoChooserActivity_ViewBinding implements Unbinder {
  private DemoChooserActivity target;

  @UiThread
  public DemoChooserActivity_ViewBinding(DemoChooserActivity target) {
    // The search root defaults to the window decor view, which needs the content view already set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DemoChooserActivity_ViewBinding(DemoChooserActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has another class, and the message names
    // the field.
    target.toolbarTitleText = Utils.findRequiredViewAsType(source, R.id.toolbar_title_text, "field 'toolbarTitleText'", TextView.class);
    target.navigationToolbar = Utils.findRequiredViewAsType(source, R.id.demo_chooser_toolbar, "field 'navigationToolbar'", Toolbar.class);
    target.primaryDescriptionText = Utils.findRequiredViewAsType(source, R.id.chooser_main_desc, "field 'primaryDescriptionText'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.chooser_recycler_list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DemoChooserActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitleText = null;
    target.navigationToolbar = null;
    target.primaryDescriptionText = null;
    target.recyclerView = null;
  }
}
