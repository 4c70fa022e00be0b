/*
 * Fills and clears the six view fields of a DemoPreRequirementActivity. The constructor finds each
 * view by id under the source and assigns it into the activity. unbind sets those fields and the
 * held target back to null, so each binding can be released only once.
 */
package com.estimote.apps.main.demos.mirror;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.estimote.apps.main.R;

public class DemoPreRequirementActivity_ViewBinding implements Unbinder {
  private DemoPreRequirementActivity target;

  @UiThread
  public DemoPreRequirementActivity_ViewBinding(DemoPreRequirementActivity target) {
    // When no source is given, the window decor view is the search root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DemoPreRequirementActivity_ViewBinding(DemoPreRequirementActivity target, View source) {
    this.target = target;

    // This screen's toolbar id is navigation_toolbar, and each lookup throws if its id is missing
    // or the view has another class.
    target.navigationToolbar = Utils.findRequiredViewAsType(source, R.id.navigation_toolbar, "field 'navigationToolbar'", Toolbar.class);
    target.toolbarTitleText = Utils.findRequiredViewAsType(source, R.id.toolbar_title_text, "field 'toolbarTitleText'", TextView.class);
    target.descriptionImage = Utils.findRequiredViewAsType(source, R.id.pre_req_demo_image, "field 'descriptionImage'", ImageView.class);
    target.primaryDescriptionText = Utils.findRequiredViewAsType(source, R.id.pre_req_main_desc, "field 'primaryDescriptionText'", TextView.class);
    target.secondaryDescriptionText = Utils.findRequiredViewAsType(source, R.id.pre_req_secondary_desc, "field 'secondaryDescriptionText'", TextView.class);
    target.startDemoButton = Utils.findRequiredViewAsType(source, R.id.pre_req_start_demo_button, "field 'startDemoButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DemoPreRequirementActivity target = this.target;
    // After the first unbind the target is null, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigationToolbar = null;
    target.toolbarTitleText = null;
    target.descriptionImage = null;
    target.primaryDescriptionText = null;
    target.secondaryDescriptionText = null;
    target.startDemoButton = null;
  }
}
