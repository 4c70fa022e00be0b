/*
 * Lets the user choose between development and deployed access mode for a configurable device, and
 * returns that choice to the caller. createIntent puts the device and the current mode into
 * extras. onCreate reads them back, greys out and disables both options when the caller marks the
 * user as not the owner, and draws the starting selection. The two click handlers only switch
 * which checkmark image is visible and the state of both progress-dot views. That visibility is
 * the only record of the selection, and onDone reads it when the save action fires.
 */
package com.estimote.apps.main.details.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.estimote.apps.main.ProgressDots;
import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.SaveCancelActivity;
import com.estimote.apps.main.cache.DeviceCache;
import com.estimote.apps.main.utils.UiUtils;
import com.estimote.coresdk.cloud.model.Color;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.squareup.picasso.Picasso;

public class AccessModeActivity extends SaveCancelActivity {

    @BindView(R.id.on_off_deployed_image)
    ImageView deployedImage;
    @BindView(R.id.on_off_development_image)
    ImageView developmentImage;
    @BindView(R.id.development_mode_title)
    TextView separatorText;
    @BindView(R.id.beacon_image_view)
    ImageView beaconImageView;
    @BindView(R.id.connection_dots_1)
    ProgressDots connectionDots1;
    @BindView(R.id.connection_dots_2)
    ProgressDots connectionDots2;
    @BindView(R.id.development_text_view)
    TextView developmentTextView;
    @BindView(R.id.deployment_text_view)
    TextView deployedTextView;
    @BindView(R.id.development_container)
    FrameLayout developmentContainer;
    @BindView(R.id.deployed_container)
    FrameLayout deployedContainer;

    private ConfigurableDevice configurableDevice;

    private boolean isOwner;

    /**
     * Builds the launch intent, where accessMode true means development mode. No "is_owner" extra
     * is set here, so onCreate falls back to true and the screen can be edited.
     */
    public static Intent createIntent(Context context, ConfigurableDevice configurableDevice, boolean accessMode) {
        Intent intent = new Intent(context, AccessModeActivity.class);
        intent.putExtra("configurable_device", configurableDevice);
        intent.putExtra("value", accessMode);
        return intent;
    }

    /**
     * Only an owner gets RESULT_OK with the chosen mode under "value". For a non-owner the
     * activity just finishes with no result set, which Android reports to the caller as
     * RESULT_CANCELED.
     */
    @Override
    protected void onDone() {
        if (isOwner) {
            Intent output = new Intent();
            // The selection is read back from view visibility, not from a field. onCreate's
            // development branch and onDevelopment make developmentImage VISIBLE, and onDeployed
            // makes it INVISIBLE.
            boolean developmentOn = (developmentImage.getVisibility() == View.VISIBLE);
            output.putExtra("value", developmentOn);
            setResult(RESULT_OK, output);
        }
        finish();
    }

    @Override
    protected int getDoneLabel() {
        return R.string.save_access_mode;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_access_mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "value" extra defaults to deployed mode (false).
        boolean developmentMode = getIntent().getBooleanExtra("value", false);
        configurableDevice = getIntent().getExtras().getParcelable("configurable_device");
        // The device is needed below, because its id in hex form is the key for the cached beacon
        // color.
        Preconditions.checkNotNull(configurableDevice);
        isOwner = getIntent().getBooleanExtra("is_owner", true);

        // Non-owners still see the current mode, but with greyed text and icons. Both containers
        // are made non-clickable so the handlers cannot change the mode, and onDone then returns
        // no result.
        if (!isOwner) {
            separatorText.setText(R.string.not_owner_mode_title);
            developmentTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_grayed));
            deployedTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_grayed));
            deployedImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.text_grayed));
            developmentImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.text_grayed));
            developmentContainer.setClickable(false);
            deployedContainer.setClickable(false);
        }

        // This applies the same view state as onDevelopment and onDeployed for the initial mode,
        // so these branches must stay in step with those handlers.
        if (developmentMode) {
            developmentImage.setVisibility(View.VISIBLE);
            deployedImage.setVisibility(View.INVISIBLE);
            connectionDots1.showSuccess();
            connectionDots2.showSuccess();
        } else {
            developmentImage.setVisibility(View.INVISIBLE);
            deployedImage.setVisibility(View.VISIBLE);
            connectionDots1.showLocked();
            connectionDots2.showLocked();
        }

        // The beacon picture is chosen from the color cached for this device id and loaded into
        // beaconImageView with Picasso.
        Color cachedColor = DeviceCache.getCache(getApplicationContext()).getDeviceColor(configurableDevice.deviceId.toHexString());
        Picasso.with(getApplicationContext())
                .load(UiUtils.INSTANCE.getBeaconColorResource(cachedColor))
                .into(beaconImageView);
    }

    /**
     * A tap repeats the development branch of onCreate. Nothing is saved until onDone.
     */
    @OnClick(R.id.development_container)
    public void onDevelopment() {
        developmentImage.setVisibility(View.VISIBLE);
        deployedImage.setVisibility(View.INVISIBLE);
        connectionDots1.showSuccess();
        connectionDots2.showSuccess();
    }

    /**
     * A tap repeats the deployed branch of onCreate, showing locked dots.
     */
    @OnClick(R.id.deployed_container)
    public void onDeployed() {
        developmentImage.setVisibility(View.INVISIBLE);
        deployedImage.setVisibility(View.VISIBLE);
        connectionDots1.showLocked();
        connectionDots2.showLocked();
    }
}
