package model;

import java.io.Serializable;
import java.util.ArrayList;

/** A media file or web link the user picked; type -1 until MainActivity.onPlay sets the open tab's. */
public class MediaItem implements Serializable {

    private int type = -1;
    private String title;
    private String path;
    private ArrayList subtitles = new ArrayList();

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }

    public ArrayList getSubtitles() { return subtitles; }
    public void setSubtitles(ArrayList subtitles) { this.subtitles = subtitles != null ? subtitles : new ArrayList(); }
}
