/*
 * Single-method callback carrying an int, used by HeartbeatManager's queries.
 */
package app.device;

public interface IntCallback {
    public void onValue(int value);
}
