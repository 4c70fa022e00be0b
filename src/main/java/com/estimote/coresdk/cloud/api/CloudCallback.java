/*
 * Receives one asynchronous cloud result: parsed data, or an EstimoteCloudException.
 */
package com.estimote.coresdk.cloud.api;

import com.estimote.coresdk.common.exception.EstimoteCloudException;

public interface CloudCallback<T> {
    void success(T data);
    void failure(EstimoteCloudException e);
}
