package fortune.player.hdplayer;

/**
 * Per-video record holding the resume position, play count, watched time and "use by default"
 * flag.
 */
public class VideoRecord {
    private Boolean useByDefault = false;
    private String path = null;
    private String title;
    private long playCount = 0;
    private long resumePosition;
    private long watchedTime = 0;

    public String getPath() {
        return path;
    }

    public void setResumePosition(long resumePosition) {
        this.resumePosition = resumePosition;
    }

    public void setUseByDefault(Boolean useByDefault) {
        this.useByDefault = useByDefault;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Boolean getUseByDefault() {
        return useByDefault;
    }

    /**
     * Adds to the running total rather than replacing it.
     */
    public void addWatchedTime(long time) {
        watchedTime += time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public long getWatchedTime() {
        return watchedTime;
    }

    public long getResumePosition() {
        return resumePosition;
    }

    /**
     * Records are equal when their paths match, and hashCode follows the path too. Two records with
     * null paths also count as equal. All other fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !VideoRecord.class.isAssignableFrom(o.getClass())){
            return false;
        }
        VideoRecord vr = (VideoRecord)o;
        if (path != null){
            return path.equals(vr.path);
        }
        if (vr.path==null){
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }

    public void incrementPlayCount() {
        playCount += 1;
    }
}
