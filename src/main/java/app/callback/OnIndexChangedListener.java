/*
 * Callback interface that reports a new int index to its implementer.
 */
package app.callback;

/**
 * 类名：索引变换的监听事件
 */
public interface OnIndexChangedListener {

    void onIndexChanged(int newIndex);
}
