/* Stand-in for the Cast SDK's MediaInfo: what is loaded on the Cast device. */
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

public class MediaInfo {

    public static final int STREAM_TYPE_BUFFERED = 1;

    private String contentId;
    private String contentType;
    private int streamType;
    private MediaMetadata metadata;
    /**
     * Without setMediaTracks this stub gives an empty list, where the Cast SDK's getMediaTracks
     * gives null when no tracks were set.
     */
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

        public Builder setContentType(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            info.streamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public Builder setMediaTracks(List<MediaTrack> tracks) {
            info.mediaTracks = tracks == null ? new ArrayList<MediaTrack>() : new ArrayList<>(tracks);
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
