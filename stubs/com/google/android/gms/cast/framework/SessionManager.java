/* Stand-in for the Cast framework's SessionManager: starts and ends the session with the one Cast receiver
   and reports it to the session listeners (and the cast state to CastContext's state listeners). */
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionManager {

    private final CastContext castContext;
    private final List<SessionManagerListener> listeners = new ArrayList<>();
    private CastSession currentSession;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    /** The current CastSession, or null. */
    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public void addSessionManagerListener(SessionManagerListener listener, Class<? extends Session> sessionClass) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener listener, Class<? extends Session> sessionClass) {
        listeners.remove(listener);
    }

    /** Connects the receiver (what the route chooser does when the user picks it). */
    public void startSession() {
        if (currentSession != null) {
            return;
        }
        CastSession session = new CastSession(UUID.randomUUID().toString());
        castContext.setCastState(CastContext.CONNECTING);
        for (SessionManagerListener listener : new ArrayList<>(listeners)) {
            listener.onStarting(session);
        }
        session.setConnected(true);
        currentSession = session;
        for (SessionManagerListener listener : new ArrayList<>(listeners)) {
            listener.onStarted(session, session.getSessionId());
        }
        castContext.setCastState(CastContext.CONNECTED);
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener listener : new ArrayList<>(listeners)) {
            listener.onEnding(session);
        }
        session.setConnected(false);
        currentSession = null;
        for (SessionManagerListener listener : new ArrayList<>(listeners)) {
            listener.onEnded(session, 0);
        }
        castContext.setCastState(CastContext.NOT_CONNECTED);
    }
}
