/*
 * Extends the Cast expanded controller with a menu holding a media route button, and rebuilds that
 * menu when a cast session starts, resumes, fails or ends. onCreate builds the ad manager and the
 * session listener, then reads the shared CastContext. The listener is added in onResume and
 * removed in onPause, so it receives session events only between those calls. When a session ends,
 * or fails to start or resume, MainActivity and the ad manager are also told. Every callback logs
 * under one tag.
 */
package org.soldenex.mediacast.cast;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import ads.manager.InterstitialAdManager;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.SessionManagerListener;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;

import org.soldenex.mediacast.activities.MainActivity;

/**
 * Expanded media controller with a media route button that follows the cast session state.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad manager is created first because both the listener's endSession and the last step
        // of onCreate call into it.
        sessionManagerHelper = new InterstitialAdManager(this,null);
        // The listener must exist before onResume hands it to the session manager.
        createSessionListener();
        //Obtain the cast context
        castContext = com.google.android.gms.cast.framework.CastContext.getSharedInstance(this);
        // Reports to the ad manager that this expanded controller has been created, passing the
        // activity.
        sessionManagerHelper.onExpandedControllerEvent(this);
    }

    /**
     * Set in onCreate; onPause and onResume reach the session manager through it.
     */
    private com.google.android.gms.cast.framework.CastContext castContext;

    private InterstitialAdManager sessionManagerHelper;

    private void createSessionListener() {
        // Each callback casts the session to CastSession, which matches the CastSession.class
        // filter used when the listener is added and removed.
        sessionListener = new SessionManagerListener()  {
            @Override
            public void onStarting(Session session) {
                logStarting((CastSession) session);
            }

            @Override
            public void onEnding(Session session) {
                logSessionEnding((CastSession) session);
            }
            @Override
            public void onStarted(Session session, String sessionId) {
               logStarted((CastSession) session, sessionId);
            }
            @Override
            public void onSuspended(Session session, int reason) {
                logSuspended((CastSession) session, reason);
            }
            @Override
            public void onResuming(Session session, String s) {
                logResuming((CastSession) session, s);
            }
            @Override
            public void onStartFailed(Session session, int i) {
                logStartFailed((CastSession) session, i);
            }
            @Override
            public void onEnded(Session session, int error) {
                logSessionEnded((CastSession) session, error);
            }

            @Override
            public void onResumed(Session session, boolean wasSuspended) {
                logResumed((CastSession) session, wasSuspended);
            }
            @Override
            public void onResumeFailed(Session session, int i) {
                logResumeFailed((CastSession) session, i);
            }

            // A failed start is handled like an ended session: the menu is rebuilt and
            // MainActivity and the ad manager are notified.
            public void logStartFailed(CastSession session, int errorCode) {
                Log.e("ExpandedContrAct", "CastSessionManager: onSessionStartFailed");
                endSession();
            }

            public void logResuming(CastSession session, String sessionId) {
                Log.e("ExpandedContrAct", "CastSessionManager: onSessionResuming");
            }

            // A failed resume also takes the endSession path, the same as start failure and a
            // normal end.
            public void logResumeFailed(CastSession session, int errorCode) {
                Log.e("ExpandedContrAct", "CastSessionManager: onSessionResumeFailed");
                endSession();
            }

            public void logSuspended(CastSession session, int errorCode) {
                Log.e("ExpandedContrAct", "CastSessionManager: onSessionSuspended");
            }

            public void logStarting(CastSession session) {
                Log.e("ExpandedContrAct", "CastSessionManager: onSessionStarting");
            }

            public void logSessionEnding(CastSession session) {
                Log.e("ExpandedContrAct", "CastSessionManager: onSessionEnding");
            }

            public void logResumed(CastSession session, boolean wasSuspended) {
                // This callback and onSessionEnded log at debug level, while the other callbacks
                // log at error level.
                Log.d("ExpandedContrAct", "CastSessionManager: onSessionResumed");
                refreshMenu(session);
            }

            public void logStarted(CastSession session, String sessionId) {
                Log.e("ExpandedContrAct", "CastSessionManager: onSessionStarted");
                refreshMenu(session);
            }

            public void logSessionEnded(CastSession session, int error) {
                Log.d("ExpandedContrAct", "CastSessionManager: onSessionEnded");
                endSession();
            }

            // Refreshes the menu and notifies the main activity and the ad manager that casting stopped
            private void endSession() {
                invalidateOptionsMenu();
                MainActivity.onCastSessionEnded();
                sessionManagerHelper.onBannerEvent(ExpandedControlsActivity.this);
            }
            // invalidateOptionsMenu makes the framework call onCreateOptionsMenu again, rebuilding
            // the route button for the new session state.
            private void refreshMenu(CastSession session) {
                invalidateOptionsMenu();
            }
        };
    }
    private SessionManagerListener sessionListener;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass menu is built first, then the expanded_controller items are inflated into
        // the same Menu.
        super.onCreateOptionsMenu(menu);
        //Just inflate the menu
        getMenuInflater().inflate(org.soldenex.mediacast.R.menu.expanded_controller, menu);
        // Sets up the media route button in the menu
        CastButtonFactory.setUpMediaRouteButton(this,menu, org.soldenex.mediacast.R.id.media_route_menu_item);
        return true;
    }
    @Override
    protected void onPause() {
        // The listener is removed before super.onPause, so no session callback is taken once
        // pausing begins.
        castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The listener is added again on every resume to mirror its removal in onPause.
        castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
    }
}
