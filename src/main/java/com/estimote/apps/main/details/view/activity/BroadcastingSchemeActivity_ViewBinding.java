/*
 * Connects BroadcastingSchemeActivity to its layout with ButterKnife. The constructor fills the
 * two image fields and the three scheme item fields from required views. It gives each item a
 * debounced click listener that passes the tapped view to onItemClick, which tells the items apart
 * by id. unbind may run only once. It nulls the fields, detaches the three listeners and then lets
 * the parent binding clear the shared save/cancel views.
 */
package com.estimote.apps.main.details.view.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.SaveCancelActivity_ViewBinding;
import com.estimote.apps.main.details.view.custom.BroadcastingSchemeItemView;

public class BroadcastingSchemeActivity_ViewBinding extends SaveCancelActivity_ViewBinding {
  private BroadcastingSchemeActivity target;

  /**
   * The item views are kept only so that unbind can remove their listeners.
   */
  private View view2131296473;

  private View view2131296462;

  private View view2131296463;

  /**
   * Uses the window's decor view as the root, so the layout must already be set.
   */
  @UiThread
  public BroadcastingSchemeActivity_ViewBinding(BroadcastingSchemeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BroadcastingSchemeActivity_ViewBinding(final BroadcastingSchemeActivity target,
      View source) {
    // The parent binding runs first and binds the views shared by every save/cancel screen.
    super(target, source);

    this.target = target;

    View view;
    target.packetTypeImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'packetTypeImage'", ImageView.class);
    target.packetTypeBeaconImage = Utils.findRequiredViewAsType(source, R.id.image_beacon, "field 'packetTypeBeaconImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.estimote_default, "field 'estimoteDefaultItemView' and method 'onItemClick'");
    target.estimoteDefaultItemView = Utils.castView(view, R.id.estimote_default, "field 'estimoteDefaultItemView'", BroadcastingSchemeItemView.class);
    view2131296473 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view itself is passed on, because all three items share one handler that
        // needs the view's id.
        target.onItemClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.eddystone_uid, "field 'eddystoneUidItemView' and method 'onItemClick'");
    target.eddystoneUidItemView = Utils.castView(view, R.id.eddystone_uid, "field 'eddystoneUidItemView'", BroadcastingSchemeItemView.class);
    view2131296462 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.eddystone_url, "field 'eddystoneUrlItemView' and method 'onItemClick'");
    target.eddystoneUrlItemView = Utils.castView(view, R.id.eddystone_url, "field 'eddystoneUrlItemView'", BroadcastingSchemeItemView.class);
    view2131296463 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BroadcastingSchemeActivity target = this.target;
    // Guards against a second unbind, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.packetTypeImage = null;
    target.packetTypeBeaconImage = null;
    target.estimoteDefaultItemView = null;
    target.eddystoneUidItemView = null;
    target.eddystoneUrlItemView = null;

    // Detaching the listeners drops their references to the activity.
    view2131296473.setOnClickListener(null);
    view2131296473 = null;
    view2131296462.setOnClickListener(null);
    view2131296462 = null;
    view2131296463.setOnClickListener(null);
    view2131296463 = null;

    super.unbind();
  }
}
