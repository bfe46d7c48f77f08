/* Stand-in for the Cast SDK's MediaInfo: what is loaded on the Cast device; Builder's letters as the app calls them. */
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

public class MediaInfo {

    private String contentId;
    private String contentType;
    private int streamType;
    private MediaMetadata metadata;
    private List<MediaTrack> mediaTracks = new ArrayList<>();

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public int getStreamType() {
        return streamType;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public List<MediaTrack> getMediaTracks() {
        return mediaTracks;
    }

    public static class Builder {

        private final MediaInfo info = new MediaInfo();

        public Builder(String contentId) {
            info.contentId = contentId;
        }

        /** Content type. */
        public Builder b(String contentType) {
            info.contentType = contentType;
            return this;
        }

        /** Stream type (1 buffered). */
        public Builder e(int streamType) {
            info.streamType = streamType;
            return this;
        }

        /** Metadata. */
        public Builder d(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        /** Tracks. */
        public Builder c(List<MediaTrack> tracks) {
            info.mediaTracks = tracks == null ? new ArrayList<MediaTrack>() : new ArrayList<>(tracks);
            return this;
        }

        /** Build. */
        public MediaInfo a() {
            return info;
        }
    }
}
