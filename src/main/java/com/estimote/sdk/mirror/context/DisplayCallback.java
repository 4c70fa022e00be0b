package com.estimote.sdk.mirror.context;

import com.estimote.sdk.mirror.core.common.exception.MirrorException;
import com.estimote.sdk.mirror.core.connection.MirrorDevice;

import org.json.JSONObject;

/**
 * Receives the events of a display request: data, display on a MirrorDevice, a MirrorException
 * failure, and the finish.
 */
public interface DisplayCallback {

  void onData(JSONObject dictionary);

  void onDataDisplayed(MirrorDevice mirrorDevice);

  void onFailure(MirrorException e);

  void onFinish();

}
