/* Stand-in for the Cast SDK's MediaTrack (a subtitle track). */
package com.google.android.gms.cast;

public class MediaTrack {

    public static final int TYPE_TEXT = 1;
    public static final int SUBTYPE_SUBTITLES = 1;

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
            // Any type is accepted, while the Cast SDK's builder throws IllegalArgumentException
            // for an invalid track type.
            track.type = type;
        }

        public Builder setName(String name) {
            track.name = name;
            return this;
        }

        public Builder setSubtype(int subtype) {
            track.subtype = subtype;
            return this;
        }

        /** Content id: the track's URL. */
        public Builder setContentId(String contentId) {
            track.contentId = contentId;
            return this;
        }

        public Builder setLanguage(String language) {
            track.language = language;
            return this;
        }

        public MediaTrack build() {
            return track;
        }
    }
}
