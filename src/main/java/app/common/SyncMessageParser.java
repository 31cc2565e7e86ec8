/*
 * Turns one JSON text into an android Message whose what field is taken from "type", which
 * defaults to TYPE_EVENT when it is missing or not an integer. Event messages carry a DeviceInfo
 * in obj, result messages carry nothing, and any other type or any parse failure returns null.
 * Failures are logged with the raw data.
 */
package app.common;

import android.os.Message;

import camera.settings.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SyncMessageParser {

    public static final String TAG = "SyncMessageManager";

    public static final int TYPE_EVENT = 0;
    public static final int TYPE_RESULT = 1;

    public static Message parseSyncMessage(String data) {
        Logger.info(TAG, "parseSyncMessage data = " + data);
        JSONObject root;
        Message msg;

        try {
            JSONTokener tokener = new JSONTokener(data);
            Object rootObj = tokener.nextValue();
            // A top-level value that is not an object makes this cast throw, and the outer catch
            // turns that into null.
            root = (JSONObject)rootObj;
            if (root.equals(JSONObject.NULL)) {
                return null;
            }
            msg = new Message();

            try {
                msg.what = root.getInt("type");
            } catch (JSONException e) {
                msg.what = TYPE_EVENT;
            }

            switch (msg.what) {
                case TYPE_EVENT:
                    DeviceInfo info = new DeviceInfo();
                    try {
                        // Only arg2 is optional; if any of the four keys below is missing,
                        // getString throws and the whole message becomes null.
                        info.path = root.getString("arg2");
                    } catch (JSONException e1) {
                        info.path = null;
                    }
                    info.kind = root.getString("arg1");
                    info.label = root.getString("eventid");
                    info.note = root.getString("payload");
                    info.state = root.getString("result");
                    msg.obj = info;
                    break;
                case TYPE_RESULT:
                    break;
                default:
                    return null;
            }
            return msg;

        } catch (Exception e) {
            Logger.warn(TAG, "parseSyncMessage failed: data = " + data);
            e.printStackTrace();
        }
        return null;
    }
}
