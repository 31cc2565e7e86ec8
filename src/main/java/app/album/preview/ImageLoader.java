/*
 * Pluggable loader that AlbumHelper forwards full-image, thumbnail and pause requests to.
 */
package app.album.preview;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(String filePath, ImageView imageView);

    void loadThumbnail(String filePath, ImageView imageView);

    void setPaused(boolean paused);
}
