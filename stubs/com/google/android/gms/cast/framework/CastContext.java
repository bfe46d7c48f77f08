/* Stand-in for the Cast framework's CastContext: one per application; makes the OptionsProvider that the
   manifest names, owns the SessionManager and the cast state (one receiver, found just after the Cast button
   starts route discovery). */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;


public class CastContext {

    public static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    public static final String RECEIVER_NAME = "Living Room TV";
    public static final int NO_DEVICES_AVAILABLE = 1;
    public static final int NOT_CONNECTED = 2;
    public static final int CONNECTING = 3;
    public static final int CONNECTED = 4;

    private static CastContext instance;

    private final Context appContext;
    private final CastOptions castOptions;
    private final SessionManager sessionManager = new SessionManager(this);
    private final List<CastStateListener> stateListeners = new ArrayList<>();
    private int castState = NO_DEVICES_AVAILABLE;
    private boolean discoveryStarted;

    private CastContext(Context appContext) {
        this.appContext = appContext;
        this.castOptions = createProvider(appContext).getCastOptions(appContext);
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        Context app = context.getApplicationContext();
        // Unlike the Cast SDK, which keeps one instance for the process and must be called on the
        // main thread, this stub accepts any thread and builds a fresh instance, with fresh
        // listeners and state, whenever the application context differs from the last one.
        if (instance == null || instance.appContext != app) {
            instance = new CastContext(app);
        }
        return instance;
    }

    private static OptionsProvider createProvider(Context app) {
        try {
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String className = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_KEY);
            if (className == null) {
                throw new IllegalStateException("The manifest has no meta-data " + OPTIONS_PROVIDER_KEY);
            }
            return (OptionsProvider) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the Cast options provider", e);
        }
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getCastState() {
        return castState;
    }

    /** Adds a cast state listener. */
    public void addCastStateListener(CastStateListener listener) {
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    /** Removes a cast state listener (null or unknown: nothing). */
    public void removeCastStateListener(CastStateListener listener) {
        stateListeners.remove(listener);
    }

    /** Volume keys go to the receiver while connected. */
    public boolean onDispatchVolumeKeyEventBeforeJellyBean(KeyEvent event) {
        int code = event.getKeyCode();
        // This only reports whether the key would go to the receiver and changes no volume,
        // whereas the Cast SDK sets the receiver's volume for these keys.
        return castState == CONNECTED
                && (code == KeyEvent.KEYCODE_VOLUME_UP || code == KeyEvent.KEYCODE_VOLUME_DOWN);
    }

    /** Route discovery, which the Cast button starts: the receiver is found just after (state 1 to 2). */
    public void startDiscovery() {
        if (discoveryStarted) {
            return;
        }
        discoveryStarted = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // No device is searched for: the state moves to NOT_CONNECTED on the main looper's
                // next turn, whereas the real framework reports a device only once one is found.
                if (castState == NO_DEVICES_AVAILABLE) {
                    setCastState(NOT_CONNECTED);
                }
            }
        });
    }

    void setCastState(int state) {
        castState = state;
        for (CastStateListener listener : new ArrayList<>(stateListeners)) {
            listener.onCastStateChanged(state);
        }
    }
}
