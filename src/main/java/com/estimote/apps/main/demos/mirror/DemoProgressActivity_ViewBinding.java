/*
 * Connects the five view fields of DemoProgressActivity to views looked up by id under a root
 * view, and sets them back to null in unbind. The one-argument constructor uses the activity
 * window's decor view as that root, so it has to run after the layout has been set.
 */
package com.estimote.apps.main.demos.mirror;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.estimote.apps.main.R;

public class DemoProgressActivity_ViewBinding implements Unbinder{
  private DemoProgressActivity target;

  @UiThread
  public DemoProgressActivity_ViewBinding(DemoProgressActivity target){
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DemoProgressActivity_ViewBinding(DemoProgressActivity target, View source){
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // field name goes into that error message.
    target.descriptionImage =
        Utils.findRequiredViewAsType(source, R.id.demo_progress_image, "field 'descriptionImage'",
            ImageView.class);
    target.titleText =
        Utils.findRequiredViewAsType(source, R.id.demo_progress_title, "field 'titleText'",
            TextView.class);
    target.finishDemoButton =
        Utils.findRequiredViewAsType(source, R.id.demo_progress_finish_button,
            "field 'finishDemoButton'", Button.class);
    target.primaryDescriptionText =
        Utils.findRequiredViewAsType(source, R.id.demo_progress_main_desc,
            "field 'primaryDescriptionText'", TextView.class);
    target.secondaryDescriptionText =
        Utils.findRequiredViewAsType(source, R.id.demo_progress_secondary_desc,
            "field 'secondaryDescriptionText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind(){
    DemoProgressActivity target = this.target;
    // A second unbind throws, because the first one nulls target before clearing the fields.
    if(target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.descriptionImage = null;
    target.titleText = null;
    target.finishDemoButton = null;
    target.primaryDescriptionText = null;
    target.secondaryDescriptionText = null;
  }
}
