/*
 * Turns media store video rows into FolderInfo objects and builds the folder list and the
 * deletions on top of them. Every public method goes through the private query, which maps each
 * cursor row by column position. getFolders groups the result of getVideos into one VideoRecord
 * per parent directory, getFolderVideos narrows a path match to direct children, and deleteFolders
 * collects ids from getFolderVideos and hands them to deleteVideos. The played state counted for
 * folders comes from PlayedVideos, keyed by the id as a string.
 */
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
    /**
     * The order is a contract with query, which reads columns by index: 0 is the id, 1 the path,
     * and so on up to 8, the size.
     */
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
    public List<FolderInfo> getVideos() {
        // A null selection and null arguments match every row.
        return query(null, null);
    }

    /**
     * The videos directly in folderPath. Those in its subfolders are left out.
     */
    public List<FolderInfo> getFolderVideos(String folderPath) {
        List<FolderInfo> videos = new ArrayList<>();
        // The pattern also matches deeper paths. For folder /a, the file /a/b/c.mp4 passes the
        // LIKE, but its parent /a/b differs from /a, so the exact parent check below drops it.
        for (FolderInfo video : query(MediaStore.Video.Media.DATA + " LIKE ?",
                new String[]{folderPath + "/%"})) {
            if (folderPath.equals(new File(video.getPath()).getParent())) {
                videos.add(video);
            }
        }
        return videos;
    }

    /**
     * One record per folder that holds videos: its name, its path, the number of videos, their
     * total size, and whether one of them has not been played yet.
     */
    public List<VideoRecord> getFolders() {
        // Keyed by absolute folder path. The linked map keeps folders in the order their first
        // video arrives from the query's default sort.
        Map<String, VideoRecord> records = new LinkedHashMap<>();
        for (FolderInfo video : getVideos()) {
            File folder = new File(video.getPath()).getParentFile();
            VideoRecord record = records.get(folder.getAbsolutePath());
            if (record == null) {
                record = new VideoRecord();
                record.setName(folder.getName());
                record.setPath(folder.getAbsolutePath());
                records.put(folder.getAbsolutePath(), record);
            }
            record.setVideoCount(record.getVideoCount() + 1);
            record.addSize(video.getSize());
            // One unplayed video is enough to mark the folder, and nothing in this loop clears the
            // flag again.
            if (!PlayedVideos.isPlayed(context, "" + video.getId())) {
                record.setHasNewVideo(true);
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
            // The row is read first to learn the file path. An id with no row deletes no file, and
            // the row delete below then matches nothing.
            for (FolderInfo video : query(MediaStore.Video.Media._ID + "=?", args)) {
                new File(video.getPath()).delete();
            }
            context.getContentResolver().delete(VIDEOS, MediaStore.Video.Media._ID + "=?", args);
        }
    }

    public void deleteFolders(List<String> folderPaths) {
        for (String folderPath : folderPaths) {
            List<Long> ids = new ArrayList<>();
            for (FolderInfo video : getFolderVideos(folderPath)) {
                ids.add(video.getId());
            }
            // Only videos directly in the folder are removed; subfolders keep theirs.
            deleteVideos(ids);
        }
    }

    private List<FolderInfo> query(String selection, String[] args) {
        List<FolderInfo> videos = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(VIDEOS, COLUMNS, selection, args,
                MediaStore.Video.Media.DEFAULT_SORT_ORDER);
        // A null cursor gives an empty list instead of failing.
        if (cursor == null) {
            return videos;
        }
        while (cursor.moveToNext()) {
            FolderInfo video = new FolderInfo();
            video.setId(cursor.getLong(0));
            video.setPath(cursor.getString(1));
            video.setTitle(cursor.getString(2));
            // The duration column is read as text and formatted by FormatUtils.
            video.setDuration(FormatUtils.formatDuration(cursor.getString(3)));
            video.setResolution(cursor.getString(4));
            video.setDisplayName(cursor.getString(5));
            // The media store keeps seconds.
            video.setDateAdded(FormatUtils.formatDate(cursor.getLong(6) * 1000));
            video.setMimeType(cursor.getString(7));
            video.setSize(cursor.getLong(8));
            // The shown size text is derived from the raw byte count set on the line above.
            video.setSizeText(FormatUtils.formatFileSize(video.getSize(), false));
            videos.add(video);
        }
        cursor.close();
        return videos;
    }
}
