package com.estimote.coresdk.cloud.model;

/**
 * Packet a nearable broadcasts. text is the cloud's name, id the value of the sticker's mode
 * register.
 */
public enum NearableMode {
    NEARABLE("nearable", 0),
    IBEACON("ibeacon", 1),
    EDDYSTONE_URL("eddystone_url", 2);

    public final String text;
    public final int id;

    NearableMode(String text, int id) {
        this.text = text;
        this.id = id;
    }

    /**
     * The one-byte register value.
     */
    public byte[] toByteArray() {
        return new byte[]{(byte) id};
    }
}
