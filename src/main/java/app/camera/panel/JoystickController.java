/*
 * Turns joystick direction callbacks into gimbal movement commands. Each quadrant handler caps
 * both percentages at 1 and negates X for the left quadrants and Y for the lower quadrants. It
 * then passes the pair to the DeviceController singleton with Y first and X second, and releasing
 * the joystick sends a zero move. The controller registers itself as the joystick's direction
 * listener when it is constructed.
 */
package app.camera.panel;

import app.device.DeviceController;
import com.alnovel.android.pocketpro.view.JoystickView;

public class JoystickController implements JoystickView.DirectionListener {
    public static final int MAX_STEP = 10;
    public JoystickControl joystick;

    public int frameCount = 0;

    /**
     * Registers this object as the control's direction listener, so quadrant callbacks start as
     * soon as construction ends.
     */
    public JoystickController(JoystickControl control) {
        this.joystick = control;
        joystick.setDirection(this);
    }

    @Override
    public void onLowerLeft(float percentX, float percentY) {
        // Only values above 1 are capped; values below 1 pass through unchanged.
        percentX = percentX > 1 ? 1 : percentX;
        percentY = percentY > 1 ? 1 : percentY;
        percentX = -percentX;
        percentY = -percentY;
        // Arguments go as (Y, X): lower-left input (0.5, 2) becomes moveGimbal(-0.5, -1).
        DeviceController.getInstance().moveGimbal(percentY, percentX);
    }

    @Override
    public void onUpperLeft(float percentX, float percentY) {
        percentX = percentX > 1 ? 1 : percentX;
        percentY = percentY > 1 ? 1 : percentY;
        percentX = -percentX;
        DeviceController.getInstance().moveGimbal(percentY, percentX);
    }

    @Override
    public void onLowerRight(float percentX, float percentY) {
        percentX = percentX > 1 ? 1 : percentX;
        percentY = percentY > 1 ? 1 : percentY;
        percentY = -percentY;
        DeviceController.getInstance().moveGimbal(percentY, percentX);
    }

    @Override
    public void onUpperRight(float percentX, float percentY) {
        percentX = percentX > 1 ? 1 : percentX;
        percentY = percentY > 1 ? 1 : percentY;
        DeviceController.getInstance().moveGimbal(percentY, percentX);
    }

    @Override
    public void onCancel() {
        DeviceController.getInstance().moveGimbal(0, 0);
    }

    /**
     * Counts 0 up to MAX_STEP, then wraps on the step past it (10 → 11 → 0), and always returns
     * true.
     */
    private boolean advanceFrame() {
        frameCount++;
        if (frameCount > MAX_STEP) {
            frameCount = 0;
        }
        return true;
    }

    public void setJoystickVisibility(int visibility) {
        joystick.setVisibility(visibility);
    }

    public int getJoystickVisibility() {
        return joystick.getVisibility();
    }
}
