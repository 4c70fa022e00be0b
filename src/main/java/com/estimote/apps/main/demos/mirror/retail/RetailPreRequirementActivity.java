/*
 * Intro screen for the retail demo, supplying the base activity with the start button's look and
 * the retail title and descriptions, reusing the distance demo's image. Its button opens the
 * retail progress screen and closes this one.
 */
package com.estimote.apps.main.demos.mirror.retail;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.estimote.apps.main.R;
import com.estimote.apps.main.demos.mirror.DemoPreRequirementActivity;

public class RetailPreRequirementActivity extends DemoPreRequirementActivity {

  @Override
  public View.OnClickListener getButtonOnClickListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(RetailPreRequirementActivity.this, RetailProgressActivity.class);
        startActivity(intent);
        // Closing this screen means back from the progress screen does not return here.
        finish();
      }
    };
  }

  @Override
  public Drawable getButtonDrawableLeft() {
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
    return R.string.demo_mirror_retail_main_description;
  }

  @Override
  public int getDemoSecondaryDescriptionRes() {
    return R.string.demo_mirror_retail_secondary_description;
  }

  @Override
  public int getDemoTitleRes() {
    return R.string.demo_mirror_retail_title;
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
