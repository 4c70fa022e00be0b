package com.estimote.coresdk.connection.gatt;

/**
 * GATT and link status codes reported by Android's Bluetooth stack, plus the SDK's own
 * DISCONNECTED (an operation refused without a connection) and UNKNOWN (any other code).
 */
public enum GattError {
  SUCCESS(0),
  READ_NOT_PERMITTED(0x02),
  WRITE_NOT_PERMITTED(0x03),
  INSUFFICIENT_AUTHENTICATION(0x05),
  REQUEST_NOT_SUPPORTED(0x06),
  INVALID_OFFSET(0x07),
  /**
   * Link supervision timeout: the device went out of range or stopped answering.
   */
  CONNECTION_TIMEOUT(0x08),
  INVALID_ATTRIBUTE_LENGTH(0x0d),
  INSUFFICIENT_ENCRYPTION(0x0f),
  REMOTE_USER_TERMINATED_CONNECTION(0x13),
  LOCAL_HOST_TERMINATED_CONNECTION(0x16),
  LMP_RESPONSE_TIMEOUT(0x22),
  FAILED_TO_ESTABLISH_CONNECTION(0x3e),
  /**
   * The stack's generic error (133), which BlueRock answers with Bluetooth recovery.
   */
  GATT_ERROR(0x85),
  CONNECTION_CONGESTED(0x8f),
  GATT_FAILURE(0x101),
  DISCONNECTED(-2),
  UNKNOWN(-1);

  public final int status;

  GattError(int status) {
    this.status = status;
  }

  /**
   * The constant for a status code; UNKNOWN when no constant has it.
   */
  public static GattError getGettError(int status) {
    for (GattError error : values()) {
      if (error.status == status) {
        return error;
      }
    }
    return UNKNOWN;
  }
}
