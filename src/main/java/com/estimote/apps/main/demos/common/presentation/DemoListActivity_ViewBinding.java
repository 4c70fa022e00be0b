/*
 * Connects DemoListActivity's package-private view fields to views found by id under a root view,
 * and clears them again on unbind. The one-argument constructor uses the activity's window decor
 * view as that root. Each lookup checks that the view exists and has the expected type, and the
 * quoted field name is used in the error message. unbind is allowed once: it drops the target
 * reference and nulls every bound field.
 */
package com.estimote.apps.main.demos.common.presentation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.estimote.apps.main.R;

public class DemoListActivity_ViewBinding implements Unbinder {
  private DemoListActivity target;

  @UiThread
  public DemoListActivity_ViewBinding(DemoListActivity target) {
    // Searches the whole window hierarchy, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DemoListActivity_ViewBinding(DemoListActivity target, View source) {
    this.target = target;

    // A view that is missing or of another type makes the lookup throw at once, so a layout change
    // that drops one of these ids fails when binding runs.
    target.demoListView = Utils.findRequiredViewAsType(source, R.id.demo_list_recycler_list, "field 'demoListView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.demo_list_toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarTitleText = Utils.findRequiredViewAsType(source, R.id.demo_list_toolbar_title, "field 'toolbarTitleText'", TextView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.demo_list_title, "field 'titleTextView'", TextView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.demo_list_description, "field 'descriptionTextView'", TextView.class);
    target.demoListContainer = Utils.findRequiredViewAsType(source, R.id.demo_list_container, "field 'demoListContainer'", CoordinatorLayout.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar_layout, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBarLayout'", AppBarLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DemoListActivity target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are nulled, so the object keeps no link to the
    // activity afterward.
    this.target = null;

    target.demoListView = null;
    target.toolbar = null;
    target.toolbarTitleText = null;
    target.titleTextView = null;
    target.descriptionTextView = null;
    target.demoListContainer = null;
    target.collapsingToolbarLayout = null;
    target.appBarLayout = null;
  }
}
