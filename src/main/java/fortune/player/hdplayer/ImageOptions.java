/*
 * Picasso request handler that builds a mini video thumbnail from a file path and reports it as
 * loaded from disk.
 */
package fortune.player.hdplayer;

import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

/**
 * Picasso request handler that makes the thumbnail of a video file.
 */
public class ImageOptions extends RequestHandler {

    @Override
    public boolean canHandleRequest(Request data) {
        // Only file Uris are claimed; Picasso offers other schemes to its other handlers.
        return "file".equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request request, int networkPolicy) {
        return new Result(ThumbnailUtils.createVideoThumbnail(request.uri.getPath(),
                MediaStore.Images.Thumbnails.MINI_KIND), Picasso.LoadedFrom.DISK);
    }
}
