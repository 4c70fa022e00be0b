package com.estimote.mgmtsdk.connection.protocol.nearables;

/**
 * id is the property identifier given to PropertyId and length is its size in bytes. id is
 * narrowed to short, so 0xffff is stored as -1.
 */
public enum NearableProperty {
    BOOT_COMMIT_HASH (0x0000, 16), /* Boot SW code commit hash */
    BOOT_SOFTWARE_VERSION (0x0014, 16), /* Boot SW semantic version */
    BOOT_COMPILATION_DATE (0x0028, 11), /* Boot SW compilation date as in "__DATE__" macro */
    BOOT_COMPILATION_TIME (0x0037, 8), /* Boot SW compilation time as in "__TIME__" macro */
    BOOT_ESTIMOTE_PROTOCOL_SOFTWARE_ID (0x0043, 1),

    APP_COMMIT_HASH (0x0050, 16), /* App SW code commit hash */
    APP_SOFTWARE_VERSION (0x0064, 16), /* App SW semantic version */
    APP_COMPILATION_DATE (0x0078, 11), /* App SW compilation date as in "__DATE__" macro */
    APP_COMPILATION_TIME (0x0087, 8), /* App SW compilation time as in "__TIME__" macro */
    APP_ESTIMOTE_PROTOCOL_SOFTWARE_ID (0x0093, 1),

    HARDWARE_REVISION (0x00a0, 16), /* Hardware revision */

    TX_POWER (0x0114, 1), /* Transmission power in dBm */
    /**
     * 160 steps give an interval of 160 × 0.625 = 100 ms.
     */
    ADV_INT (0x0119, 2), /* Advertising interval in 0.625ms steps */

    PUUID (0x011f, 16), /* Nearable proximity UUID */
    MAJOR (0x0133, 2), /* Nearable iBeacon major */
    MINOR (0x0139, 2), /* Nearable iBeacon minor */

    /**
     * Both share id 0xffff, so a property cannot be found by id alone.
     */
    AUTH_SEED (0xffff, 2), /* Authorization seed */
    AUTH_VECTOR (0xffff, 2), /* Authorization vector */

    MOTION_ONLY_ADV_EN (0x013f, 1), /* Motion Only Advertising enable/disable switch */
    MODE_SEL (0x0144, 1),
    EDDY_URL (0x0149, 16), /* Eddystone URL */
    ;

    public final short id;
    public final int length;

    NearableProperty(int id, int length) {
        this.id = (short) id;
        this.length = length;
    }
}
