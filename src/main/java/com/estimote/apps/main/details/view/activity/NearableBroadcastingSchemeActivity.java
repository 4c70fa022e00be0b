/*
 * Lets the user pick one of three nearable broadcasting modes and returns the choice. onCreate
 * reads the device and current NearableMode from the intent, draws the sticker from its cached
 * color and type, fills the three item views and marks the current mode. Clicks map the item
 * view's id to a mode through a static table and go through the same setSelectedPacket, which
 * stores the mode, swaps the preview image and checks one item. onDone hands the stored mode back
 * as the "value" extra.
 */
package com.estimote.apps.main.details.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.SaveCancelActivity;
import com.estimote.apps.main.cache.DeviceCache;
import com.estimote.apps.main.details.view.custom.BroadcastingSchemeItemView;
import com.estimote.apps.main.utils.UiUtils;
import com.estimote.coresdk.cloud.model.BroadcastingScheme;
import com.estimote.coresdk.cloud.model.NearableMode;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import java.util.HashMap;
import java.util.Map;

public class NearableBroadcastingSchemeActivity extends SaveCancelActivity {
    @BindView(R.id.sticker_background) ImageView stickerBackground;
    @BindView(R.id.sticker_foreground) ImageView stickerForeground;
    @BindView(R.id.image) ImageView packetTypeImage;

    @BindView(R.id.eddystone_url) BroadcastingSchemeItemView eddystoneUrlItemView;
    @BindView(R.id.estimote_default) BroadcastingSchemeItemView estimoteDefaultItemView;
    @BindView(R.id.nearable) BroadcastingSchemeItemView nearableItemView;

    private NearableMode nearableMode;
    private ConfigurableDevice configurableDevice;

    private static final Map<Integer, NearableMode> ITEM_ID_TO_PACKET_TYPE = new HashMap<>();
    static {
        ITEM_ID_TO_PACKET_TYPE.put(R.id.estimote_default, NearableMode.IBEACON);
        ITEM_ID_TO_PACKET_TYPE.put(R.id.nearable, NearableMode.NEARABLE);
        ITEM_ID_TO_PACKET_TYPE.put(R.id.eddystone_url, NearableMode.EDDYSTONE_URL);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_broadcasting_scheme);

        // No guard here: a missing extras bundle or device makes these lines throw
        // NullPointerException.
        configurableDevice = getIntent().getExtras().getParcelable("configurable_device");
        nearableMode = (NearableMode)getIntent().getExtras().get("value");
        DeviceCache deviceCache = DeviceCache.getCache(this);
        // The hex id is the key for both cache lookups below, color for the background and
        // nearable type for the foreground.
        String deviceId = configurableDevice.deviceId.toHexString();

        stickerBackground.setImageDrawable(
                ContextCompat.getDrawable(this,
                        UiUtils.INSTANCE.getNearableColorResource(deviceCache.getDeviceColor(deviceId))));
        stickerForeground.setImageDrawable(
                ContextCompat.getDrawable(this,
                        UiUtils.INSTANCE.getNearableTypeResource(deviceCache.getNearableType(deviceId))));

        nearableItemView.setData(BroadcastingScheme.NEARABLE);
        estimoteDefaultItemView.setData(BroadcastingScheme.ESTIMOTE_DEFAULT);
        eddystoneUrlItemView.setData(BroadcastingScheme.EDDYSTONE_URL);

        estimoteDefaultItemView.setLifetime("");
        nearableItemView.setLifetime("");
        eddystoneUrlItemView.setLifetime("");

        // The "value" extra must be non-null, since switching on a null enum throws
        // NullPointerException.
        setSelectedPacket(nearableMode);
    }

    @Override protected void onDone() {
        Intent intent = new Intent();
        // Returns the mode under the same "value" key it was read from.
        intent.putExtra("value", nearableMode);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override protected int getDoneLabel() {
        return R.string.save_broadcasting_scheme;
    }

    @Override protected int getLayoutResId() {
        return R.layout.activity_nearable_broadcasting_scheme;
    }

    @OnClick({ R.id.estimote_default, R.id.nearable, R.id.eddystone_url })
    public void onItemClick(View view) {
        setSelectedPacket(ITEM_ID_TO_PACKET_TYPE.get(view.getId()));
    }

    /**
     * Shared by onCreate and clicks so the stored mode, image and checks never disagree; the three
     * comparisons are exclusive, so at most one item is checked.
     */
    private void setSelectedPacket(NearableMode nearableMode) {
        this.nearableMode = nearableMode;
        // For example EDDYSTONE_URL shows bg_broadcasting_all_and_web and checks only the
        // Eddystone URL item; a mode outside these cases keeps the previous image and checks
        // nothing.
        switch (nearableMode) {
            case IBEACON:
                packetTypeImage.setImageResource(R.drawable.bg_broadcasting_ios);
                break;
            case NEARABLE:
                packetTypeImage.setImageResource(R.drawable.bg_broadcasting_all);
                break;
            case EDDYSTONE_URL:
                packetTypeImage.setImageResource(R.drawable.bg_broadcasting_all_and_web);
                break;
        }

        nearableItemView.setChecked(nearableMode == NearableMode.NEARABLE);
        estimoteDefaultItemView.setChecked(nearableMode == NearableMode.IBEACON);
        eddystoneUrlItemView.setChecked(nearableMode == NearableMode.EDDYSTONE_URL);
    }
}
