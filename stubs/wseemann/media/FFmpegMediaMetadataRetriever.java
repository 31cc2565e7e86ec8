/*
 * Stand-in for FFmpegMediaMetadataRetriever (com.github.wseemann), whose native FFmpeg libraries do
 * not load on the JVM: only the members this project calls. It reads an MP4 file or http URL with
 * metadata-extractor (a served MP4 parser) and answers the keys the app asks for in FFmpeg's
 * forms: duration in milliseconds, creation_time as "yyyy-MM-dd HH:mm:ss" (UTC), framerate,
 * video_width, video_height and filesize in bytes. It decodes no frames.
 */
package wseemann.media;

import android.graphics.Bitmap;

import com.drew.imaging.mp4.Mp4MetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.mp4.Mp4Directory;
import com.drew.metadata.mp4.media.Mp4VideoDirectory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class FFmpegMediaMetadataRetriever {
    private final Map<String, String> values = new HashMap<>();

    public void setDataSource(String path) throws IllegalArgumentException {
        setDataSource(path, new HashMap<String, String>());
    }

    /** Reads the metadata of a local path or an http URL, sending the given request headers. */
    public void setDataSource(String path, Map<String, String> headers) throws IllegalArgumentException {
        values.clear();
        try {
            long size;
            InputStream input;
            if (path.startsWith("http://") || path.startsWith("https://")) {
                URLConnection connection = new URL(path).openConnection();
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                size = connection.getContentLengthLong();
                input = connection.getInputStream();
            } else {
                size = new File(path).length();
                input = new FileInputStream(path);
            }
            Metadata metadata;
            try {
                metadata = Mp4MetadataReader.readMetadata(input);
            } finally {
                input.close();
            }
            values.put("filesize", String.valueOf(size));
            Mp4Directory movie = metadata.getFirstDirectoryOfType(Mp4Directory.class);
            if (movie != null && movie.containsTag(Mp4Directory.TAG_DURATION)) {
                long scale = movie.getLong(Mp4Directory.TAG_TIME_SCALE);
                values.put("duration", String.valueOf(movie.getLong(Mp4Directory.TAG_DURATION) * 1000 / scale));
            }
            if (movie != null && movie.getDate(Mp4Directory.TAG_CREATION_TIME) != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                values.put("creation_time", format.format(movie.getDate(Mp4Directory.TAG_CREATION_TIME)));
            }
            Mp4VideoDirectory video = metadata.getFirstDirectoryOfType(Mp4VideoDirectory.class);
            if (video != null) {
                values.put("video_width", video.getString(Mp4VideoDirectory.TAG_WIDTH));
                values.put("video_height", video.getString(Mp4VideoDirectory.TAG_HEIGHT));
                values.put("framerate", video.getString(Mp4VideoDirectory.TAG_FRAME_RATE));
            }
        } catch (IOException | com.drew.metadata.MetadataException e) {
            throw new IllegalArgumentException(path, e);
        }
    }

    /** The value for the key, or null when the file does not tell it. */
    public String extractMetadata(String key) {
        return values.get(key);
    }

    /** No frame decoder here: always null, as the library answers for a frame it cannot get. */
    public Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
        return null;
    }

    public void release() {
        values.clear();
    }
}
