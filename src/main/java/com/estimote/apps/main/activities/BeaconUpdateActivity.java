/*
 * Drives the screen that shows a beacon update. The activity takes its ConfigurableDevice from the
 * intent built by createIntent and hands itself to a BeaconUpdatePresenter. The presenter then
 * calls changeState, setFailState and setUpdateProgress to move the UI through its initial,
 * updating, success and fail looks. Progress is animated through one shared ValueAnimator that
 * feeds both the ProgressCloud and the title. While the presenter's state is UPDATING, back
 * presses are dropped and the up arrow is disabled.
 */
package com.estimote.apps.main.activities;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.estimote.apps.main.ProgressCloud;
import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.presenters.BeaconUpdatePresenter;
import com.estimote.apps.main.utils.UiUtils;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;

public class BeaconUpdateActivity extends ToolbarBaseActivity {
  /**
   * Physical beacon size, used by getScaledBeaconBitmap so the contour image is drawn at
   * real-world size on the current screen.
   */
  private static final double BEACON_HEIGHT_INCHES = 2.32;
  private static final double BEACON_WIDTH_INCHES = 1.57;

  @BindView(R.id.beacon_update_main_container) RelativeLayout mainContainer;
  @BindView(R.id.beacon_update_contour) ImageView beaconContour;
  @BindView(R.id.beacon_update_status) TextView updateStatus;
  @BindView(R.id.beacon_update_cloud) public ProgressCloud progressCloud;

  private BeaconUpdatePresenter presenter;

  private ValueAnimator percentAnimator;

  /**
   * The extra key must match the one read in onCreate; the device travels as a Parcelable.
   */
  public static Intent createIntent(Context context, ConfigurableDevice configurableDevice) {
    Intent intent = new Intent(context, BeaconUpdateActivity.class);
    intent.putExtra("configurable_device", configurableDevice);

    return intent;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_beacon_update);
    setTitle(R.string.title_beacon_update);
    // getExtras() is dereferenced directly, so the activity must be started with the intent from
    // createIntent or one carrying the same extra.
    ConfigurableDevice configurableDevice =
        getIntent().getExtras().getParcelable("configurable_device");
    presenter = new BeaconUpdatePresenter(this, configurableDevice);
  }

  public void changeState(final BeaconUpdatePresenter.State state) {
    switch (state) {
      case INITIAL:
        setInitialState();
        break;

      case UPDATING:
        setUpdatingState();
        break;

      case SUCCESS:
        setSuccessState();
        break;

      case FAIL:
        // No exception is passed, so the status text keeps its previous content; only a direct
        // setFailState call with an exception shows an error message.
        setFailState(null);
        break;

      default:
        break;
    }
  }

  private void setInitialState() {
    updateStatus.setVisibility(View.VISIBLE);
    updateStatus.setText(getString(R.string.beacon_update_status_initial));
    beaconContour.setImageBitmap(getScaledBeaconBitmap(R.drawable.beacon_white_contour));
  }

  private void setUpdatingState() {
    updateStatus.setVisibility(View.INVISIBLE);
    progressCloud.setVisibility(View.VISIBLE);
    mainContainer.setBackgroundColor(getResources().getColor(R.color.background_green));

    // The login icon and up arrow are off during the update; success and fail turn the up arrow
    // back on, matching the back-press lock in onBackPressed.
    disableLoginIcon();
    enableUpArrow(false);
  }

  private void setSuccessState() {
    updateStatus.setVisibility(View.VISIBLE);
    updateStatus.setText(getString(R.string.beacon_update_status_success));
    progressCloud.setVisibility(View.INVISIBLE);
    setTitle(getString(R.string.beacon_updated));

    enableUpArrow(true);
  }

  public void setFailState(@Nullable DeviceConnectionException e) {
    updateStatus.setVisibility(View.VISIBLE);
    if (e != null) {
      updateStatus.setText(getString(R.string.beacon_update_status_fail, e.getMessage()));
    }
    progressCloud.setVisibility(View.INVISIBLE);
    // Resetting to 0 lets a later update start the cloud from empty.
    progressCloud.setProgress(0.0f);
    mainContainer.setBackgroundColor(getResources().getColor(R.color.background_red));
    setTitle(getString(R.string.update_failed));

    enableUpArrow(true);
  }

  private Bitmap getScaledBeaconBitmap(int drawable) {
    DisplayMetrics dm = getResources().getDisplayMetrics();
    // target size in pixels matching the physical beacon dimensions on this screen
    final double newImageWidth = dm.xdpi * BEACON_WIDTH_INCHES;
    final double newImageHeight = dm.ydpi * BEACON_HEIGHT_INCHES;

    BitmapFactory.Options options = new BitmapFactory.Options();
    // Sampling by 2 decodes at half width and height to save memory; the final size comes only
    // from the scale below.
    options.inSampleSize = 2;
    options.inDither = false;
    Bitmap beaconBitmap = BitmapFactory.decodeResource(getResources(), drawable, options);

    // The int casts truncate: at xdpi 320 the width is 320 × 1.57 = 502.4, so 502 px, and at ydpi
    // 320 the height is 742.4, so 742 px. Passing false skips bilinear filtering.
    return Bitmap.createScaledBitmap(beaconBitmap, (int) newImageWidth, (int) newImageHeight,
        false);
  }

  public void setUpdateProgress(float currentProgress, float endProgress) {
    animateUpdateProgressTitle(currentProgress, endProgress);
  }

  public void animateUpdateProgressTitle(final float fromValue, final float toValue) {
    // Only forward progress animates: an equal or lower target is dropped, so the cloud never
    // moves backwards.
    if (fromValue >= toValue) {
      return;
    }
    // Cancelling the previous animator keeps two animations from writing progress and title at the
    // same time.
    if (percentAnimator != null) {
      percentAnimator.cancel();
    }
    percentAnimator =
        ValueAnimator.ofFloat(fromValue, toValue).setDuration(UiUtils.INSTANCE.getANIMATION_DURATION_MILLIS());
    percentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator animation) {
        Float animatedValue = (Float) animation.getAnimatedValue();
        progressCloud.setProgress(animatedValue);
        // Values are treated as fractions: 0.375 shows 37 in the title, because the int cast
        // truncates.
        setTitle(getString(R.string.updating, (int) (animatedValue * 100)));
      }
    });
    percentAnimator.start();
  }

  @Override public void onBackPressed() {
    if (presenter.currentState == BeaconUpdatePresenter.State.UPDATING) {
      // we do not allow the user to navigate back while the update is in progress
      return;
    }
    super.onBackPressed();
  }
}
