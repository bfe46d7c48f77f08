/* Stand-in for the Cast SDK's MediaTrack (a subtitle track); Builder's letters as the app calls them. */
package com.google.android.gms.cast;

public class MediaTrack {

    private long id;
    private int type;
    private String name;
    private int subtype;
    private String contentId;
    private String language;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getSubtype() {
        return subtype;
    }

    public String getContentId() {
        return contentId;
    }

    public String getLanguage() {
        return language;
    }

    public static class Builder {

        private final MediaTrack track = new MediaTrack();

        public Builder(long id, int type) {
            track.id = id;
            track.type = type;
        }

        /** Name. */
        public Builder d(String name) {
            track.name = name;
            return this;
        }

        /** Subtype (1 subtitles). */
        public Builder e(int subtype) {
            track.subtype = subtype;
            return this;
        }

        /** Content id: the track's URL. */
        public Builder b(String contentId) {
            track.contentId = contentId;
            return this;
        }

        /** Language. */
        public Builder c(String language) {
            track.language = language;
            return this;
        }

        /** Build. */
        public MediaTrack a() {
            return track;
        }
    }
}
