/*
 * Binds the views of the nearable broadcasting scheme screen to fields of
 * NearableBroadcastingSchemeActivity and sends clicks on its three scheme items to that activity's
 * onItemClick, adding to the bindings that SaveCancelActivity_ViewBinding makes. The constructor
 * looks up each required view under the source view, casts it to the field's type and keeps the
 * clickable views in its own fields. unbind later uses those fields to detach the listeners, after
 * clearing the activity's fields, and then hands over to the superclass. Bindings can be cleared
 * only once; a second unbind throws.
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

public class NearableBroadcastingSchemeActivity_ViewBinding extends SaveCancelActivity_ViewBinding {
  /**
   * Held until unbind; null here marks the bindings as already cleared.
   */
  private NearableBroadcastingSchemeActivity target;

  /**
   * Kept only so that unbind can remove the click listener it set on this view.
   */
  private View view2131296473;

  private View view2131296686;

  private View view2131296463;

  @UiThread
  public NearableBroadcastingSchemeActivity_ViewBinding(NearableBroadcastingSchemeActivity target) {
    // Uses the window's decor view as the root, so every lookup searches the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NearableBroadcastingSchemeActivity_ViewBinding(final NearableBroadcastingSchemeActivity target,
                                                        View source) {
    // The superclass binds its own views first, so the base screen is wired before this screen's
    // fields.
    super(target, source);

    this.target = target;

    View view;
    target.packetTypeImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'packetTypeImage'", ImageView.class);
    target.stickerBackground = Utils.findRequiredViewAsType(source, R.id.sticker_background, "field 'stickerBackground'", ImageView.class);
    target.stickerForeground = Utils.findRequiredViewAsType(source, R.id.sticker_foreground, "field 'stickerForeground'", ImageView.class);
    // findRequiredView throws if the layout has no view with this id; the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.estimote_default, "field 'estimoteDefaultItemView' and method 'onItemClick'");
    target.estimoteDefaultItemView = Utils.castView(view, R.id.estimote_default, "field 'estimoteDefaultItemView'", BroadcastingSchemeItemView.class);
    view2131296473 = view;
    // The debouncing listener drops a click that follows another too quickly. The clicked view is
    // passed on, so one onItemClick can tell the three items apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onItemClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.nearable, "field 'nearableItemView' and method 'onItemClick'");
    target.nearableItemView = Utils.castView(view, R.id.nearable, "field 'nearableItemView'", BroadcastingSchemeItemView.class);
    view2131296686 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onItemClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.eddystone_url, "field 'eddystoneUrlItemView' and method 'onItemClick'");
    target.eddystoneUrlItemView = Utils.castView(view, R.id.eddystone_url, "field 'eddystoneUrlItemView'", BroadcastingSchemeItemView.class);
    view2131296463 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onItemClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    NearableBroadcastingSchemeActivity target = this.target;
    // Guards against a second unbind, which would otherwise call setOnClickListener on views
    // already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.packetTypeImage = null;
    target.stickerBackground = null;
    target.stickerForeground = null;
    target.estimoteDefaultItemView = null;
    target.nearableItemView = null;
    target.eddystoneUrlItemView = null;

    // Listeners are removed so the views no longer hold a reference back to the activity through
    // the anonymous listeners.
    view2131296473.setOnClickListener(null);
    view2131296473 = null;
    view2131296686.setOnClickListener(null);
    view2131296686 = null;
    view2131296463.setOnClickListener(null);
    view2131296463 = null;

    // The superclass is unbound last, after this class has released its own fields.
    super.unbind();
  }
}
