package org.jivesoftware.smackx.jingle.listeners;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.jingle.JingleSession;
import org.jivesoftware.smackx.jingle.media.PayloadType;
import org.jivesoftware.smackx.jingle.nat.TransportCandidate;

/**
 * Listener interface for listening on Jingle Session layer events
 */
public interface JingleSessionListener extends JingleListener
{

	/**
	 * Session was terminated and closed successfully
	 *
	 * @param reason The termination reason
	 * @param session The Terminated Session
	 */
	public void sessionClosed(String reason, JingleSession session);


	public void sessionClosedOnError(XMPPException e,
			JingleSession closedSession);


	public void sessionDeclined(String reason, JingleSession declinedSession);


	public void sessionRedirected(String reason, JingleSession redirectedSession);

	public void sessionEstablished(PayloadType pt,
			TransportCandidate rcand,
			TransportCandidate lcand, JingleSession session);

	public void sessionMediaReceived(JingleSession jingleSession, String participant);
}
