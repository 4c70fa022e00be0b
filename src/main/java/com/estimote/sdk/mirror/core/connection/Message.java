/*
 * Holds one payload bound to a MirrorChannel, with flags recording whether its bytes are
 * compressed and encrypted. The two-argument constructor sets both flags to false. withNewData
 * copies the channel and flags onto a new byte array, so a transformation step can swap the
 * payload while keeping its metadata.
 */
package com.estimote.sdk.mirror.core.connection;

import com.estimote.sdk.mirror.core.connection.bt.MirrorChannel;

public final class Message {

  /**
   * Stored and returned as the same array, so a caller that changes bytes obtained from getData
   * also changes this message.
   */
  private final byte[] data;
  private final boolean isCompressed;
  private final boolean isEncrypted;
  private final MirrorChannel channel;

  public byte[] getData() {
    return this.data;
  }

  public boolean isCompressed() {
    return this.isCompressed;
  }

  public boolean isEncrypted() {
    return this.isEncrypted;
  }

  public MirrorChannel getChannel() {
    return this.channel;
  }

  public Message(MirrorChannel channel, byte[] data, boolean compressed, boolean encrypted) {
    this.channel = channel;
    this.data = data;
    this.isCompressed = compressed;
    this.isEncrypted = encrypted;
  }

  public Message(MirrorChannel channel, byte[] data) {
    this.channel = channel;
    this.data = data;
    this.isCompressed = false;
    this.isEncrypted = false;
  }

  @Override
  public String toString() {
    // Prints only the payload length, not its bytes; it throws NullPointerException if data or
    // channel is null.
    return "Message{" +
        "data length=" + data.length +
        "b , isCompressed=" + isCompressed +
        ", isEncrypted=" + isEncrypted +
        ", channel=" + channel.name() +
        '}';
  }

  /**
   * Returns new Message instance with same flags and channel but different data.
   *
   * @param sourceMessage Source message to read channel and flags from
   * @param data          New message data
   */
  public static Message withNewData(Message sourceMessage, byte[] data) {
    return new Message(sourceMessage.channel, data, sourceMessage.isCompressed, sourceMessage.isEncrypted);
  }
}
