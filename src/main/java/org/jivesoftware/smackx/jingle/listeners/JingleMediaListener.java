package org.jivesoftware.smackx.jingle.listeners;

import org.jivesoftware.smackx.jingle.media.PayloadType;

/**
 * Listener interface for listening on Jingle Media layer events
 */
public interface JingleMediaListener extends JingleListener
{
  /**
   * Media Connection was established for the specified Payload Type
   *
   * @param payloadType The Payload Type that the Session has successfully estalished
   *                    (you are able to now send audio/video etc...)
   */
  public void mediaEstablished(PayloadType payloadType);

  /**
   * Media Connections terminated and closed
   *
   * @param payloadType The Payload representing the Session that ends (stops the media communication)
   */

  public void mediaClosed(PayloadType payloadType);


}
