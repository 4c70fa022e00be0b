/*
 * Flips a single image like a card as a loading indicator, swapping in a random beacon or sticker
 * picture each time it turns edge-on, or shows a text message in its place. Each flip is a chain:
 * after a delay the image turns 90 degrees while fading, its picture is replaced, it jumps to -90
 * degrees, and it turns back face-on while fading in. The end action of that last step sets up the
 * next flip. Attaching to a window starts the chain, and detaching cancels it and drops the stored
 * animator.
 */
package com.estimote.apps.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.estimote.apps.main.utils.UiUtils;

import java.util.Random;

public class ProgressEstimote extends FrameLayout {
  private static final int DURATION = 150;
  /**
   * The delay equals the duration, so each flip waits 150 ms, turns out for 150 ms and turns back
   * for 150 ms, 450 ms per cycle.
   */
  private static final int DELAY = DURATION;

  @BindView(R.id.progress_beacon_image) ImageView image;
  @BindView(R.id.progress_beacon_message) TextView messageText;

  private final int[] beacons = {
      R.drawable.beacon_blueberry_small,
      R.drawable.beacon_icy_small,
      R.drawable.beacon_mint_small
  };

  private final int[] nearables = {
      R.drawable.sticker_radar_pink,
      R.drawable.sticker_radar_green,
      R.drawable.sticker_radar_yellow,
      R.drawable.sticker_radar_blue,
      R.drawable.sticker_radar_beetrot,
      R.drawable.sticker_radar_purple
  };

  private final Random random = new Random();

  /**
   * Flips on every picture change, so beacon and sticker pictures take turns.
   */
  private boolean isBeaconsGroup = true;
  private ViewPropertyAnimator animator;

  public ProgressEstimote(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflate(context, R.layout.progress_estimote, this);
    ButterKnife.bind(this);
  }

  public ProgressEstimote(Context context) {
    this(context, null);
  }

  public ProgressEstimote(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void setupAnimation() {
    animator = image.animate()
        .alpha(0.25f)
        .rotationYBy(90f)
        .setDuration(DURATION)
        .setInterpolator(new AccelerateInterpolator())
        .setStartDelay(DELAY)
        .withEndAction(new Runnable() {
          @Override public void run() {
            setRandomImage();
            // Each cycle goes from 0 to 90 degrees, jumps to -90, then returns to 0, so the
            // picture changes while the image is edge-on and the rotation never drifts.
            image.setRotationY(-90f);
            image.animate()
                .alpha(1f)
                .rotationYBy(90f)
                .setDuration(DURATION)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(new Runnable() {
                  @Override public void run() {
                    // Builds the next cycle; the chain ends only when a cancel stops an animation
                    // before its end action runs.
                    setupAnimation();
                  }
                })
                .start();
          }
        });
  }

  public void startAnimation() {
    image.setVisibility(VISIBLE);
    messageText.setVisibility(GONE);

    // Builds the animation only when none is stored, for example after a detach has nulled it.
    if (animator == null) {
      setupAnimation();
    }
    animator.start();
  }

  public void showText(String text) {
    image.setVisibility(GONE);
    messageText.setVisibility(VISIBLE);
    messageText.setText(text);
  }

  /**
   * Picks uniformly within the current group: a beacon pick is one of three drawables and a
   * sticker pick one of six.
   */
  private void setRandomImage() {
    UiUtils.INSTANCE.setImageResource(image,
        isBeaconsGroup ? beacons[random.nextInt(beacons.length)]
            : nearables[random.nextInt(nearables.length)]);
    isBeaconsGroup = !isBeaconsGroup;
  }

  /**
   * Sets up and starts the flip on every attach, so a view re-attached after detaching resumes
   * flipping.
   */
  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    setupAnimation();
    startAnimation();
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (animator != null) {
      animator.cancel();
      image.clearAnimation();
      animator = null;
    }
  }
}
