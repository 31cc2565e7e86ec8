package app.camera.device;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import app.common.ScriptParser;
import app.util.http.HttpClientUtils;
import app.util.http.HttpResult;

/**
 * CGI requests for the camera's files, as CameraCgi does for its settings
 */
public class CameraApi {

    public static int getSdStatus(String host, Map<String, String> map) {
        String url = String.format("http://%s%s/getsdstatus.cgi", host, "/cgi-bin/hi3510");
        return HttpClientUtils.fetchVariables(url, map);
    }

    public static int getFileMap(String host, String cmd, String folder, String page, Map<String, String> map) {
        String url = String.format("http://%s%s/%s.cgi?-folder=%s&-page=%s", host, "/cgi-bin/hi3510", cmd, folder, page);
        return HttpClientUtils.fetchVariables(url, map);
    }

    /**
     * Reads the entries from start to end, newest first; each entry is a block of
     * "key":"value" pairs (path, size, time, create).
     *
     * @return the number of entries added to files, -1 on failure
     */
    public static int getFileList(String host, int start, int end, ArrayList<Map<String, String>> files) {
        String url = String.format("http://%s%s/getfilelist.cgi?-start=%d&-end=%d", host, "/cgi-bin/hi3510", start, end);
        HttpResult result = HttpClientUtils.fetch(url);
        if (result.code != HttpResult.HTTP_OK || result.body == null || result.body.contains("SvrFuncResult")) {
            return HttpResult.ERROR;
        }
        return ScriptParser.parseBlocks(result.body, files);
    }

    public static int getFileCount(String host) throws Exception {
        String url = String.format("http://%s%s/getfilecount.cgi", host, "/cgi-bin/hi3510");
        return HttpClientUtils.fetchInt(url, "count");
    }

    /**
     * Deletes the named file on the camera
     *
     * @return 0 for success, -1 for error
     */
    public static int sendCommand(String host, String name) {
        String url = String.format("http://%s%s/deletefile.cgi?-name=%s", host, "/cgi-bin/hi3510", name);
        return HttpClientUtils.checkStatus(url);
    }

    /**
     * @return the device type code from the camera's attributes, -1 when it is not known
     */
    public static int getDeviceCode(String host) {
        Map<String, String> attribs = new TreeMap<>();
        if (CameraCgi.getDeviceAttributes(host, attribs) != 0 || attribs.get("type") == null) {
            return -1;
        }
        return Integer.parseInt(attribs.get("type"));
    }
}
