/*
 * Fills and clears the five view fields of a DemoNameActivity, including the name field that
 * getName reads. The constructor looks up each view by id under the source and writes it into the
 * activity. unbind sets the fields back to null once and throws if called again.
 */
package com.estimote.apps.main.demos.mirror;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.estimote.apps.main.R;

public class DemoNameActivity_ViewBinding implements Unbinder {
  private DemoNameActivity target;

  @UiThread
  public DemoNameActivity_ViewBinding(DemoNameActivity target) {
    // The whole decor view is searched, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DemoNameActivity_ViewBinding(DemoNameActivity target, View source) {
    this.target = target;

    target.toolbarTitleText = Utils.findRequiredViewAsType(source, R.id.toolbar_title_text, "field 'toolbarTitleText'", TextView.class);
    target.navigationToolbar = Utils.findRequiredViewAsType(source, R.id.demo_name_toolbar, "field 'navigationToolbar'", Toolbar.class);
    target.primaryDescriptionText = Utils.findRequiredViewAsType(source, R.id.name_main_desc, "field 'primaryDescriptionText'", TextView.class);
    target.startDemoButton = Utils.findRequiredViewAsType(source, R.id.name_start_demo_button, "field 'startDemoButton'", Button.class);
    // Like the other lookups, this throws if name_edit_text is absent or is not an EditText.
    target.nameEditText = Utils.findRequiredViewAsType(source, R.id.name_edit_text, "field 'nameEditText'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DemoNameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitleText = null;
    target.navigationToolbar = null;
    target.primaryDescriptionText = null;
    target.startDemoButton = null;
    // After this, calling getName on the activity hits a null field and throws.
    target.nameEditText = null;
  }
}
