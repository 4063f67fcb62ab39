/*
 * Pairs a chat message with its picture transfer and combines their existence flags into one
 * three-way status.
 */
package com.norvanor.models;

import com.norvanor.chat.Message;
import com.norvanor.chat.PictureTransfer;
import com.norvanor.util.TriState;

/**
 * A holder for Message and PictureTransfer objects.
 */
public final class MessagePicturePair {
  public PictureTransfer picture = null;
  public Message message = null;

  public MessagePicturePair(Message message, PictureTransfer picture) {
    if (message == null || picture == null) {
      throw new NullPointerException("message and picture can not be null");
    }
    this.message = message;
    this.picture = picture;
  }

  /**
   * NO wins if either side reports NO, YES needs both sides YES, and anything else, such as YES
   * with MAYBE, gives MAYBE. The null check covers fields reassigned after construction, since
   * they are public.
   */
  public TriState getCombinedStatus() {
    if (picture == null || message == null) return TriState.NO;
    if (message.getExists() == TriState.NO || picture.exists == TriState.NO) return TriState.NO;
    if (message.getExists() == TriState.YES && picture.exists == TriState.YES) return TriState.YES;
    return TriState.MAYBE;
  }
}
