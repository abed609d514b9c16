package fortune.player.hdplayer;

import java.io.Serializable;

/**
 * Value holder for one video of the media store. Every field is a String or long, so default Java
 * serialization covers it. Unset strings stay null.
 */
public class FolderInfo implements Serializable {

    /**
     * Byte count. sizeText holds a separate, already formatted label, and nothing here keeps the
     * two in step.
     */
    private long size;

    private String path;

    private String dateAdded;

    private String duration;

    private String mimeType;

    private String displayName;

    private String resolution;

    private String sizeText;

    /**
     * Stored as given. Nothing in this class compares or derives it.
     */
    private String title;

    private long id;


    public String getPath() {
        return path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public long getSize() {
        return size;
    }

    public void setSizeText(String sizeText) {

        this.sizeText = sizeText;
    }

    public String getSizeText() {

        return sizeText;
    }

    public void setTitle(String title) {

        this.title = title;
    }

    public String getTitle() {

        return title;
    }

    public long getId() {

        return id;
    }


}
