package fortune.player.hdplayer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's videos from the media store, groups them by folder and deletes them.
 */
public class FolderScanner {

    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final String[] COLUMNS = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.SIZE};

    private final Context context;

    public FolderScanner(Context context) {
        this.context = context;
    }

    /**
     * Every video, one FolderInfo each.
     */
    public List<FolderInfo> getFolders() {
        return query(null, null);
    }

    /**
     * The videos directly in folderPath. Those in its subfolders are left out.
     */
    public List<FolderInfo> getFolderVideos(String folderPath) {
        List<FolderInfo> videos = new ArrayList<>();
        for (FolderInfo video : query(MediaStore.Video.Media.DATA + " LIKE ?",
                new String[]{folderPath + "/%"})) {
            if (folderPath.equals(new File(video.getFolderName()).getParent())) {
                videos.add(video);
            }
        }
        return videos;
    }

    /**
     * One record per folder that holds videos: its name, its path, the number of videos, their
     * total size, and whether one of them has not been played yet.
     */
    public List<VideoRecord> getVideos() {
        Map<String, VideoRecord> records = new LinkedHashMap<>();
        for (FolderInfo video : getFolders()) {
            File folder = new File(video.getFolderName()).getParentFile();
            VideoRecord record = records.get(folder.getAbsolutePath());
            if (record == null) {
                record = new VideoRecord();
                record.setPath(folder.getName());
                record.setTitle(folder.getAbsolutePath());
                records.put(folder.getAbsolutePath(), record);
            }
            record.setResumePosition(record.getResumePosition() + 1);
            record.addWatchedTime(video.getVideoCount());
            if (!PlayedVideos.isPlayed(context, "" + video.getLastModified())) {
                record.setUseByDefault(true);
            }
        }
        return new ArrayList<>(records.values());
    }

    /**
     * Deletes each video's file and its media store row.
     */
    public void deleteVideos(List<Long> ids) {
        for (Long id : ids) {
            String[] args = {"" + id};
            for (FolderInfo video : query(MediaStore.Video.Media._ID + "=?", args)) {
                new File(video.getFolderName()).delete();
            }
            context.getContentResolver().delete(VIDEOS, MediaStore.Video.Media._ID + "=?", args);
        }
    }

    public void deleteFolders(List<String> folderPaths) {
        for (String folderPath : folderPaths) {
            List<Long> ids = new ArrayList<>();
            for (FolderInfo video : getFolderVideos(folderPath)) {
                ids.add(video.getLastModified());
            }
            deleteVideos(ids);
        }
    }

    private List<FolderInfo> query(String selection, String[] args) {
        List<FolderInfo> videos = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(VIDEOS, COLUMNS, selection, args,
                MediaStore.Video.Media.DEFAULT_SORT_ORDER);
        if (cursor == null) {
            return videos;
        }
        while (cursor.moveToNext()) {
            FolderInfo video = new FolderInfo();
            video.setLastModified(cursor.getLong(0));
            video.setFolderName(cursor.getString(1));
            video.setSortKey(cursor.getString(2));
            video.setFolderPath(FormatUtils.formatDuration(cursor.getString(3)));
            video.setThumbnailPath(cursor.getString(4));
            video.setVideoCountText(cursor.getString(5));
            // The media store keeps seconds.
            video.setParentName(FormatUtils.formatDate(cursor.getLong(6) * 1000));
            video.setSizeText(cursor.getString(7));
            video.setVideoCount(cursor.getLong(8));
            video.setDateLabel(FormatUtils.formatFileSize(video.getVideoCount(), false));
            videos.add(video);
        }
        cursor.close();
        return videos;
    }
}
