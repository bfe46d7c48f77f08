/* Stand-in for the Cast framework's RemoteMediaClient: keeps what is loaded on the receiver and reports the
   new status to its listeners. */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    /** The SDK's listener callbacks under their short names; d() is "status updated". */
    public interface Listener {
        void a();

        void b();

        void d();

        void e();

        void k();

        void o();
    }

    private final List<Listener> listeners = new ArrayList<>();
    private MediaInfo mediaInfo;
    private boolean autoplay;
    private long startPosition;

    /** Adds a listener. */
    public void b(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Removes a listener. */
    public void F(Listener listener) {
        listeners.remove(listener);
    }

    /** Loads the media on the receiver. */
    public void w(MediaInfo info, boolean autoplay, long position) {
        this.mediaInfo = info;
        this.autoplay = autoplay;
        this.startPosition = position;
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.d();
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
