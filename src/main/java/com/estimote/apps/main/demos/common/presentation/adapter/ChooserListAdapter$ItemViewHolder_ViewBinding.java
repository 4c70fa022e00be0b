/*
 * Binds the icon, title and description views of a chooser row into an ItemViewHolder's fields,
 * and clears them again. The constructor finds each view by id under the source view and stores it
 * in the holder. unbind nulls those fields and works only once for each binding object.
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

public class ChooserListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; set to null by unbind so that a second unbind call can be detected.
   */
  private ChooserListAdapter.ItemViewHolder target;

  @UiThread
  public ChooserListAdapter$ItemViewHolder_ViewBinding(ChooserListAdapter.ItemViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the quoted field if the id is missing
    // under source or the view is not an ImageView.
    target.demoIconImage = Utils.findRequiredViewAsType(source, R.id.item_image, "field 'demoIconImage'", ImageView.class);
    target.demoTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'demoTitle'", TextView.class);
    target.demoDescription = Utils.findRequiredViewAsType(source, R.id.item_description, "field 'demoDescription'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooserListAdapter.ItemViewHolder target = this.target;
    // A repeated unbind throws instead of silently doing nothing, because the first call nulls
    // target just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.demoIconImage = null;
    target.demoTitle = null;
    target.demoDescription = null;
  }
}
