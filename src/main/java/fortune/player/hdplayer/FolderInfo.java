package fortune.player.hdplayer;

import java.io.Serializable;

/**
 * Value holder for one folder. Every field is a String or long, so default Java serialization
 * covers it. Unset strings stay null.
 */
public class FolderInfo implements Serializable {

    /**
     * Numeric count. videoCountText holds a separate, already formatted label, and nothing here
     * keeps the two in step.
     */
    private long videoCount;

    private String folderName;

    private String parentName;

    private String folderPath;

    /**
     * Display text, not a byte count.
     */
    private String sizeText;

    private String videoCountText;

    private String thumbnailPath;

    private String dateLabel;

    /**
     * Stored as given. Nothing in this class compares or derives it.
     */
    private String sortKey;

    private long lastModified;


    public String getFolderName() {
        return folderName;
    }

    public void setVideoCount(long videoCount) {
        this.videoCount = videoCount;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getParentName() {
        return parentName;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getSizeText() {
        return sizeText;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public String getVideoCountText() {
        return videoCountText;
    }

    public void setVideoCountText(String videoCountText) {
        this.videoCountText = videoCountText;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public long getVideoCount() {
        return videoCount;
    }

    public void setDateLabel(String dateLabel) {

        this.dateLabel = dateLabel;
    }

    public String getDateLabel() {

        return dateLabel;
    }

    public void setSortKey(String sortKey) {

        this.sortKey = sortKey;
    }

    public String getSortKey() {

        return sortKey;
    }

    public long getLastModified() {

        return lastModified;
    }


}
