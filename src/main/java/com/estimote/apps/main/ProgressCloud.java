/*
 * Shows progress by vertically scaling a bound green child view. setProgress clamps its input to
 * the range 0 to 1 first, so 1.5 gives full height and -0.2 collapses the view to zero height.
 */
package com.estimote.apps.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

public class ProgressCloud extends FrameLayout {

  @BindView(R.id.progress_cloud_green) View cloudGreen;

  public ProgressCloud(Context context) {
    this(context, null);
  }

  public ProgressCloud(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ProgressCloud(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    inflate(context, R.layout.progress_cloud, this);
    // Binds after inflation so cloudGreen exists before setProgress can be called.
    ButterKnife.bind(this);
  }

  public void setProgress(float progress) {
    cloudGreen.setScaleY(normalizeProgress(progress));
  }

  private static float normalizeProgress(float progress) {
    if (progress < 0.0f) return 0.0f;
    if (progress > 1.0f) return 1.0f;
    return progress;
  }
}
