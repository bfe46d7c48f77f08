/* Stand-in for the Cast framework's SessionManagerListener: the session life cycle, as SessionManager reports it. */
package com.google.android.gms.cast.framework;

public interface SessionManagerListener {

    void onStarting(Session session);

    void onStarted(Session session, String sessionId);

    void onStartFailed(Session session, int error);

    void onEnding(Session session);

    void onEnded(Session session, int error);

    void onResuming(Session session, String sessionId);

    void onResumed(Session session, boolean wasSuspended);

    void onResumeFailed(Session session, int error);

    void onSuspended(Session session, int reason);
}
