/*
 * Process-wide singleton holding the album screens' shared settings: an optional image loader, an
 * optional custom date header and the source file list. Setters return the instance for chaining,
 * and loading calls forward to the loader or do nothing while none is set.
 */
package app.album.preview;

import android.widget.ImageView;

import com.alnovel.android.pocketpro.album.AlbumBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumHelper {
    public TimeHeader decoration;
    public ImageLoader imageLoader;
    public AlbumActionListener<AlbumBean> albumCallback;
    public List<File> srcFiles = new ArrayList<>();
    /**
     * INSTANCE is created only when getInstance first touches this holder, and class
     * initialisation makes that happen once.
     */
    public static class Holder {
        public static final AlbumHelper INSTANCE = new AlbumHelper();
    }

    public static AlbumHelper getInstance() {
        return Holder.INSTANCE;
    }

    public void loadImage(String filePath, ImageView imageView) {
        if (imageLoader != null) {
            imageLoader.loadImage(filePath, imageView);
        }
    }

    public void setPaused(boolean paused) {
        if (imageLoader != null) {
            imageLoader.setPaused(paused);
        }
    }

    public void loadThumbnail(String filePath, ImageView imageView) {
        if (imageLoader != null) {
            imageLoader.loadThumbnail(filePath, imageView);
        }
    }

    public TimeHeader getDecoration() {
        return decoration;
    }

    public AlbumHelper setSrcFiles(File... files) {
        // Clearing first makes this a replacement; calling it with no files leaves the list empty,
        // so getSrcFiles then throws.
        srcFiles.clear();
        for (File file : files) {
            this.srcFiles.add(file);
        }
        return this;
    }

    public List<File> getSrcFiles() {
        if (srcFiles.isEmpty()) {
            throw new IllegalStateException("Please setSrcFiles albumHelper first!!");
        }
        return srcFiles;
    }

    public AlbumHelper setSrcFileList(List<File> srcFiles) {
        // A null list keeps the previous files; otherwise the elements are copied in, so later
        // edits to the caller's list are not seen.
        if (srcFiles == null) {
            return this;
        }
        this.srcFiles.clear();
        this.srcFiles.addAll(srcFiles);
        return this;
    }

    public AlbumHelper setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public AlbumHelper setDecoration(TimeHeader decoration) {
        this.decoration = decoration;
        return this;
    }
}
