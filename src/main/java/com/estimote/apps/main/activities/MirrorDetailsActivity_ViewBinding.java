/*
 * Fills MirrorDetailsActivity's mirrorDetailsItemList with the RecyclerView found by id under the
 * activity's decor view, or under a given root view. unbind clears that field and drops the
 * activity reference; binding fails with an exception if the id is absent from the layout.
 */
package com.estimote.apps.main.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.estimote.apps.main.R;

public class MirrorDetailsActivity_ViewBinding implements Unbinder {
  private MirrorDetailsActivity target;

  @UiThread
  public MirrorDetailsActivity_ViewBinding(MirrorDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MirrorDetailsActivity_ViewBinding(MirrorDetailsActivity target, View source) {
    this.target = target;

    target.mirrorDetailsItemList = Utils.findRequiredViewAsType(source, R.id.mirror_details_item_list, "field 'mirrorDetailsItemList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MirrorDetailsActivity target = this.target;
    // Unbinding twice throws, since the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mirrorDetailsItemList = null;
  }
}
