/*
 * Builds CGI request URLs for a camera's HTTP interface, all under the "/cgi-bin/hi3510" path on
 * the given host, and sends them. Most calls go through HttpClientUtils. Their replies are copied
 * into caller maps, parsed into CameraConfig objects, or returned as lists, ints or raw bodies.
 * The Wi-Fi and reset commands are instead written as a hand-built GET on a raw socket with no
 * reply read. Several calls treat a body containing "SvrFuncResult" as a device error and throw.
 * Calls share no state and can be made in any order; the host is passed in on every call.
 */
package app.camera.device;

import app.common.AppGlobals;
import app.common.Logger;
import app.common.ScriptParser;
import app.util.http.HttpClientUtils;
import app.util.http.HttpResult;
import app.camera.CameraConfig;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CameraCgi {

    /**
     * Tag passed to every Logger call in this class.
     */
    public static final String LOG_TAG = "Setting";

    /**
     * Writes a GET for "/cgi-bin/hi3510" + text straight to port 80 and returns without reading
     * any reply, so the caller never learns whether the camera accepted it. Connect and write
     * failures are logged and swallowed. The text must begin with "/" and carry an already encoded
     * query.
     */
    public static void sendRawGet(String text, String host) {
        Socket socket = null;
        OutputStream out = null;
        try {
            // hide the Wi-Fi key in the log
            String logged = text == null ? null : text.replaceAll("(-wifikey=)[^&]*", "$1***");
            Logger.info(LOG_TAG, "strUrl = " + logged);
            try {
                socket = new Socket(host, 80);
                Logger.info(LOG_TAG, "strUrl = " + AppGlobals.client.address);
                // Read timeout in milliseconds, i.e. 6 seconds.
                socket.setSoTimeout(6000);
                out = socket.getOutputStream();

                String header = "Host: " + host + "\r\n";
                // The blank line after the headers (the final double CRLF) ends the HTTP header
                // block; without it the server would keep waiting for more headers.
                String get = "GET " + "/cgi-bin/hi3510" + text + " HTTP/1.1" + "\r\n" 
                        + header
                        + "Connection: Keep-Alive" + "\r\n" + "User-Agent: HiCamera" + "\r\n" + "\r\n";
                // Query text built by setWifi is percent-encoded ASCII, so the platform default
                // charset does not change those bytes.
                out.write(get.getBytes(Charset.defaultCharset()));
            } catch (UnknownHostException e) {
                Logger.info(LOG_TAG, "strUrl = UnknownHostException");
                e.printStackTrace();
            } catch (IOException e) {
                Logger.info(LOG_TAG, "strUrl = IOException");
                e.printStackTrace();
            }
        } finally {
            // Runs on success and failure alike; the null checks cover a connect that failed
            // before socket or out was assigned.
            try {
                if (socket != null)
                    socket.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds "/setwifi.cgi?&-wifissid=<ssid>&-wifikey=<passwd>" with both values percent-encoded.
     * A null argument drops that parameter, so the SSID or key can be changed alone; with both
     * null the bare "/setwifi.cgi?" is sent.
     */
    public static void setWifi(String host, String ssid, String passwd) {
        StringBuilder builder = new StringBuilder();
        builder.append("/setwifi.cgi?");
        if (ssid != null) {
            builder.append("&-wifissid=");
            builder.append(encodeQueryValue(ssid));
            Logger.info(LOG_TAG, "setWifi:ssid = " + ssid);
        }
        if (passwd != null) {
            builder.append("&-wifikey=");
            builder.append(encodeQueryValue(passwd));
            Logger.info(LOG_TAG, "setWifi:passwd = ***");
        }
        sendRawGet(builder.toString(), host);
    }

    /**
     * URLEncoder writes a space as "+", so it is rewritten to "%20": "My Net" becomes "My%20Net".
     * A literal "+" in the value was already turned into "%2B", so the replace does not touch it.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, so this only turns the checked exception into an unchecked
            // one.
            throw new IllegalStateException(e);
        }
    }

    public static HashMap<String,String> getWifiInfo(String host) {
        String url = String.format("http://%s%s/getwifi.cgi", host, "/cgi-bin/hi3510");
        HashMap<String,String> map = new HashMap<String,String>();
        HttpClientUtils.fetchVariables(url, map);
        return map;
    }
    
    /**
     * Returns null when there is no "item" value or the value has no comma, so a single item
     * without a comma gives null rather than a one-element list; "a,b,c" gives [a, b, c]. The list
     * from Arrays.asList is fixed-size, so callers cannot add or remove entries.
     */
    public static List<String> getSecondMenuItems(String host, String workMode, String name) throws Exception {
        String url = String.format("http://%s%s/getsecondmenuitem.cgi?&-workmode=%s&-name=%s", host, "/cgi-bin/hi3510", workMode, name);
        String text = HttpClientUtils.fetchValue(url, "item");
        if (text == null || !text.contains(","))
            return null;
        String[] split = text.split(",");
        return Arrays.asList(split);
    }
    
    /**
     * Registers ip as a client of the camera and passes back the checkStatus result unchanged;
     * unregisterClient below differs only in the operation value.
     */
    public static int registerClient(String host, String ip) {
        String url = String.format("http://%s%s/client.cgi?&-operation=register&-ip=%s",
                host, "/cgi-bin/hi3510", ip);
        return HttpClientUtils.checkStatus(url);
    }
    
    public static int unregisterClient(String host, String ip) {
        String url = String.format("http://%s%s/client.cgi?&-operation=unregister&-ip=%s",
                host, "/cgi-bin/hi3510", ip);
        return HttpClientUtils.checkStatus(url);
    }
    
    /** Reset the camera. */
    public static void resetDevice(String host) {
        // Sent over the raw socket, so no confirmation of the reset comes back.
        String url = "/reset.cgi?";
        sendRawGet(url, host);
    }

    /**
     * Returns null only when fetchVariables reports -1. Otherwise fields are filled from the
     * "sdstate", "total", "used" and "remain" variables.
     */
    public static CameraConfig.SdCardInfo getSdCardInfo(String host) {
        final Map<String,String> map = new TreeMap<String,String>();
        String url = String.format("http://%s%s/getsdstate.cgi", host, "/cgi-bin/hi3510");
        int rc = HttpClientUtils.fetchVariables(url, map);
        // Only a -1 result counts as failure. A missing or unknown sdstate leaves sdState at its
        // default.
        if (-1 == rc) {
            Logger.info(LOG_TAG, "sd FAILURE == ret");
            return null;
        }
        final CameraConfig.SdCardInfo info = new CameraConfig.SdCardInfo();
        String sdstate = map.get("sdstate");
        String total = map.get("total");
        String used = map.get("used");
        String remain = map.get("remain");
        // Maps "SDOK" to 0, "SDFULL" to 1, "0" to 2 and "4" to 3.
        if (sdstate != null) switch (sdstate) {
            case "SDOK":
                info.sdState = 0;
                break;
            case "0":
                info.sdState = 2;
                break;
            case "4":
                info.sdState = 3;
                break;
            case "SDFULL":
                info.sdState = 1;
                break;
        }
        // Strips the " MB" suffix, so "512 MB" gives 512; a value that is still not numeric throws
        // NumberFormatException out of this method.
        if (remain != null) info.free = Integer.parseInt(remain.replace(" MB", ""));
        if (total != null) {
            total = total.replace(" MB", "");
            info.total = Integer.parseInt(total);
        } else {
            info.total = -1;
        }
        if (used != null) {
            used = used.replace(" MB", "");
            info.used = Integer.parseInt(used);
            // The field is overwritten with total minus used minus a 5% reserve, floored at 0:
            // total 1000 and used 900 give 1000 - 900 - 50 = 50, while used 960 gives 0.
            info.used = Math.max(info.total - info.used - (int)(info.total * 0.05), 0);
        } else {
            info.used = -1;
        }
        // A card reported SDOK whose computed figure is 0 or less is reported with state 1, the
        // same value as SDFULL.
        if ( (info.sdState == 0) && (info.used <= 0)) {
            info.sdState = 1;
        }
        return info;
    }
    
    /**
     * Return battery information.
     * 
     * @return a {@link CameraConfig.StorageState} object if successful, null otherwise.
     */
    public static CameraConfig.StorageState getBatteryInfo(String host) {
        final Map<String,String> map = new TreeMap<String,String>();
        String url = String.format("http://%s%s/getbatterycapacity.cgi?", host, "/cgi-bin/hi3510");
        int rc = HttpClientUtils.fetchVariables(url, map);
        if (-1 == rc) {
            return null;
        }
        final CameraConfig.StorageState state = new CameraConfig.StorageState();
        String capacity = map.get("capacity");
        String charge = map.get("charge");
        String ac = map.get("ac");
        // A malformed capacity sets status to 0; enabled and connected keep any values already
        // parsed.
        try {
            if (charge != null) state.enabled = charge.equals("1");
            if (ac != null) state.connected = ac.equals("1");
            if (capacity != null) {
                state.status = Integer.parseInt(capacity);
                // Values outside 0..100 become 0, e.g. 150 gives 0.
                if (state.status > 100 || state.status < 0) {
                    state.status = 0;
                }
            }
        } catch (NumberFormatException e) {
            state.status = 0;
        }
        return state;
    }

    /**
     * Returns the raw response body without parsing.
     */
    public static String getPrimaryMenuItemText(String host, String workMode) {
        String url = String.format("http://%s%s/getprimarymenuitem.cgi?-workmode=%s",
                host, "/cgi-bin/hi3510", workMode);
        return HttpClientUtils.fetch(url).body;
    }

    public static String getSecondMenuItemText(String host, String workMode, String name) {
        String url = String.format("http://%s%s/getsecondmenuitem.cgi?-workmode=%s&-name=%s",
                host, "/cgi-bin/hi3510", workMode, name);
        return HttpClientUtils.fetch(url).body;
    }

    /**
     * Builds the same URL as getSecondMenuItemText and likewise returns the raw body.
     */
    public static String getSecondMenuItemBody(String host, String workMode, String name) {
        return HttpClientUtils.fetch(String.format("http://%s%s/getsecondmenuitem.cgi?-workmode=%s&-name=%s",
                host, "/cgi-bin/hi3510", workMode, name)).body;
    }
    
    /**
     * Extracts only the "value" field from the reply.
     */
    public static String getSecondMenuItemValue(String host, String workMode, String name) throws Exception {
        String url = String.format("http://%s%s/getsecondmenuitem.cgi?&-workmode=%s&-name=%s",
                host, "/cgi-bin/hi3510", workMode, name);
        return HttpClientUtils.fetchValue(url, "value");
    }
    

    public static int getScreenBrightness(String host) throws Exception{
        String url = String.format("http://%s%s/getcommparam.cgi?&-type=SCREEN_BRIGHTNESS",
                host, "/cgi-bin/hi3510");
        // fetchInt reads the "value" field of the reply as an int.
        return HttpClientUtils.fetchInt(url, "value");
    }
    
    public static int setCurWorkMode(String host, String workMode) {
        String url = String.format("http://%s%s/setcurworkmode.cgi?&-workmode=%s",
                host, "/cgi-bin/hi3510", workMode);
        return HttpClientUtils.checkStatus(url);
    }
    
    /**
     * Fetches the reply and discards it.
     */
    public static void requestAllWorkModes(String host) {
        final Map<String,String> map = new TreeMap<String,String>();
        String url = String.format("http://%s%s/getallworkmode.cgi?", host, "/cgi-bin/hi3510");
        HttpClientUtils.fetch(url);
    }
    
    /**
     * A body containing "SvrFuncResult" is treated as a device error and thrown together with the
     * URL and body.
     */
    public static void startWorkMode(String host, String mode) throws Exception {
        final String url = String.format("http://%s%s/workmodecmd.cgi?-cmd=start&-newgrp=%s", host, "/cgi-bin/hi3510", mode);
        HttpResult result = HttpClientUtils.fetch(url);
        if (result.body.contains("SvrFuncResult")) {
            throw new Exception(url + "; result content: " + result.body);
        }
    }

    public static void stopWorkMode(String host) throws Exception {
        final String url = String.format("http://%s%s/workmodecmd.cgi?-cmd=stop", host, "/cgi-bin/hi3510");
        HttpResult result = HttpClientUtils.fetch(url);
        // Also throws when the body is null.
        if (result.body == null || result.body.contains("SvrFuncResult")) {
            throw new Exception(url + "; result content: " + result.body);
        }
    }

    /**
     * Fills the caller's map and passes back the fetchVariables code, where -1 is what other
     * methods here treat as failure.
     */
    public static int getAllInfo(String host, Map<String,String> map) {
        String url = String.format("http://%s%s/getcurallinfo.cgi", host, "/cgi-bin/hi3510");
        return HttpClientUtils.fetchVariables(url, map);
    }
    
    /**
     * Values are placed in the URL unencoded, so callers must pass URL-safe strings.
     */
    public static int setCurParameter(String host, String workMode, String name, String value) {
        String url = String.format("http://%s%s/setcurparameter.cgi?-workmode=%s&-name=%s&-value=%s",
                host, "/cgi-bin/hi3510", workMode, name, value);
        return HttpClientUtils.checkStatus(url);
    }

    public static int setScreenBrightness(String host, String value) {
        String url = String.format("http://%s%s/setcommparam.cgi?&-type=SCREEN_BRIGHTNESS&-value=%s",
                host, "/cgi-bin/hi3510", value);
        return HttpClientUtils.checkStatus(url);
    }

    public static int getPanoramaDirCount(String host) throws Exception {
        String url = String.format("http://%s%s/getpanoramadircount.cgi?", host, "/cgi-bin/hi3510");
        return HttpClientUtils.fetchInt(url, "count");
    }

    /**
     * start and end go into the query as given. The body is split into statements by ScriptParser,
     * and those statements fill the returned list.
     */
    public static ArrayList<String> getPanoramaDirList(String host, int start, int end)
            throws Exception {
        String url = String.format("http://%s%s/getpanoramadirlist.cgi?-start=%s&-end=%s", host, "/cgi-bin/hi3510", start, end);
        ArrayList<String> list = new ArrayList<>();
        HttpResult result = HttpClientUtils.fetch(url);
        if (result.body.contains("SvrFuncResult")) {
            throw new Exception(result.body);
        }
        ScriptParser.splitStatements(result.body, list);
        return list;
    }

    public static ArrayList<String> getPanoramaSubDirFiles(String host, int start) throws Exception {
        String url = String.format("http://%s%s/getpanoramasubdirfilelist.cgi?-subdir=%s", host, "/cgi-bin/hi3510", start);
        ArrayList<String> list = new ArrayList<String>();
        HttpResult result = HttpClientUtils.fetch(url);
        // The "SvrFuncResult" check runs before the status check, so a device error message is
        // what gets thrown when both apply.
        if (result.body.contains("SvrFuncResult")) {
            throw new Exception("url: " + url + "; message: " + result.body);
        }
        if (result.code != 200) throw new Exception();
        ScriptParser.splitStatements(result.body, list);
        return list;
    }

    /**
     * Unlike getPanoramaSubDirFiles, a "SvrFuncResult" body is only logged here; a non-200 status
     * still throws, with no message.
     */
    public static ArrayList<String> getPanoramaSubDirFileList(String host, String start) throws Exception {
        String url = String.format("http://%s%s/getpanoramasubdirfilelist.cgi?-subdir=%s",
                host, "/cgi-bin/hi3510", start);
        ArrayList<String> list = new ArrayList<>();
        HttpResult result = HttpClientUtils.fetch(url);
        if (result.body.contains("SvrFuncResult")) {
            Logger.warn(LOG_TAG, "getPanoramaFileList: " + result.body);
        }
        if (result.code != 200) throw new Exception();
        ScriptParser.splitStatements(result.body, list);
        return list;
    }
    
    public static boolean upgradeFirmware(String host, String name, long size) throws Exception {
        String url = String.format("http://%s%s/upgradecmd.cgi?-name=%s&-size=%s",
                host, "/cgi-bin/hi3510", name, size);
        HttpResult result = HttpClientUtils.fetch(url);
        if (result.body.contains("SvrFuncResult")) {
            throw new Exception(result.body);
        }
        // Returns true only when the body is exactly "Success"; any other body without
        // "SvrFuncResult" returns false.
        return result.body.equals("Success");
    }
    
    
    public static int getRtspStatus(String host) {
        String url = String.format("http://%s%s/getrtspinfo.cgi", host, "/cgi-bin/hi3510");
        HttpResult result = HttpClientUtils.fetch(url);
        // Returns 1 when the status is 200 and the body contains "1" anywhere, otherwise 0.
        if (result.code == 200 && result.body.contains("1")) return 1;
        else return 0;
    }

    public static int setSystemTime(String host, GregorianCalendar calendar) {
        // A null calendar gives -1 without any request.
        if (calendar == null) return -1;
        // Formats yyyyMMddHHmmss, 14 zero-padded digits. Calendar.MONTH counts from 0, hence the
        // +1, so March (2) is written "03".
        String url = String.format( "http://%s%s/setsystime.cgi?&-time=%04d%02d%02d%02d%02d%02d",
                host, "/cgi-bin/hi3510",
                calendar.get( Calendar.YEAR ),
                calendar.get( Calendar.MONTH ) + 1,
                calendar.get( Calendar.DAY_OF_MONTH ),
                calendar.get( Calendar.HOUR_OF_DAY ),
                calendar.get( Calendar.MINUTE ),
                calendar.get( Calendar.SECOND ));
        return HttpClientUtils.checkStatus( url );
    }
    
    public static int getDeviceAttributes(String host, Map<String,String> attribs) {
        // A null map gives -1 without any request; otherwise the fetchVariables code is passed
        // back.
        if (attribs == null) return -1;
        String url = String.format("http://%s%s/getdeviceattr.cgi", host, "/cgi-bin/hi3510");
        return HttpClientUtils.fetchVariables(url, attribs);
    }
}
