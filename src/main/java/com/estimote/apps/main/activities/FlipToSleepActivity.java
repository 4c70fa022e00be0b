/*
 * Lets the user toggle flip-to-sleep for one device and hands the switch state back to the caller.
 * onCreate seeds the switch from the launch Intent and picks a device-coloured image by looking up
 * the MAC address in the device cache. Both the toolbar arrow and the system back key go through
 * onBackPressed, which returns the switch state as RESULT_OK.
 */
package com.estimote.apps.main.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.estimote.apps.main.R;
import com.estimote.apps.main.cache.DeviceCache;
import com.estimote.coresdk.cloud.model.Color;
import com.estimote.coresdk.recognition.utils.MacAddress;

public class FlipToSleepActivity extends BaseActivity {

  @BindView(R.id.flip_to_sleep_switch)
  SwitchCompat flipToSleepSwitch;

  @BindView(R.id.flip_to_sleep_image)
  ImageView flipToSleepImage;

  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @BindView(R.id.toolbar_title)
  TextView toolbarTitle;

  private MacAddress macAddress;

  /**
   * The same "flip_to_sleep_enabled" key carries the switch state back in onBackPressed.
   */
  public static Intent createIntent(Context context, boolean isFlipToSleepEnabled, MacAddress macAddress) {
    Intent intent = new Intent(context, FlipToSleepActivity.class);
    intent.putExtra("flip_to_sleep_enabled", isFlipToSleepEnabled);
    intent.putExtra("mac_address", macAddress);


    return intent;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_flip_to_sleep);
    ButterKnife.bind(this);

    setupToolbar();

    // A missing extra leaves the switch off.
    boolean isFlipToSleepEnabled = getIntent().getBooleanExtra("flip_to_sleep_enabled", false);
    flipToSleepSwitch.setChecked(isFlipToSleepEnabled);

    macAddress = getIntent().getParcelableExtra("mac_address");
    // The cached colour is keyed by the MAC address in hex form.
    flipToSleepImage.setImageResource(resourceForColor(DeviceCache.getCache(this).getDeviceColor(macAddress.toHexString())));
  }

  private void setupToolbar() {
    toolbarTitle.setText(R.string.flip_to_sleep_mode);
    setSupportActionBar(toolbar);
  }

  @OnClick(R.id.toolbar_action_back)
  public void onClick(View view) {
    onBackPressed();
  }

  @Override public void onBackPressed() {
    // Every exit returns RESULT_OK with the switch state, even when the user did not change it.
    Intent intent = new Intent();
    intent.putExtra("flip_to_sleep_enabled", flipToSleepSwitch.isChecked());
    setResult(RESULT_OK, intent);
    super.onBackPressed();
  }

  /**
   * Maps a cached colour to its image, so MINT_COCKTAIL gives the green image; a null colour or
   * one without a case falls back to the unknown image.
   */
  private int resourceForColor(Color color) {
    if (color == null) {
      return R.drawable.flip_to_sleep_unknown;
    }
    switch (color) {
      case ICY_MARSHMALLOW:
        return R.drawable.flip_to_sleep_blue;
      case MINT_COCKTAIL:
        return R.drawable.flip_to_sleep_green;
      case BLUEBERRY_PIE:
        return R.drawable.flip_to_sleep_purple;
      case WHITE:
        return R.drawable.flip_to_sleep_white;
      default:
        return R.drawable.flip_to_sleep_unknown;
    }
  }
}
