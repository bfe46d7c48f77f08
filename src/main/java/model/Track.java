package model;

import java.io.Serializable;

/** An audio track for the torvatec player: where it plays from, its title and subtitle line. */
public class Track implements Serializable {

    private final String source;
    private final String title;
    private final String subtitle;

    public Track(String source, String title, String subtitle) {
        this.source = source;
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getSource() { return source; }
    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }
}
