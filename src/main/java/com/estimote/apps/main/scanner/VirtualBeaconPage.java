/*
 * A page that turns the phone into a virtual beacon from a switch, and shows a looping animation
 * and a label while it broadcasts. The constructor creates the VirtualBeacon with one data
 * provider, inflates the layout, binds the views and registers a status callback. A switch click
 * only starts or stops the beacon; the callback is what updates the image, the label and the
 * switch. onAttachedToWindow brings the switch and visuals back in line with the beacon's current
 * state. The ScannerPage callbacks are left empty, since this page shows no scan results.
 */
package com.estimote.apps.main.scanner;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.estimote.apps.main.R;
import com.estimote.apps.main.scanner.model.GenericBeacon;
import com.estimote.apps.main.virtualbeacon.EstimoteVirtualBeaconUtils;
import com.estimote.apps.main.virtualbeacon.VirtualBeacon;

import java.util.List;

public class VirtualBeaconPage extends FrameLayout implements ScannerPage {

  @BindView(R.id.beacon_image)
  ImageView beaconImage;

  @BindView(R.id.virtual_beacon_enable_switch)
  SwitchCompat virtualBeaconEnableSwitch;

  @BindView(R.id.broadcasting_text)
  TextView broadcastingText;

  private VirtualBeacon virtualBeacon;
  private Animation broadcastAnimation;

  public VirtualBeaconPage(Context context) {
    super(context);
    virtualBeacon = new VirtualBeacon(context);
    virtualBeacon.addBeaconDataProvider(EstimoteVirtualBeaconUtils.getEddystoneVirtualBeacon());
    inflate(context, R.layout.virtual_beacon, this);
    // The bind must come after inflate, because the @BindView fields are looked up among the
    // inflated children; until then they are null.
    ButterKnife.bind(this);
    broadcastAnimation = AnimationUtils.loadAnimation(context, R.anim.broadcast);
    // With INFINITE repeats in RESTART mode, the animation loops from its start until
    // clearAnimation is called.
    broadcastAnimation.setRepeatCount(Animation.INFINITE);
    broadcastAnimation.setRepeatMode(Animation.RESTART);
    virtualBeacon.setStatusCallback(new VirtualBeacon.StatusCallback() {

      @Override
      public void onStart() {
        // Rewinds the shared animation so each new broadcast plays it from the beginning.
        broadcastAnimation.reset();
        beaconImage.startAnimation(broadcastAnimation);
        broadcastingText.setVisibility(View.VISIBLE);
      }

      @Override
      public void onStop() {
        // Unchecks the switch here, so it follows the beacon whenever the stop callback fires, not
        // only after a click.
        virtualBeaconEnableSwitch.setChecked(false);
        beaconImage.clearAnimation();
        broadcastingText.setVisibility(View.GONE);
      }
    });
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // The VirtualBeacon lives as long as the page and can still be broadcasting when the page is
    // attached again, so the UI is set from isBroadcasting instead of being assumed off.
    if (virtualBeacon.isBroadcasting()) {
      virtualBeaconEnableSwitch.setChecked(true);
      broadcastAnimation.reset();
      beaconImage.startAnimation(broadcastAnimation);
      broadcastingText.setVisibility(View.VISIBLE);
    } else {
      virtualBeaconEnableSwitch.setChecked(false);
      beaconImage.clearAnimation();
      broadcastingText.setVisibility(View.GONE);
    }
  }

  @OnClick(R.id.virtual_beacon_enable_switch)
  public void onClick(View view) {
    // By the time the click arrives the switch has already toggled, so isChecked gives the newly
    // wanted state.
    if (virtualBeaconEnableSwitch.isChecked()) {
      virtualBeacon.start();
    } else {
      virtualBeacon.stop();
    }
  }

  /**
   * Lets the owner of the page stop broadcasting without going through the switch.
   */
  public void stop() {
    virtualBeacon.stop();
  }

  @Override
  public void onBeaconsFound(List<GenericBeacon> beacons, boolean showResolvableDevices) {

  }

  @Override
  public void onScanStart() {

  }

  @Override
  public void onScanStop() {

  }
}
