/*
 * Runs the retail demo: on creation it builds a retail displayer from the shared mirror context
 * manager and the inherited tracker event, then registers near and far display requests with retry
 * enabled. Finishing terminates the displayer and navigates up to the mirror demo list, reporting
 * whether any zone was displayed.
 */
package com.estimote.apps.main.demos.mirror.retail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;

import com.estimote.apps.main.EstimoteApplication;
import com.estimote.apps.main.R;
import com.estimote.apps.main.demos.common.domain.DemoContainer;
import com.estimote.apps.main.demos.common.presentation.DemoListActivity;
import com.estimote.apps.main.demos.mirror.DemoProgressActivity;
import com.estimote.apps.main.demos.mirror.displayer.RetailSingleDisplayer;
import com.estimote.apps.main.tracker.TrackerEvent;
import com.estimote.apps.main.tracker.event.MixpanelEvent;
import com.estimote.sdk.mirror.context.MirrorContextManager;

public class RetailProgressActivity extends DemoProgressActivity {

  private RetailSingleDisplayer retailDisplayer;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    MirrorContextManager mirrorContextManager = EstimoteApplication.getMirrorContextManagerInstance(this);
    // The displayer writes its first-zone and zone-change properties into this inherited tracker
    // event.
    retailDisplayer = new RetailSingleDisplayer(this, mirrorContextManager, trackerEvent);
    retailDisplayer.initialize(true);
  }

  @Override
  public TrackerEvent getDemoTrackerEvent() {
    // A new event keyed by the retail demo is returned on each call.
    return new TrackerEvent(MixpanelEvent.MIRROR_DEMO_RETAIL.getEventKey());
  }

  @Override
  public void finishProgressActivity() {
    // Must come before wasInitializedSuccessfully() is read so pending requests are cancelled and
    // statistics stored first.
    retailDisplayer.terminate();
    Intent upIntent = new Intent(this, DemoListActivity.class);
    // The list screen reads the mirror container by ordinal.
    upIntent.putExtra("demo_container", DemoContainer.MIRROR.ordinal());
    // True only if some zone was displayed before termination.
    upIntent.putExtra("was_single_user_demo_initialized", retailDisplayer.wasInitializedSuccessfully());
    NavUtils.navigateUpTo(RetailProgressActivity.this, upIntent);
    finish();
  }

  @Override
  public int getDemoImageRes() {
    return R.drawable.demo_mirror_distance_progress_image;
  }

  @Override
  public int getDemoPrimaryDescriptionRes() {
    return R.string.demo_mirror_retail_progress_main_description;
  }

  @Override
  public int getDemoSecondaryDescriptionRes() {
    return R.string.demo_mirror_retail_progress_secondary_description;
  }

  @Override
  public int getDemoTitleRes() {
    return R.string.demo_in_progress;
  }

  @Override
  public int getStatusBarColorRes() {
    return R.color.mirror_status_bar;
  }

}
