package app.camera.panel;

import com.alnovel.android.pocketpro.view.JoystickView;

/**
 * 摇杆控制接口
 */
public interface JoystickControl {
    /**
     * 获取摇杆可见性
     * @return 可见性
     */
    int getVisibility();

    /**
     * 设置摇杆可见性
     * @param visibility 可见性
     */
    void setVisibility(int visibility);

    /**
     * 设置摇杆方向监听器
     * @param listener 方向监听器
     */
    void setDirection(JoystickView.DirectionListener listener);
}
