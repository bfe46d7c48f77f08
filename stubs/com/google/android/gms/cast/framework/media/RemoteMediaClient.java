/* Stand-in for the Cast framework's RemoteMediaClient: keeps what is loaded on the receiver and reports the
   new status to its listeners. */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    /** The SDK's listener callbacks; the five besides onStatusUpdated keep their short names. */
    public interface Listener {
        void a();

        void b();

        void onStatusUpdated();

        void e();

        void k();

        void o();
    }

    private final List<Listener> listeners = new ArrayList<>();
    private MediaInfo mediaInfo;
    private boolean autoplay;
    private long startPosition;

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Loads the media on the receiver. */
    public void load(MediaInfo info, boolean autoplay, long position) {
        this.mediaInfo = info;
        this.autoplay = autoplay;
        this.startPosition = position;
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onStatusUpdated();
        }
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public boolean isPlaying() {
        return mediaInfo != null && autoplay;
    }

    public long getApproximateStreamPosition() {
        return startPosition;
    }
}
