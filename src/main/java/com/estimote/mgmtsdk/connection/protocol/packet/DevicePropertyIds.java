/*
 * Defines the table of 16-bit property identifiers that connection code passes to readProperty and
 * writeProperty, each wrapped once in a PropertyId constant so callers use a name instead of a raw
 * number. The constants are built when the class is first loaded and hold nothing but their
 * identifier. Identifiers are grouped by high byte: 0x00xx for the unprefixed device entries,
 * 0x01xx to 0x03xx for the three generic advertiser instances, 0x10xx, 0x20xx and 0x30xx for the
 * prefixed blocks, and 0x80xx for the authentication exchange that PacketAuthenticator steps
 * through. No two constants here share a value, so a new entry must use a value not already taken.
 */
package com.estimote.mgmtsdk.connection.protocol.packet;

import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

/**
 * Only static constants live here, and each one's value is set explicitly. Moving a line changes
 * nothing, but editing a literal gives that name a different identifier. Declaration order often
 * differs from numeric order, so search by value, not by position, when picking a free identifier.
 */
public class DevicePropertyIds {

    /**
     * The first block is contiguous, 0x0000 through 0x0005, with the next declared identifier at
     * 0x0080.
     */
    public static final PropertyId<Short> FEATURE_SET = new PropertyId<>((short) 0x0000);
    public static final PropertyId<Short> BOOTLOADER_VERSION = new PropertyId<>((short) 0x0001);
    public static final PropertyId<Short> APPLICATION_VERSION = new PropertyId<>((short) 0x0002);
    public static final PropertyId<Short> HARDWARE_VERSION = new PropertyId<>((short) 0x0003);
    public static final PropertyId<Short> BOOTLOADER_GIT_COMMIT_HASH = new PropertyId<>((short) 0x0004);
    public static final PropertyId<Short> APPLICATION_GIT_COMMIT_HASH = new PropertyId<>((short) 0x0005);

    /**
     * This group starts at 0x0080 and is not declared in numeric order: 0x0095 and 0x009e sit
     * between 0x0083 and 0x0084, and 0x0099 sits between 0x0085 and 0x0086. Values 0x008c, 0x008d,
     * 0x0096 to 0x0098 and 0x009d are not used in this class.
     */
    public static final PropertyId<Short> ESTIMOTE_TX_POWER = new PropertyId<>((short) 0x0080);
    public static final PropertyId<Short> ESTIMOTE_ADVERTISING_INTERVAL = new PropertyId<>((short) 0x0081);
    public static final PropertyId<Short> TEMPERATURE_OFFSET = new PropertyId<>((short) 0x0082);
    public static final PropertyId<Short> FLIP_TO_SLEEP_ENABLE = new PropertyId<>((short) 0x0083);
    /**
     * Both motion-only identifiers fall in the 0x009x range even though they are declared inside
     * the 0x008x run. The delay entry at 0x009e is the highest value in that range here.
     */
    public static final PropertyId<Short> MOTION_ONLY_ADVERTISING = new PropertyId<>((short) 0x0095);
    public static final PropertyId<Short> MOTION_ONLY_ADVERTISING_DELAY = new PropertyId<>((short) 0x009e);
    public static final PropertyId<Short> SMART_POWER_MODE_ENABLE = new PropertyId<>((short) 0x0084);
    public static final PropertyId<Short> BATTERY_VOLTAGE_VALUE = new PropertyId<>((short) 0x0085);
    public static final PropertyId<Short> BATTERY_PERCENTAGE_VALUE = new PropertyId<>((short) 0x0099);
    public static final PropertyId<Short> TEMPERATURE_VALUE = new PropertyId<>((short) 0x0086);
    public static final PropertyId<Short> AMBIENT_LIGHT_VALUE = new PropertyId<>((short) 0x0087);
    public static final PropertyId<Short> DARK_TO_SLEEP_ENABLE = new PropertyId<>((short) 0x0088);
    public static final PropertyId<Short> DARK_TO_SLEEP_THRESHOLD = new PropertyId<>((short) 0x0089);
    public static final PropertyId<Short> MOTION_DETECTION_ENABLE = new PropertyId<>((short) 0x008a);
    public static final PropertyId<Short> MOTION_STATE = new PropertyId<>((short) 0x008b);
    /**
     * 0x009c, like the other 0x009x values, sits apart from its numeric neighbours. The rest of
     * that range is spread over the scheduled advertising, estilog, shake and autoconnect lines
     * further down.
     */
    public static final PropertyId<Short> PRESSURE_VALUE = new PropertyId<>((short) 0x009c);
    public static final PropertyId<Short> MAGNETOMETER_CALIBRATION_DATA = new PropertyId<>((short) 0x008e);
    public static final PropertyId<Short> UPTIME_IN_SECONDS = new PropertyId<>((short) 0x008f);
    /**
     * Together with the two ESTILOG entries below, this gives a contiguous run 0x008e to 0x0094,
     * counting 0x0091 and 0x0092 declared further down.
     */
    public static final PropertyId<Short> UTC_TIME_IN_SECONDS = new PropertyId<>((short) 0x0090);
    public static final PropertyId<Short> ESTILOG_EVENT = new PropertyId<>((short) 0x0093);
    public static final PropertyId<Short> ESTILOG_EVENT_COUNT = new PropertyId<>((short) 0x0094);

    /**
     * Each numbered GPIO config sits at 0x00b0 plus its number, for example number 2 gives 0x00b0
     * + 2 = 0x00b2. Values 0x00b4 to 0x00b7 are not used here before the port-data identifier at
     * 0x00b8.
     */
    public static final PropertyId<Short> ESTIGPIO_NUMBER_0_CONFIG = new PropertyId<>((short) 0x00b0);
    public static final PropertyId<Short> ESTIGPIO_NUMBER_1_CONFIG = new PropertyId<>((short) 0x00b1);
    public static final PropertyId<Short> ESTIGPIO_NUMBER_2_CONFIG = new PropertyId<>((short) 0x00b2);
    public static final PropertyId<Short> ESTIGPIO_NUMBER_3_CONFIG = new PropertyId<>((short) 0x00b3);

    /**
     * 0x00b8 to 0x00ba form a second contiguous run within the 0x00bx range.
     */
    public static final PropertyId<Short> ESTIGPIO_PORT_DATA = new PropertyId<>((short) 0x00b8);
    public static final PropertyId<Short> ESTIGPIO_INTERRUPT_ENABLE = new PropertyId<>((short) 0x00b9);
    public static final PropertyId<Short> REFLECT_GPIO_0_STATE_ON_LED = new PropertyId<>((short) 0x00ba);

    /**
     * 0x00a0 and 0x00a1 form their own pair in the 0x00ax range.
     */
    public static final PropertyId<Short> NEARABLES_SCAN_ENABLE = new PropertyId<>((short) 0x00a0);
    /**
     * The upper-case 0X prefix means the same as 0x in Java, so this is 0x00a1.
     */
    public static final PropertyId<Short> SCAN_NEARABLES_RESULT = new PropertyId<>((short) 0X00a1);

    /**
     * Despite their place in the file, these two values, 0x0091 and 0x0092, belong to the 0x009x
     * range and fill the gap between 0x0090 and 0x0093.
     */
    public static final PropertyId<Short> SCHEDULED_ADVERTISING_ENABLE = new PropertyId<>((short) 0X0091);
    public static final PropertyId<Short> SCHEDULED_ADVERTISING_PERIOD = new PropertyId<>((short) 0X0092);

    /**
     * The three generic advertiser instances follow one pattern: instance n uses high byte n + 1
     * and low bytes 0x00 to 0x03 for enable, TX power, advertising interval and data, in that
     * order. For example, the instance 2 interval is 0x0300 + 0x02 = 0x0302.
     */
    public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_0_ENABLE = new PropertyId<>((short) 0x0100);
    public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_0_TX_POWER = new PropertyId<>((short) 0x0101);
    public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_INTERVAL = new PropertyId<>((short) 0x0102);
    public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_0_ADVERTISING_DATA = new PropertyId<>((short) 0x0103);

    public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_1_ENABLE = new PropertyId<>((short) 0x0200);
    public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_1_TX_POWER = new PropertyId<>((short) 0x0201);
    public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_INTERVAL = new PropertyId<>((short) 0x0202);
    public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_1_ADVERTISING_DATA = new PropertyId<>((short) 0x0203);

    public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_2_ENABLE = new PropertyId<>((short) 0x0300);
    public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_2_TX_POWER = new PropertyId<>((short) 0x0301);
    public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_INTERVAL = new PropertyId<>((short) 0x0302);
    public static final PropertyId<Short> GENERIC_ADVERTISER_INSTANCE_2_ADVERTISING_DATA = new PropertyId<>((short) 0x0303);

    /**
     * The 0x10xx block runs 0x1000 to 0x100e without gaps for the MAC, the shared TX power and the
     * per-frame settings. It is followed by per-frame TX power entries at 0x1010 to 0x1013.
     */
    public static final PropertyId<Short> EDDYSTONE_MAC = new PropertyId<>((short) 0x1000);
    public static final PropertyId<Short> EDDYSTONE_TX_POWER = new PropertyId<>((short) 0x1001);
    public static final PropertyId<Short> EDDYSTONE_UID_ENABLE = new PropertyId<>((short) 0x1002);
    public static final PropertyId<Short> EDDYSTONE_UID_ADVERTISING_INTERVAL = new PropertyId<>((short) 0x1003);
    public static final PropertyId<Short> EDDYSTONE_UID_NAMESPACE_ID = new PropertyId<>((short) 0x1004);
    public static final PropertyId<Short> EDDYSTONE_UID_INSTANCE_ID = new PropertyId<>((short) 0x1005);
    /**
     * The per-frame TX power entries sit apart from their frame's other identifiers, in the order
     * UID 0x1010, URL 0x1011, TLM 0x1012, EID 0x1013.
     */
    public static final PropertyId<Short> EDDYSTONE_UID_TX_POWER = new PropertyId<>((short) 0x1010);
    public static final PropertyId<Short> EDDYSTONE_URL_ENABLE = new PropertyId<>((short) 0x1006);
    public static final PropertyId<Short> EDDYSTONE_URL_ADVERTISING_INTERVAL = new PropertyId<>((short) 0x1007);
    public static final PropertyId<Short> EDDYSTONE_URL_DATA = new PropertyId<>((short) 0x1008);
    public static final PropertyId<Short> EDDYSTONE_URL_TX_POWER = new PropertyId<>((short) 0x1011);
    public static final PropertyId<Short> EDDYSTONE_TLM_ENABLE = new PropertyId<>((short) 0x1009);
    public static final PropertyId<Short> EDDYSTONE_TLM_ADVERTISING_INTERVAL = new PropertyId<>((short) 0x100a);
    public static final PropertyId<Short> EDDYSTONE_TLM_TX_POWER = new PropertyId<>((short) 0x1012);
    public static final PropertyId<Short> EDDYSTONE_EID_ENABLE = new PropertyId<>((short) 0x100b);
    public static final PropertyId<Short> EDDYSTONE_EID_ADVERTISING_INTERVAL = new PropertyId<>((short) 0x100c);
    public static final PropertyId<Short> EDDYSTONE_EID_IDENTITY_KEY = new PropertyId<>((short) 0x100d);
    public static final PropertyId<Short> EDDYSTONE_EID_ROTATION_PERIOD_SCALER = new PropertyId<>((short) 0x100e);
    public static final PropertyId<Short> EDDYSTONE_EID_TX_POWER = new PropertyId<>((short) 0x1013);

    /**
     * The 0x20xx block is contiguous from 0x2000 to 0x2007, has no entries from 0x2008 to 0x200e,
     * then resumes at 0x200f to 0x2011.
     */
    public static final PropertyId<Short> IBEACON_MAC = new PropertyId<>((short) 0x2000);
    public static final PropertyId<Short> IBEACON_TX_POWER = new PropertyId<>((short) 0x2001);
    public static final PropertyId<Short> IBEACON_ENABLE = new PropertyId<>((short) 0x2002);
    public static final PropertyId<Short> IBEACON_ADVERTISING_INTERVAL = new PropertyId<>((short) 0x2003);
    public static final PropertyId<Short> IBEACON_UUID = new PropertyId<>((short) 0x2004);
    public static final PropertyId<Short> IBEACON_MOTION_UUID = new PropertyId<>((short) 0x2005);
    public static final PropertyId<Short> IBEACON_MAJOR = new PropertyId<>((short) 0x2006);
    public static final PropertyId<Short> IBEACON_MINOR = new PropertyId<>((short) 0x2007);
    public static final PropertyId<Short> IBEACON_SECURE_UUID_ROTATION_PERIOD_SCALER = new PropertyId<>((short) 0x200f);
    public static final PropertyId<Short> IBEACON_SECURE_UUID_ENABLE = new PropertyId<>((short) 0x2010);
    public static final PropertyId<Short> IBEACON_MOTION_UUID_ENABLE = new PropertyId<>((short) 0x2011);

    /**
     * Within 0x30xx, the INDOOR and TELEMETRY groups use the same field order (MAC, TX power,
     * enable, interval), with their bases 0x10 apart: 0x3000 and 0x3010.
     */
    public static final PropertyId<Short> INDOOR_MAC = new PropertyId<>((short) 0x3000);
    public static final PropertyId<Short> INDOOR_TX_POWER = new PropertyId<>((short) 0x3001);
    public static final PropertyId<Short> INDOOR_EN = new PropertyId<>((short) 0x3002);
    public static final PropertyId<Short> INDOOR_ADVERTISING_INTERVAL = new PropertyId<>((short) 0x3003);
    public static final PropertyId<Short> TELEMETRY_MAC = new PropertyId<>((short) 0x3010);
    public static final PropertyId<Short> TELEMETRY_TX_POWER = new PropertyId<>((short) 0x3011);
    public static final PropertyId<Short> TELEMETRY_EN = new PropertyId<>((short) 0x3012);
    public static final PropertyId<Short> TELEMETRY_ADVERTISING_INTERVAL = new PropertyId<>((short) 0x3013);

    /**
     * The authentication identifiers occupy 0x8000 to 0x8005, and the cast to short makes them
     * negative: 0x8000 becomes -32768 and 0x8005 becomes -32763. As signed shorts or ints, they
     * compare lower than every other identifier in this class. PacketAuthenticator uses them in
     * the order 0x8001, 0x8002, 0x8003, 0x8000, 0x8004, 0x8005, not in numeric order.
     */
    public static final PropertyId<Short> REMOTE_CHECKS_CURRENT_AUTH_LEVEL = new PropertyId<>((short) 0x8000);
    public static final PropertyId<Short> REMOTE_SENDS_AUTH_LEVEL_REQUEST = new PropertyId<>((short) 0x8001);
    public static final PropertyId<Short> REMOTE_GETS_LOCAL_CHALLENGE = new PropertyId<>((short) 0x8002);
    public static final PropertyId<Short> REMOTE_SENDS_LOCAL_CHALLENGE_RESPONSE = new PropertyId<>((short) 0x8003);
    public static final PropertyId<Short> REMOTE_SENDS_REM_CHALLENGE = new PropertyId<>((short) 0x8004);
    public static final PropertyId<Short> REMOTE_GETS_REM_CHALLENGE_RESPONSE = new PropertyId<>((short) 0x8005);

    /**
     * These three values share the 0x10xx high byte with the earlier block and continue after its
     * last entry, 0x1013, at 0x1020 to 0x1022.
     */
    public static final PropertyId<Short> EDDYSTONE_CONFIGURATION_SERVICE_ENABLE = new PropertyId<>((short) 0x1020);
    public static final PropertyId<Short> EDDYSTONE_CONFIGURATION_SERVICE_LOCK_CODE = new PropertyId<>((short) 0x1021);
    public static final PropertyId<Short> EDDYSTONE_CONFIGURATION_SERVICE_MODIFIED_FLAG = new PropertyId<>((short) 0x1022);

    /**
     * NFC record k uses 0x00c0 + (k - 1), so record 4 gives 0x00c3.
     */
    public static final PropertyId<Short> NFC_DATA_RECORD_1 = new PropertyId<>((short) 0x00c0);
    public static final PropertyId<Short> NFC_DATA_RECORD_2 = new PropertyId<>((short) 0x00c1);
    public static final PropertyId<Short> NFC_DATA_RECORD_3 = new PropertyId<>((short) 0x00c2);
    public static final PropertyId<Short> NFC_DATA_RECORD_4 = new PropertyId<>((short) 0x00c3);

    /**
     * 0x009a and 0x009b continue the scattered 0x009x range, between the battery percentage at
     * 0x0099 and the pressure value at 0x009c.
     */
    public static final PropertyId<Short> SHAKE_TO_CONFIGURE_ENABLE = new PropertyId<>((short) 0x009a);
    public static final PropertyId<Short> AUTOCONNECT_ENABLE = new PropertyId<>((short) 0x009b);

    /**
     * The link network group starts at 0x3020 and keeps the same first four fields as the INDOOR
     * and TELEMETRY groups, then adds three more, ending at 0x3026.
     */
    public static final PropertyId<Short> LINK_NETWORK_MAC = new PropertyId<>((short) 0x3020);
    public static final PropertyId<Short> LINK_NETWORK_TX_POWER = new PropertyId<>((short) 0x3021);
    public static final PropertyId<Short> LINK_NETWORK_ENABLE = new PropertyId<>((short) 0x3022);
    public static final PropertyId<Short> LINK_NETWORK_ADVERTISING_INTERVAL = new PropertyId<>((short) 0x3023);
    public static final PropertyId<Short> LINK_NETWORK_MEASUREMENT_PERIOD = new PropertyId<>((short) 0x3024);
    public static final PropertyId<Short> LINK_NETWORK_DOMAIN_NAME = new PropertyId<>((short) 0x3025);
    public static final PropertyId<Short> LINK_NETWORK_LINK_ID = new PropertyId<>((short) 0x3026);

    /**
     * The storage group is contiguous, 0x3040 through 0x3045.
     */
    public static final PropertyId<Short> ESTISTORAGE_CMD = new PropertyId<>((short) 0x3040);
    public static final PropertyId<Short> ESTISTORAGE_SIZE = new PropertyId<>((short) 0x3041);
    public static final PropertyId<Short> ESTISTORAGE_MAX_SIZE = new PropertyId<>((short) 0x3042);
    public static final PropertyId<Short> ESTISTORAGE_POINTER_POSITION = new PropertyId<>((short) 0x3043);
    public static final PropertyId<Short> ESTISTORAGE_DATA_CHUNK = new PropertyId<>((short) 0x3044);
    public static final PropertyId<Short> ESTISTORAGE_DATA_TYPE = new PropertyId<>((short) 0x3045);

    /**
     * The mesh identifiers form one contiguous run, 0x3080 to 0x308d, across this block and the
     * two report lines below. ENABLE at 0x3081 is declared before TX_POWER at 0x3080.
     */
    public static final PropertyId<Short> MESH_ENABLE = new PropertyId<>((short) 0x3081);
    public static final PropertyId<Short> MESH_TX_POWER = new PropertyId<>((short) 0x3080);
    public static final PropertyId<Short> MESH_ADVERTISING_INTERVAL = new PropertyId<>((short) 0x3082);
    public static final PropertyId<Short> MESH_NET_ID = new PropertyId<>((short) 0x3083);
    public static final PropertyId<Short> MESH_SETTINGS_VERSION = new PropertyId<>((short) 0x3084);
    public static final PropertyId<Short> MESH_NET_KEY = new PropertyId<>((short) 0x3085);
    public static final PropertyId<Short> MESH_HOP_COUNT = new PropertyId<>((short) 0x3086);
    public static final PropertyId<Short> MESH_SETTINGS_LIST = new PropertyId<>((short) 0x3087);
    public static final PropertyId<Short> MESH_FIRMWARE_SYNC_ENABLE = new PropertyId<>((short) 0x3088);
    public static final PropertyId<Short> MESH_FIRMWARE_PROPAGATE_CMD = new PropertyId<>((short) 0x3089);
    public static final PropertyId<Short> REG_ID_MESH_MSG_BUFF_MAX_SIZE = new PropertyId<>((short) 0x308a);
    public static final PropertyId<Short> REG_ID_MESH_MSG_BUFF_DATA = new PropertyId<>((short) 0x308b);
    /**
     * 0x30c8 falls outside the mesh run 0x3080 to 0x308d, although it is declared among those
     * lines.
     */
    public static final PropertyId<Short> REG_ID_START_UWB_COMMAND = new PropertyId<>((short) 0x30c8);

    /**
     * 0x308c and 0x308d complete the mesh run that starts at 0x3080.
     */
    public static final PropertyId<Short> PREPARE_MESH_REPORT_COMMAND = new PropertyId<>((short) 0x308c);
    public static final PropertyId<Short> MESH_REPPORT_DATA = new PropertyId<>((short) 0x308d);

    /**
     * The last group is contiguous, 0x00d0 through 0x00d3, in the otherwise unused 0x00dx range.
     */
    public static final PropertyId<Short> SECURE_MONITORING_KRPS = new PropertyId<>((short) 0x00d0);
    public static final PropertyId<Short> SECURE_MONITORING_PRPS = new PropertyId<>((short) 0x00d1);
    public static final PropertyId<Short> SECURE_MONITORING_SEED = new PropertyId<>((short) 0x00d2);
    public static final PropertyId<Short> SECURE_MONITORING_ENABLE = new PropertyId<>((short) 0x00d3);

}
