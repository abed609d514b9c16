package fortune.player.hdplayer;

/**
 * Per-folder record holding the folder's name and path, its video count, the videos' total size
 * and whether one of them is new (not played yet).
 */
public class VideoRecord {
    private Boolean hasNewVideo = false;
    private String name = null;
    private String path;
    private long playCount = 0;
    private long videoCount;
    private long totalSize = 0;

    public String getName() {
        return name;
    }

    public void setVideoCount(long videoCount) {
        this.videoCount = videoCount;
    }

    public void setHasNewVideo(Boolean hasNewVideo) {
        this.hasNewVideo = hasNewVideo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getHasNewVideo() {
        return hasNewVideo;
    }

    /**
     * Adds to the running total rather than replacing it.
     */
    public void addSize(long size) {
        totalSize += size;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getVideoCount() {
        return videoCount;
    }

    /**
     * Records are equal when their names match, and hashCode follows the name too. Two records with
     * null names also count as equal. All other fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !VideoRecord.class.isAssignableFrom(o.getClass())){
            return false;
        }
        VideoRecord vr = (VideoRecord)o;
        if (name != null){
            return name.equals(vr.name);
        }
        if (vr.name==null){
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    public void incrementPlayCount() {
        playCount += 1;
    }
}
