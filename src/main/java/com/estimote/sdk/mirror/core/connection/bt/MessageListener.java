/*
 * Callback pair through which a protocol hands back received messages and errors.
 */
package com.estimote.sdk.mirror.core.connection.bt;

import com.estimote.sdk.mirror.core.common.exception.MirrorException;
import com.estimote.sdk.mirror.core.connection.Message;

public interface MessageListener {
    void onMessageReceived(Message message);
    void onError(MirrorException ex);
}
