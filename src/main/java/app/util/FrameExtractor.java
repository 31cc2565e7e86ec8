/*
 * Grabs one frame from a video file as a Bitmap scaled to the album preview size. It returns null
 * when the source cannot be set, decoding throws, or memory runs out.
 */
package app.util;

import android.graphics.Bitmap;

import app.album.preview.AlbumFragment;

import java.util.HashMap;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class FrameExtractor {

    public static  Bitmap extractFrame(String videoFilePath) {
        FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();

        try {
            Bitmap bitmap = null;
            retriever.setDataSource(videoFilePath, new HashMap());
            bitmap = retriever.getScaledFrameAtTime(400, 3, AlbumFragment.PREVIEW_WIDTH, AlbumFragment.PREVIEW_HEIGHT);

            return bitmap;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch(RuntimeException ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError ex) {
            // No frame is returned when memory runs out
        }finally {
            // Runs on every path, including the successful return. A failure here is only printed,
            // so it cannot replace the frame or null already chosen.
            try {
                retriever.release();
            }catch (RuntimeException exception){
                exception.printStackTrace();
            }
        }
        return null;
    }

}
