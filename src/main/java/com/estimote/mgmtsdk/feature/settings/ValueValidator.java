package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;

/**
 * Decides whether a value may be written; the descriptor is null for settings the device does not
 * carry itself.
 */
public interface ValueValidator<T> {

  void isValid(T value, PropertyDescriptor<T> descriptor, DeviceSetting.ValidationCallback callback);
}
