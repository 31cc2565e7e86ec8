// Stand-in for the chuangyuan video library (yjPlayer) chuangyuan.ycj.videolibrary.video.VideoPlayerManager
// (the library is not served by Maven Central here).
package chuangyuan.ycj.videolibrary.video;

/**
 * Process-wide player state: only one player plays at a time, and setClick says whether a tap on a
 * playing video pauses and resumes it.
 */
public class VideoPlayerManager {
    private static final VideoPlayerManager INSTANCE = new VideoPlayerManager();

    private boolean click;
    private ManualPlayer current;

    public static VideoPlayerManager getInstance() {
        return INSTANCE;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    boolean isClick() {
        return click;
    }

    /**
     * Stops whichever other player is playing before player starts.
     */
    void setCurrent(ManualPlayer player) {
        if (current != null && current != player) {
            current.release();
        }
        current = player;
    }

    void clearCurrent(ManualPlayer player) {
        if (current == player) {
            current = null;
        }
    }
}
