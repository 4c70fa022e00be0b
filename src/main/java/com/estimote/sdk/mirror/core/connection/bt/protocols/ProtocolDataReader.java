/*
 * Contract for turning incoming pipe-tagged packets into whole messages for a listener, filtered
 * by the pipe set through updatePipe.
 */
package com.estimote.sdk.mirror.core.connection.bt.protocols;

import com.estimote.sdk.mirror.core.connection.bt.MessageListener;

interface ProtocolDataReader {

    void setDataListener(MessageListener listener);

    void readData(byte[] data);

    void resetBuffer();

    void updatePipe(byte pipeNumber);
}
