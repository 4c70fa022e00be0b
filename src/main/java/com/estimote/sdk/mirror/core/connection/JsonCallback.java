/*
 * Callback that receives either a parsed JSONObject with an integer code on success, or a
 * MirrorException on failure.
 */
package com.estimote.sdk.mirror.core.connection;

import com.estimote.sdk.mirror.core.common.exception.MirrorException;

import org.json.JSONObject;

public interface JsonCallback {

  void onSuccess(JSONObject json, int code);

  void onFailure(MirrorException e);

}
