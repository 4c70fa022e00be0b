/*
 * Shows the three broadcasting schemes for a device, lets the user check one, and returns it to
 * the caller. onCreate fills each item view with its scheme, draws the beacon in its cached color
 * and applies the scheme passed in. It then starts a cloud request for battery lifetimes, which
 * fills the items when it returns. Clicks map the tapped view id to a scheme through a static
 * table and go through setSelectedPacket. That method keeps the single selectedPacket field and
 * keeps the illustration and check marks in step with it, and onDone returns that field.
 */
package com.estimote.apps.main.details.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.estimote.apps.main.EstimoteAppLogger;
import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.SaveCancelActivity;
import com.estimote.apps.main.cache.DeviceCache;
import com.estimote.apps.main.details.view.custom.BroadcastingSchemeItemView;
import com.estimote.apps.main.utils.UiUtils;
import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.BeaconExpectedLifetime;
import com.estimote.coresdk.cloud.model.BroadcastingScheme;
import com.estimote.coresdk.cloud.model.Color;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import java.util.HashMap;
import java.util.Map;

public class BroadcastingSchemeActivity extends SaveCancelActivity {
    /**
     * Maps each item view's id to its scheme, so one click handler can serve all three items.
     */
    private static final Map<Integer, BroadcastingScheme> ITEM_ID_TO_PACKET_TYPE;

    static {
        ITEM_ID_TO_PACKET_TYPE = new HashMap<>();
        ITEM_ID_TO_PACKET_TYPE.put(R.id.estimote_default, BroadcastingScheme.ESTIMOTE_DEFAULT);
        ITEM_ID_TO_PACKET_TYPE.put(R.id.eddystone_uid, BroadcastingScheme.EDDYSTONE_UID);
        ITEM_ID_TO_PACKET_TYPE.put(R.id.eddystone_url, BroadcastingScheme.EDDYSTONE_URL);
    }

    @BindView(R.id.estimote_default)
    BroadcastingSchemeItemView estimoteDefaultItemView;
    @BindView(R.id.eddystone_url)
    BroadcastingSchemeItemView eddystoneUrlItemView;
    @BindView(R.id.eddystone_uid)
    BroadcastingSchemeItemView eddystoneUidItemView;
    @BindView(R.id.image)
    ImageView packetTypeImage;
    @BindView(R.id.image_beacon)
    ImageView packetTypeBeaconImage;

    private ConfigurableDevice configurableDevice;

    /**
     * The current choice. It is set only through setSelectedPacket and is returned by onDone.
     */
    private BroadcastingScheme selectedPacket;


    /**
     * Puts the device and the current scheme (as a Serializable) into extras under the keys that
     * onCreate reads back.
     */
    public static Intent createIntent(Context context, ConfigurableDevice configurableDevice, BroadcastingScheme broadcastingScheme, Color color) {
        Intent intent = new Intent(context, BroadcastingSchemeActivity.class);
        intent.putExtra("configurable_device", configurableDevice);
        intent.putExtra("value", broadcastingScheme);
        intent.putExtra("beacon_color", color);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_packet_type;
    }

    @Override
    protected int getDoneLabel() {
        return R.string.save_broadcasting_scheme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_broadcasting_scheme);

        estimoteDefaultItemView.setData(BroadcastingScheme.ESTIMOTE_DEFAULT);
        eddystoneUidItemView.setData(BroadcastingScheme.EDDYSTONE_UID);
        eddystoneUrlItemView.setData(BroadcastingScheme.EDDYSTONE_URL);

        // Any NullPointerException in this block, such as missing extras or a null "value"
        // reaching the switch in setSelectedPacket, is logged and closes the screen instead of
        // crashing it.
        try {
            configurableDevice = getIntent().getExtras().getParcelable("configurable_device");
            Preconditions.checkNotNull(configurableDevice);

            final String deviceIdHex = configurableDevice.deviceId.toHexString();
            Drawable beaconDrawable = ContextCompat
                    .getDrawable(this,
                            UiUtils.INSTANCE.getBeaconColorResource(DeviceCache.getCache(this).getDeviceColor(deviceIdHex)));
            packetTypeBeaconImage.setImageDrawable(beaconDrawable);

            setSelectedPacket((BroadcastingScheme) getIntent().getSerializableExtra("value"));
            // Called after the initial selection, so the screen is already usable while the
            // request runs. The callback touches only the item views.
            fetchExpectedLifetime();
        } catch (NullPointerException e) {
            EstimoteAppLogger.e("BroadcastingSchemeActivity catch");
            finish();
        }
    }

    /**
     * Asks the cloud for expected battery life, keyed by the device's MAC address. On success each
     * item shows the time listed under its scheme key, and on failure each item shows "-".
     */
    private void fetchExpectedLifetime() {
        InternalEstimoteCloud.getInstance().getBeaconBatteryLife(configurableDevice.macAddress, new CloudCallback<BeaconExpectedLifetime>() {
            @Override
            public void success(BeaconExpectedLifetime expectedLifetime) {
                // The response map must contain the keys "estimote", "eddystone_uid" and
                // "eddystone_url". Each entry's time is shown as-is.
                estimoteDefaultItemView.setLifetime(expectedLifetime.broadcastingSchemes.get("estimote").time);
                eddystoneUidItemView.setLifetime(expectedLifetime.broadcastingSchemes.get("eddystone_uid").time);
                eddystoneUrlItemView.setLifetime(expectedLifetime.broadcastingSchemes.get("eddystone_url").time);
            }

            @Override
            public void failure(EstimoteCloudException exception) {
                estimoteDefaultItemView.setLifetime("-");
                eddystoneUidItemView.setLifetime("-");
                eddystoneUrlItemView.setLifetime("-");
            }
        });
    }

    /**
     * Always returns RESULT_OK with the current scheme under "value", even if the user did not
     * change it.
     */
    @Override
    protected void onDone() {
        final Intent intent = new Intent();
        intent.putExtra("value", selectedPacket);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * These three ids are exactly the keys of ITEM_ID_TO_PACKET_TYPE, so the lookup yields a
     * scheme for every click routed here.
     */
    @OnClick({R.id.estimote_default, R.id.eddystone_uid, R.id.eddystone_url})
    public void onItemClick(View view) {
        setSelectedPacket(ITEM_ID_TO_PACKET_TYPE.get(view.getId()));
    }

    private void setSelectedPacket(BroadcastingScheme selectedPacket) {
        this.selectedPacket = selectedPacket;
        // Estimote default and Eddystone UID share one illustration, and only Eddystone URL shows
        // the variant with web.
        switch (selectedPacket) {
            case ESTIMOTE_DEFAULT:
                packetTypeImage.setImageResource(R.drawable.bg_broadcasting_all);
                break;
            case EDDYSTONE_UID:
                packetTypeImage.setImageResource(R.drawable.bg_broadcasting_all);
                break;
            case EDDYSTONE_URL:
                packetTypeImage.setImageResource(R.drawable.bg_broadcasting_all_and_web);
                break;
        }

        // Exactly one item ends up checked. For example, EDDYSTONE_URL checks eddystoneUrlItemView
        // and unchecks the other two.
        estimoteDefaultItemView.setChecked(this.selectedPacket == BroadcastingScheme.ESTIMOTE_DEFAULT);
        eddystoneUrlItemView.setChecked(this.selectedPacket == BroadcastingScheme.EDDYSTONE_URL);
        eddystoneUidItemView.setChecked(this.selectedPacket == BroadcastingScheme.EDDYSTONE_UID);
    }
}
