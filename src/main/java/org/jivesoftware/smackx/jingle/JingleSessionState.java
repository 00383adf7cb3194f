package org.jivesoftware.smackx.jingle;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.packet.Jingle;

/**
 * Defines how a session should act and react depending on what he "Actor"
 * is (Initiator or Responder) and what state he is in
 */
public abstract class JingleSessionState {

    public abstract IQ processJingle(JingleSession session,
                                     Jingle modifiedJingle, JingleActionEnum action);

    public abstract void enter();

    public abstract void exit();

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    /**
     * Factory Method
     *
     * @return null in this base class
     */
    public static JingleSessionState getInstance() {
        return null;
    }
}
