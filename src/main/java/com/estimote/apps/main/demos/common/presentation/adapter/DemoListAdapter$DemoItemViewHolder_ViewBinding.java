/*
 * Binds the image, title and description views of a demo row into a DemoItemViewHolder's fields,
 * and clears them again. The constructor looks each view up by id under the source view. unbind
 * nulls the fields and may run only once for each binding object.
 */
package com.estimote.apps.main.demos.common.presentation.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.estimote.apps.main.R;

public class DemoListAdapter$DemoItemViewHolder_ViewBinding implements Unbinder {
  private DemoListAdapter.DemoItemViewHolder target;

  @UiThread
  public DemoListAdapter$DemoItemViewHolder_ViewBinding(DemoListAdapter.DemoItemViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the quoted field if item_demo_image is
    // absent or is not an ImageView.
    target.demoIconImage = Utils.findRequiredViewAsType(source, R.id.item_demo_image, "field 'demoIconImage'", ImageView.class);
    target.demoTitle = Utils.findRequiredViewAsType(source, R.id.item_demo_title, "field 'demoTitle'", TextView.class);
    target.demoDescription = Utils.findRequiredViewAsType(source, R.id.item_demo_description, "field 'demoDescription'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DemoListAdapter.DemoItemViewHolder target = this.target;
    // The first unbind sets target to null, so any later call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.demoIconImage = null;
    target.demoTitle = null;
    target.demoDescription = null;
  }
}
