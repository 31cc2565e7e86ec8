/*
 * Contract for reporting that a device operation finished or failed.
 */
package app.device.callback;

public interface DeviceCallback {
    void onComplete();
    void onError(Throwable throwable);
}
