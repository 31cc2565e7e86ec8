/*
 * Adds delivery of each typed data item to the device completion and error callback.
 */
package app.device.callback;

public interface DeviceDataCallback<T> extends DeviceCallback{
    public void onData(T data);
}
