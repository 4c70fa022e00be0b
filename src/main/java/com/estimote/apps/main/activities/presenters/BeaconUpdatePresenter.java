package com.estimote.apps.main.activities.presenters;

import android.app.Activity;

import com.estimote.apps.main.EstimoteAppLogger;
import com.estimote.apps.main.activities.BeaconUpdateActivity;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.common.exceptions.NotConnectedException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;

/**
 * Runs the firmware update of the device through its (already established) connection as soon as
 * the connection service is bound, and reports state and progress to the update screen. SDK
 * callbacks may arrive off the main thread, so every view call is posted to the UI thread. Once
 * the update has ended, successfully or not, the connection link and the service binding are
 * released.
 */
public class BeaconUpdatePresenter {

  public enum State {INITIAL, UPDATING, SUCCESS, FAIL}

  /**
   * Read by the activity to block back navigation while UPDATING.
   */
  public volatile State currentState;

  private final BeaconUpdateActivity activity;
  private final ConfigurableDevice configurableDevice;
  private final DeviceConnectionProvider deviceConnectionProvider;
  private DeviceConnection deviceConnection;
  /**
   * Last progress shown, in the SDK's 0..1 range; the next animation starts from here.
   */
  private float lastProgress;

  public BeaconUpdatePresenter(BeaconUpdateActivity activity,
      ConfigurableDevice configurableDevice) {
    this.activity = activity;
    this.configurableDevice = configurableDevice;
    setState(State.INITIAL);

    deviceConnectionProvider = new DeviceConnectionProvider(activity);
    deviceConnectionProvider.connectToService(
        new DeviceConnectionProvider.ConnectionProviderCallback() {
          @Override public void onConnectedToService() {
            if (activity.isFinishing()) {
              release();
              return;
            }
            startUpdate();
          }
        });
  }

  private void startUpdate() {
    deviceConnection = deviceConnectionProvider.getConnection(configurableDevice);
    if (deviceConnection == null) {
      onUpdateFailed(new NotConnectedException(configurableDevice));
      return;
    }
    lastProgress = 0.0f;
    setState(State.UPDATING);
    EstimoteAppLogger.i("BeaconUpdatePresenter: starting firmware update of "
        + configurableDevice.deviceId.toHexString());
    deviceConnection.updateDevice(new DeviceConnection.FirmwareUpdateCallback() {
      @Override public void onSuccess() {
        EstimoteAppLogger.i("BeaconUpdatePresenter: firmware update finished");
        release();
        currentState = State.SUCCESS;
        activity.runOnUiThread(new Runnable() {
          @Override public void run() {
            // Lets the firmware info screen know the update is done.
            activity.setResult(Activity.RESULT_OK);
            activity.changeState(State.SUCCESS);
          }
        });
      }

      @Override public void onProgress(final float progress, String message) {
        EstimoteAppLogger.v("BeaconUpdatePresenter: progress " + progress + " " + message);
        activity.runOnUiThread(new Runnable() {
          @Override public void run() {
            if (currentState != State.UPDATING) {
              return;
            }
            activity.setUpdateProgress(lastProgress, progress);
            lastProgress = Math.max(lastProgress, progress);
          }
        });
      }

      @Override public void onFailure(DeviceConnectionException exception) {
        onUpdateFailed(exception);
      }
    });
  }

  private void onUpdateFailed(final DeviceConnectionException exception) {
    EstimoteAppLogger.e("BeaconUpdatePresenter: firmware update failed: " + exception.getMessage());
    release();
    currentState = State.FAIL;
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        activity.setFailState(exception);
      }
    });
  }

  private void setState(final State state) {
    currentState = state;
    activity.runOnUiThread(new Runnable() {
      @Override public void run() {
        activity.changeState(state);
      }
    });
  }

  /**
   * The link is released before the provider that created it.
   */
  private void release() {
    if (deviceConnection != null) {
      deviceConnection.destroy();
      deviceConnection = null;
    }
    deviceConnectionProvider.destroy();
  }
}
