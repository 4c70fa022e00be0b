/*
 * Runs the distance demo while the base progress screen is shown: on creation it builds a distance
 * displayer from the shared mirror context manager and the inherited tracker event, then starts
 * the near and far display requests with retry enabled. Finishing terminates the displayer, then
 * navigates up to the mirror demo list, passing whether any zone was ever displayed.
 */
package com.estimote.apps.main.demos.mirror.distance;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;

import com.estimote.apps.main.EstimoteApplication;
import com.estimote.apps.main.R;
import com.estimote.apps.main.demos.common.domain.DemoContainer;
import com.estimote.apps.main.demos.common.presentation.DemoListActivity;
import com.estimote.apps.main.demos.mirror.DemoProgressActivity;
import com.estimote.apps.main.demos.mirror.displayer.DistanceSingleDisplayer;
import com.estimote.apps.main.tracker.TrackerEvent;
import com.estimote.apps.main.tracker.event.MixpanelEvent;
import com.estimote.sdk.mirror.context.MirrorContextManager;

public class DistanceProgressActivity extends DemoProgressActivity {

  private DistanceSingleDisplayer distanceDisplayer;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    MirrorContextManager mirrorContextManager = EstimoteApplication.getMirrorContextManagerInstance(this);
    // The inherited tracker event is shared with the displayer, which adds its zone properties to
    // it.
    distanceDisplayer = new DistanceSingleDisplayer(this, mirrorContextManager, trackerEvent);
    // Passing true asks the context manager to retry the first display requests if they fail.
    distanceDisplayer.initialize(true);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public TrackerEvent getDemoTrackerEvent() {
    // Returns a new event on each call, keyed by the distance demo.
    return new TrackerEvent(MixpanelEvent.MIRROR_DEMO_DISTANCE.getEventKey());
  }

  @Override
  public void finishProgressActivity() {
    // Terminating first cancels pending display requests and records zone statistics before
    // leaving the screen.
    distanceDisplayer.terminate();
    Intent upIntent = new Intent(this,
      DemoListActivity.class);
    // The list screen receives the container as its enum ordinal, not its name.
    upIntent.putExtra("demo_container",
      DemoContainer.MIRROR.ordinal());
    upIntent.putExtra("was_single_user_demo_initialized",
      distanceDisplayer.wasInitializedSuccessfully());
    // navigateUpTo goes back to the list activity; finish() then closes this screen.
    NavUtils.navigateUpTo(DistanceProgressActivity.this, upIntent);
    finish();
  }

  @Override
  public int getDemoImageRes() {
    return R.drawable.demo_mirror_distance_progress_image;
  }

  @Override
  public int getDemoPrimaryDescriptionRes() {
    return R.string.demo_mirror_distance_progress_primary_description;
  }

  @Override
  public int getDemoSecondaryDescriptionRes() {
    return R.string.demo_mirror_distance_progress_secondary_description;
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
