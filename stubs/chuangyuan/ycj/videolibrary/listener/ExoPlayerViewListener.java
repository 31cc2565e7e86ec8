// Stand-in for the chuangyuan video library (yjPlayer) chuangyuan.ycj.videolibrary.listener.ExoPlayerViewListener
// (the library is not served by Maven Central here).
package chuangyuan.ycj.videolibrary.listener;

/**
 * Lets the player's owner change the player view's overlays.
 */
public interface ExoPlayerViewListener {
    void showReplayView(int visibility);
}
