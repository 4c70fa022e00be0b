package com.estimote.mgmtsdk.feature.settings.mapping;

/**
 * Device setting that can be read from the device.
 */
public interface Property<T> {

  /**
   * Returns the minimum required software version of a client application to make Property available.
   * Software version starts with "A" ("Application") prefix.
   */
  String getMinimumSupportedAppVersion();

  /**
   * Checks if Property is available by comparing minimum required software version of a client
   * application with current application version.
   *
   * @see #getMinimumSupportedAppVersion()
   */
  boolean isAvailable();

  /**
   * Returns immediately requested value. If property value is not ready yet, returns null.
   *
   * @see #isAvailable()
   */
  public T get();

  /**
   * Reads value of requested property asynchronously.
   *
   * @param callback callback that will be called when property value is ready.
   *
   * @see {@link com.estimote.mgmtsdk.feature.settings.mapping.Property.Callback}
   */
  public void getAsync(Callback<T> callback);

  /**
   * Callback used to deliver property values or report failure of receiving them.
   */
  public interface Callback<T> {
    /**
     * In DeviceProperty this is called once per async read, and once per update while a
     * notification or indication listener is set.
     */
    void onValueReceived(T value);

    /**
     * Called when receiving the property value fails.
     */
    void onFailure();
  }
}
