package com.estimote.mgmtsdk.feature.settings.mapping;

/**
 * Generic identifier of a device property.
 *
 * @see com.estimote.mgmtsdk.feature.settings.mapping.SettingId
 */
public class PropertyId<T> {
  /**
   * Stored as given, with no check; it may be null.
   */
  public final T id;

  public PropertyId(T id) {
    this.id = id;
  }
}
