package app.camera.device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.camera.CameraConfig;
import app.common.ScriptParser;

/**
 * Reads the configuration items of the camera's current work mode
 */
public class ModeProvider {

    /**
     * @param id index of the item in the current mode's menu
     * @return the item, or null when the camera does not answer or has no such item
     */
    public static CameraConfig.ModeItem getModeItem(String host, int id) {
        Map<String, String> info = new HashMap<>();
        if (CameraCgi.getAllInfo(host, info) != 0 || info.get("mode") == null) {
            return null;
        }
        String body = CameraCgi.getPrimaryMenuItemText(host, info.get("mode"));
        if (body == null || body.contains("SvrFuncResult")) {
            return null;
        }
        ArrayList<String> items = new ArrayList<>();
        ScriptParser.splitStatements(body, items);
        if (id < 0 || id >= items.size()) {
            return null;
        }
        CameraConfig.ModeItem item = new CameraConfig.ModeItem();
        item.index = id;
        item.text = items.get(id);
        return item;
    }
}
