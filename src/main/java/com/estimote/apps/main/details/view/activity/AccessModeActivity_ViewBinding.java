/*
 * Wires AccessModeActivity to its layout with ButterKnife. The constructor looks up each required
 * view by id, casts it into the activity's fields, and attaches debounced click listeners to the
 * two mode containers, which call onDevelopment and onDeployed. unbind reverses this by nulling
 * the fields and detaching the listeners, then hands off to the parent binding, which handles the
 * shared save/cancel views. unbind may run only once, and a second call throws.
 */
package com.estimote.apps.main.details.view.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.estimote.apps.main.ProgressDots;
import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.SaveCancelActivity_ViewBinding;

public class AccessModeActivity_ViewBinding extends SaveCancelActivity_ViewBinding {
  private AccessModeActivity target;

  /**
   * The two container views are kept so that unbind can remove their click listeners.
   */
  private View view2131296420;

  private View view2131296432;

  /**
   * Binds against the activity window's decor view, so the activity's layout must already be set
   * when this runs.
   */
  @UiThread
  public AccessModeActivity_ViewBinding(AccessModeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccessModeActivity_ViewBinding(final AccessModeActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.deployedImage = Utils.findRequiredViewAsType(source, R.id.on_off_deployed_image, "field 'deployedImage'", ImageView.class);
    target.developmentImage = Utils.findRequiredViewAsType(source, R.id.on_off_development_image, "field 'developmentImage'", ImageView.class);
    target.separatorText = Utils.findRequiredViewAsType(source, R.id.development_mode_title, "field 'separatorText'", TextView.class);
    target.beaconImageView = Utils.findRequiredViewAsType(source, R.id.beacon_image_view, "field 'beaconImageView'", ImageView.class);
    target.connectionDots1 = Utils.findRequiredViewAsType(source, R.id.connection_dots_1, "field 'connectionDots1'", ProgressDots.class);
    target.connectionDots2 = Utils.findRequiredViewAsType(source, R.id.connection_dots_2, "field 'connectionDots2'", ProgressDots.class);
    target.developmentTextView = Utils.findRequiredViewAsType(source, R.id.development_text_view, "field 'developmentTextView'", TextView.class);
    target.deployedTextView = Utils.findRequiredViewAsType(source, R.id.deployment_text_view, "field 'deployedTextView'", TextView.class);
    // A required lookup fails when the id is absent from the layout. The message names both the
    // field and the handler that depend on the view.
    view = Utils.findRequiredView(source, R.id.development_container, "field 'developmentContainer' and method 'onDevelopment'");
    target.developmentContainer = Utils.castView(view, R.id.development_container, "field 'developmentContainer'", FrameLayout.class);
    view2131296432 = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so a fast
    // double tap runs onDevelopment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDevelopment();
      }
    });
    view = Utils.findRequiredView(source, R.id.deployed_container, "field 'deployedContainer' and method 'onDeployed'");
    target.deployedContainer = Utils.castView(view, R.id.deployed_container, "field 'deployedContainer'", FrameLayout.class);
    view2131296420 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeployed();
      }
    });
  }

  @Override
  public void unbind() {
    AccessModeActivity target = this.target;
    // A null target means unbind has already run, and clearing twice is treated as an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deployedImage = null;
    target.developmentImage = null;
    target.separatorText = null;
    target.beaconImageView = null;
    target.connectionDots1 = null;
    target.connectionDots2 = null;
    target.developmentTextView = null;
    target.deployedTextView = null;
    target.developmentContainer = null;
    target.deployedContainer = null;

    // The listeners are removed so the container views no longer reference the handlers and,
    // through them, the activity.
    view2131296432.setOnClickListener(null);
    view2131296432 = null;
    view2131296420.setOnClickListener(null);
    view2131296420 = null;

    // The parent's bindings are cleared last, after this class's own fields.
    super.unbind();
  }
}
