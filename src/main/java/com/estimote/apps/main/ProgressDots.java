/*
 * Draws a row of dot images that signals progress, success, failure or a locked state. The
 * constructor reads the dot count, spacing, scale and gradient flags from XML attributes and
 * builds the dots once. startAnimation then loops each dot's fade in and out with a staggered
 * start, and each show method cancels those loops before setting alphas and toggling the cross and
 * lock icons. The dots and animators arrays share indices and length, both fixed at construction.
 */
package com.estimote.apps.main;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.estimote.apps.main.utils.UiUtils;

public class ProgressDots extends FrameLayout {

  @BindView(R.id.dots_holder) LinearLayout dotsHolder;
  @BindView(R.id.red_cross) ImageView redCrossImage;
  @BindView(R.id.locked_sign) ImageView lockedImage;

  private ImageView[] dots;
  /**
   * Holds one slot per dot for its latest animator; slots stay null until startAnimation runs,
   * which is why cancelAnimations checks for null.
   */
  private ViewPropertyAnimator[] animators;

  /**
   * Read once from attributes. When both flags are set, the show methods prefer the left gradient,
   * while the constructor applies left and then right, so the right gradient wins there.
   */
  boolean rightGradient, leftGradient;

  public ProgressDots(Context context) {
    this(context, null);
  }

  public ProgressDots(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ProgressDots(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    inflate(context, R.layout.progress_dots, this);

    ButterKnife.bind(this);

    Resources.Theme theme = context.getTheme();
    TypedArray styledAttributes =
        theme.obtainStyledAttributes(attrs, R.styleable.ProgressDots, 0, 0);

    try {
      // Attribute indices within R.styleable.ProgressDots
      int dotsMargin = styledAttributes.getInteger(2, 8);
      // When an attribute is absent the defaults are a margin of 8 dp, 3 dots, scale 1 and no
      // gradient on either side.
      int dotsCount = styledAttributes.getInteger(1, 3);
      float dotsScale = styledAttributes.getFloat(4, 1f);
      leftGradient = styledAttributes.getBoolean(0, false);
      rightGradient = styledAttributes.getBoolean(3, false);

      dots = new ImageView[dotsCount];
      animators = new ViewPropertyAnimator[dotsCount];

      // The same dp margin goes on all four sides, so neighbouring dots sit two margins apart: the
      // default 8 dp gives 16 dp gaps.
      int margin = UiUtils.INSTANCE.dpToPx(context, dotsMargin);
      for (int i = 0; i < dotsCount; i++) {
        ImageView image = new ImageView(context);
        image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_dot));
        // Scale is applied at draw time and does not change measured size, so layout spacing stays
        // that of the unscaled drawable.
        image.setScaleX(dotsScale);
        image.setScaleY(dotsScale);

        LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(margin, margin, margin, margin);
        dotsHolder.addView(image, layoutParams);

        dots[i] = image;
      }

      if (leftGradient) {
        setLeftGradientAlphaForDots();
      }
      if (rightGradient) {
        setRightGradientAlphaForDots();
      }
    } finally {
      // Recycled in finally so the TypedArray is released even if building the dots throws.
      styledAttributes.recycle();
    }
    
    // Counter-rotates the cross and lock icons so they stay upright when the whole view is
    // rotated; a view rotation of 90 gives them -90.
    if (getRotation() != 0) {
      redCrossImage.setRotation(-getRotation());
      lockedImage.setRotation(-getRotation());
    }
  }

  public void startAnimation() {
    setVisibility(VISIBLE);
    redCrossImage.setVisibility(GONE);
    lockedImage.setVisibility(GONE);

    // Starts every dot fully transparent so its first step is a fade in.
    setAlphaForAllDots(0.0f);

    for (int i = 0, size = dots.length; i < size; i++) {
      // Dot i waits 300*i ms before its first fade: with 3 dots the fades begin at 0, 300 and 600
      // ms, and each lasts 500 ms.
      startAnimation(i, 300 * i, 500, 500, true, true);
    }
  }

  public void showSuccess() {
    setVisibility(VISIBLE);
    cancelAnimations();
    if (leftGradient) {
      setLeftGradientAlphaForDots();
    } else if (rightGradient) {
      setRightGradientAlphaForDots();
    } else {
      setAlphaForAllDots(1.0f);
    }
    redCrossImage.setVisibility(GONE);
    lockedImage.setVisibility(GONE);
  }
  
  /**
   * Unlike the other show methods, this one sets no alpha, so the dots freeze at whatever alpha
   * the cancelled fades had reached.
   */
  public void showConnection() {
    setVisibility(VISIBLE);
    cancelAnimations();
    redCrossImage.setVisibility(GONE);
    lockedImage.setVisibility(GONE);
  }

  public void showFailure() {
    setVisibility(VISIBLE);
    cancelAnimations();
    setAlphaForAllDots(0.3f);
    redCrossImage.setVisibility(VISIBLE);
    lockedImage.setVisibility(GONE);
  }

  public void showLocked() {
    setVisibility(VISIBLE);
    cancelAnimations();
    lockedImage.setVisibility(VISIBLE);
    redCrossImage.setVisibility(GONE);
    if (leftGradient) {
      setLeftGradientAlphaForDots();
    } else if (rightGradient) {
      setRightGradientAlphaForDots();
    } else {
      setAlphaForAllDots(0.3f);
    }
  }

  public void hide() {
    setVisibility(INVISIBLE);
  }

  private void startAnimation(final int index,
      final int delay, final int duration,
      final int sustainTime,
      final boolean fadeIn,
      boolean firstTime) {

    // Only the first step uses the stagger; every later step waits sustainTime (500 ms). Each dot
    // therefore repeats hold-then-fade steps of 1000 ms, and the offsets between dots are kept.
    int startDelay = firstTime ? delay : sustainTime;

    animators[index] = dots[index].animate()
        .setStartDelay(startDelay)
        .alpha(fadeIn ? 1.0f : 0.0f)
        .setDuration(duration)
        .withEndAction(new Runnable() {
          // Runs only when the fade ends without being cancelled, so cancelAnimations stops the
          // loop; otherwise it restarts the same dot with the fade direction flipped.
          @Override public void run() {
            startAnimation(index, delay, duration, sustainTime, !fadeIn, false);
          }
        });
    animators[index].start();
  }

  private void cancelAnimations() {
    // Null slots are skipped, which covers a show call made before startAnimation ever ran.
    for (ViewPropertyAnimator animator : animators) {
      if (animator != null) {
        animator.cancel();
      }
    }
  }

  private void setAlphaForAllDots(float alpha) {
    for (ImageView dot : dots) {
      dot.setAlpha(alpha);
    }
  }

  private void setLeftGradientAlphaForDots() {
    float alpha = 0.4f;
    for (ImageView dot : dots) {
      dot.setAlpha(alpha);
      // Adds 0.2 per dot, starting from 0.4: three dots get 0.4, 0.6 and 0.8, and a fourth would
      // reach about 1.0.
      alpha += 0.2;
    }
  }

  private void setRightGradientAlphaForDots() {
    float alpha = 1f;
    for (ImageView dot : dots) {
      dot.setAlpha(alpha);
      // Subtracts 0.2 per dot, starting from 1: three dots get 1.0, 0.8 and 0.6, and a sixth dot
      // would be at about zero.
      alpha -= 0.2;
    }
  }
}
