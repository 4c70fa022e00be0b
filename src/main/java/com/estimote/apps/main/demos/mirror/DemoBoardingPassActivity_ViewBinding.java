/*
 * Fills and clears the seven view fields of a DemoBoardingPassActivity. The constructor finds each
 * view by id under a source view and assigns it directly into the activity's package-private
 * fields. unbind sets those fields back to null and can run only once, after which the activity
 * holds no views.
 */
package com.estimote.apps.main.demos.mirror;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.estimote.apps.main.R;

public class DemoBoardingPassActivity_ViewBinding implements Unbinder {
  private DemoBoardingPassActivity target;

  @UiThread
  public DemoBoardingPassActivity_ViewBinding(DemoBoardingPassActivity target) {
    // With no source given, the lookup searches the whole window decor view, so setContentView
    // must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DemoBoardingPassActivity_ViewBinding(DemoBoardingPassActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another class, and the
    // quoted field name goes into that error message.
    target.toolbarTitleText = Utils.findRequiredViewAsType(source, R.id.toolbar_title_text, "field 'toolbarTitleText'", TextView.class);
    target.navigationToolbar = Utils.findRequiredViewAsType(source, R.id.demo_name_toolbar, "field 'navigationToolbar'", Toolbar.class);
    target.primaryDescriptionText = Utils.findRequiredViewAsType(source, R.id.name_main_desc, "field 'primaryDescriptionText'", TextView.class);
    target.startDemoButton = Utils.findRequiredViewAsType(source, R.id.name_start_demo_button, "field 'startDemoButton'", Button.class);
    target.userNameTextView = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userNameTextView'", TextView.class);
    target.destinationCityTextView = Utils.findRequiredViewAsType(source, R.id.destination_city, "field 'destinationCityTextView'", TextView.class);
    target.destinationAirportTextView = Utils.findRequiredViewAsType(source, R.id.destination_airport_code, "field 'destinationAirportTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DemoBoardingPassActivity target = this.target;
    // The held target is cleared first, so a second unbind call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitleText = null;
    target.navigationToolbar = null;
    target.primaryDescriptionText = null;
    target.startDemoButton = null;
    target.userNameTextView = null;
    target.destinationCityTextView = null;
    target.destinationAirportTextView = null;
  }
}
