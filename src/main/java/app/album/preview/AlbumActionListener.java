/*
 * Callbacks through which album list cells report taps, long presses and removals.
 */
package app.album.preview;

import android.view.View;

/**
 * 文件操作监听回调
 */

public interface AlbumActionListener<T> {

    void onItemClick(T data, View view);

    void onItemLongClick(T data, View view);

    void onItemRemove(T data);

}
