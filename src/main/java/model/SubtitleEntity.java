package model;

import java.io.Serializable;

/** One subtitle file offered by the subtitle service. */
public class SubtitleEntity implements Serializable {

    private String name;
    private String language; // language name, e.g. "English"
    private String url; // download link
    private String fileId; // the service's IDSubtitleFile
    private String localPath; // downloaded file

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public String getFileId() { return fileId; }
    public void setFileId(String fileId) { this.fileId = fileId; }

    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
}
