/*
 * Intro screen for the distance demo, supplying the base activity with the start button's look and
 * the demo's title, image and descriptions as resource ids. Tapping the button opens the distance
 * progress screen while this screen stays on the back stack.
 */
package com.estimote.apps.main.demos.mirror.distance;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.estimote.apps.main.R;
import com.estimote.apps.main.demos.mirror.DemoPreRequirementActivity;

public class DistancePreRequirementActivity extends DemoPreRequirementActivity {

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View.OnClickListener getButtonOnClickListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // This screen is not finished here, so pressing back from the progress screen returns to
        // it.
        Intent intent = new Intent(DistancePreRequirementActivity.this, DistanceProgressActivity.class);
        startActivity(intent);
      }
    };
  }

  @Override
  public Drawable getButtonDrawableLeft() {
    // Unlike the other getters, this resolves the drawable itself rather than returning a resource
    // id.
    return ContextCompat.getDrawable(this, R.drawable.ic_icon_start_demo);
  }

  @Override
  public int getButtonBackgroundRes() {
    return R.drawable.blueberry_rounded_button;
  }

  @Override
  public int getButtonDescription() {
    return R.string.start_demo;
  }

  @Override
  public int getButtonTextColorRes() {
    return R.color.text_white;
  }

  @Override
  public int getDemoImageRes() {
    return R.drawable.demo_mirror_distance_pre_req_image;
  }

  @Override
  public int getDemoPrimaryDescriptionRes() {
    return R.string.demo_mirror_distance_main_description;
  }

  @Override
  public int getDemoSecondaryDescriptionRes() {
    return R.string.demo_mirror_distance_secondary_description;
  }

  @Override
  public int getDemoTitleRes() {
    return R.string.demo_mirror_distance_title;
  }

  @Override
  public int getStatusBarColorRes() {
    return R.color.mirror_status_bar;
  }

  @Override
  public int getToolbarColorRes() {
    return R.color.tile_demo_mirror;
  }
}
