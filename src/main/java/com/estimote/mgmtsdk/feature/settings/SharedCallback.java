package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;

/**
 * Joins several operations into one result: the parent succeeds (with null) once every callback
 * created here has succeeded, or fails once, on the first failure. All callbacks must be created
 * before the first one can complete.
 */
public class SharedCallback {

  private final SettingCallback parent;
  private int pending;
  private boolean done;

  public SharedCallback(SettingCallback parent) {
    this.parent = parent;
  }

  public <T> SettingCallback<T> createCallback() {
    return createCallback(null);
  }

  public <T> SettingCallback<T> createCallback(final SettingCallback<T> inner) {
    pending++;
    return new SettingCallback<T>() {
      @Override
      public void onSuccess(T value) {
        if (inner != null) {
          inner.onSuccess(value);
        }
        pending--;
        if (pending == 0 && !done) {
          done = true;
          parent.onSuccess(null);
        }
      }

      @Override
      public void onFailure(DeviceConnectionException exception) {
        if (inner != null) {
          inner.onFailure(exception);
        }
        pending--;
        if (!done) {
          done = true;
          parent.onFailure(exception);
        }
      }
    };
  }
}
