package org.jivesoftware.smackx.jingle.listeners;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.jingle.nat.TransportCandidate;

/**
 * Listener interface for listening on Jingle Transport (ICE/UDP etc.) layer
 * events
 */
public interface JingleTransportListener extends JingleListener
{

	/**
	 * Transport was successfully established. Now use the specified Remote
	 * Candidate to build the media stream
	 *
	 * @param rcand
	 *            The established Transport Candidate of the Remote host/user
	 * @param lcand
	 *            The established Transport Candidate of the local
	 *            host/user
	 */
	public void transportEstablished(TransportCandidate rcand, TransportCandidate lcand);


	/**
	 * Transport was closed cleanly. Time to clean up.
	 *
	 * @param rcand
	 *            The Candidate that was used as Remote party in the
	 *            established Transport
	 */
	public void transportClosed(TransportCandidate rcand);

	/**
	 * This method is called if there is an Exception.
	 *
	 * @param e
	 *            The Exception that happened during the transport layer
	 */
	public void transportClosedOnError(XMPPException e);

}
