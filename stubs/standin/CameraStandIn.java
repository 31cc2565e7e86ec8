/*
 * Stand-in for the camera and its gimbal (a device, not rebuilt): a small server on this machine
 * that answers the app's real requests from its own state, so that what the app sets it reads
 * back. HTTP CGI under /cgi-bin/hi3510 (replies as `var name="value";\r\n` lines) on port 80, and
 * the gimbal's binary protocol on TCP 12345, framed by the project's own CommProtocol.
 * Start it with `main` (see README), or from a test with start().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class CameraStandIn {

    /** What the camera holds; tests and the start command may change it before or while running. */
    public static class State {
        public String name = "POCKET-CAM";
        public String softVersion = "V1.0.0.20200501";
        public String hardVersion = "HW1.0";
        public String type = "SPORT_CAMERA";
        public String sdState = "SDOK";
        public int sdTotalMb = 30000;
        public int sdUsedMb = 1000;
        public int battery = 80;
        public boolean charging;
        public boolean acPower;
        public boolean wifiEnabled = true;
        public String wifiSsid = "POCKET-CAM";
        public int wifiChannel = 6;
        public String workMode = "Normal Photo";
        /** As the app reads it: "21" idle, "20" busy (recording). */
        public String recordState = "21";
        public String systemTime = "";
        public int screenBrightness = 50;
        public final Set<String> clients = new LinkedHashSet<>();
        /** Setting name to its options, and (work mode + "/" + name) to the current value. */
        public final Map<String, List<String>> options = new LinkedHashMap<>();
        public final Map<String, String> values = new LinkedHashMap<>();
        /** Gimbal: versions (pocket 1.1.1.23, motor 2.3.0.22: older than the app's own firmware; 1.1.1.16 and 1.1.1.22 are the models whose album has no dates), parameters by code. */
        public int version = 0x01010117;
        public int bootVersion = 0x01000200;
        public int product = 6;
        public int subProduct = 1;
        public int motorVersion = 0x02030016;
        public final Map<Integer, Integer> gimbalParams = new LinkedHashMap<>();
        /** Firmware images the app installed, by the config's type: 0 camera, 1 pocket, 2 motor. */
        public final Map<Integer, byte[]> firmware = new LinkedHashMap<>();
        /**
         * Gimbal angles in tenths of a degree, as the status report carries them, the speeds
         * that turn them (tenths of a degree per second), and each joystick frame's speeds.
         */
        public int pitch, yaw, pitchSpeed, yawSpeed;
        public final List<int[]> joystickFrames = new ArrayList<>();
        /** Whether a motion program (GimbalMotion) is running. */
        public volatile boolean motionRunning;
        /** The SD card, newest last. */
        public final List<CardFile> files = new ArrayList<>();
        /** How fast the card's files are served, 0 for as fast as the link goes. */
        public int cardBytesPerSecond;

        public State() {
            option("Resolution", "1080P30", "1080P60", "4K30");
            option("Exposure", "-2.0", "-1.0", "0.0", "+1.0", "+2.0");
            option("ISO", "Auto", "100", "200", "400", "800");
            option("Shutter", "Auto", "1/30Sec", "1/60Sec", "1/125Sec");
            option("Timer", "OFF", "3S", "5S", "7S");
            option("TimeLapse", "1Sec", "2Sec", "5Sec", "10Sec");
            option("duration", "Unlimit", "5Min", "10Min", "30Min");
            option("Audio", "ON", "OFF");
            option("Text tone", "ON", "OFF");
            option("Auto PowerOff", "OFF", "1min", "3min", "5min");
            option("Auto Dormant", "OFF", "1min", "3min");
            option("Meter Mode", "Centre", "Average");
            option("AWB", "Auto", "Daylight", "Cloudy", "Tungsten", "FLUOR_L", "FLUOR_H");
            option("Anti-flash", "50Hz", "60Hz");
            option("Factory Reset", "Cancel", "Confirm");
            option("Format", "Cancel", "Confirm");
        }

        private void option(String name, String... items) {
            options.put(name, Arrays.asList(items));
        }

        public synchronized String value(String mode, String name) {
            String v = values.get(mode + "/" + name);
            if (v != null) return v;
            List<String> items = options.get(name);
            return items == null ? null : items.get(0);
        }
    }

    /**
     * A file on the camera's SD card. The album lists it; its bytes are served under its path
     * (for example "sd/DCIM/NORM0001.MP4", relative to the web root), as are the thumbnail and
     * preview the album asks for beside it.
     */
    public static class CardFile {
        public String path;
        public byte[] bytes;
        /** Length in seconds, 0 for a photo; creation time as "yyyy/MM/dd HH:mm:ss". */
        public int seconds;
        public String create;
        public int fps, width, height;
    }

    public final State state = new State();
    private final SdCard card = new SdCard(state);
    private final String host;
    private final int httpPort;
    private HttpServer http;
    private GimbalServer gimbal;
    private CameraUpgrade upgrade;
    private final CameraWork work = new CameraWork(state);

    public CameraStandIn(String host, int httpPort) {
        this.host = host;
        this.httpPort = httpPort;
    }

    public CameraStandIn start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, httpPort), 16);
        http.createContext("/cgi-bin/hi3510/", this::handleCgi);
        http.createContext("/", card::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        gimbal = new GimbalServer(state, host, GimbalServer.PORT);
        gimbal.start();
        upgrade = new CameraUpgrade(state, host);
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (gimbal != null) gimbal.stop();
        if (upgrade != null) upgrade.stop();
        work.close();
        http = null;
        gimbal = null;
    }

    /** The gimbal side, whose counters a test may read. */
    public GimbalServer gimbal() {
        return gimbal;
    }

    private void handleCgi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String cgi = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> args = parseArgs(exchange.getRequestURI().getQuery());
        String body;
        synchronized (state) {
            body = answer(cgi, args);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** "-name=N&-value=V" or "&-name=N" (already percent-decoded; '+' stays) to a map without the dashes. */
    static Map<String, String> parseArgs(String query) {
        Map<String, String> args = new LinkedHashMap<>();
        if (query == null) return args;
        for (String part : query.split("&")) {
            int eq = part.indexOf('=');
            if (!part.startsWith("-") || eq < 0) continue;
            args.put(part.substring(1, eq), part.substring(eq + 1));
        }
        return args;
    }

    static String var(String name, Object value) {
        return "var " + name + "=\"" + value + "\";\r\n";
    }

    static final String ERROR = var("SvrFuncResult", "-1");
    static final String OK = var("SvrFuncResult", "0").replace("SvrFuncResult", "result");

    String answer(String cgi, Map<String, String> args) throws IOException {
        switch (cgi) {
            case "getdeviceattr.cgi":
                return var("name", state.name) + var("softversion", state.softVersion)
                        + var("type", state.type) + var("hardversion", state.hardVersion);
            case "getsdstate.cgi":
                return var("sdstate", state.sdState) + var("total", state.sdTotalMb + " MB")
                        + var("used", state.sdUsedMb + " MB") + var("remain", state.sdTotalMb - state.sdUsedMb);
            case "getbatterycapacity.cgi":
                return var("capacity", state.battery) + var("charge", state.charging ? 1 : 0)
                        + var("ac", state.acPower ? 1 : 0);
            case "getwifi.cgi":
                return var("enablewifi", state.wifiEnabled ? 1 : 0) + var("wifissid", state.wifiSsid)
                        + var("wifichannel", state.wifiChannel) + var("links", state.clients.size());
            case "setwifi.cgi":
                if (args.containsKey("wifissid")) state.wifiSsid = args.get("wifissid");
                return OK;
            case "client.cgi": {
                String ip = args.get("ip");
                if ("register".equals(args.get("operation"))) state.clients.add(ip);
                else if ("unregister".equals(args.get("operation"))) state.clients.remove(ip);
                else return ERROR;
                return OK;
            }
            case "getsecondmenuitem.cgi": {
                List<String> items = state.options.get(args.get("name"));
                if (items == null) return ERROR;
                return var("item", String.join(",", items))
                        + var("value", state.value(args.get("workmode"), args.get("name")));
            }
            case "setcurparameter.cgi": {
                List<String> items = state.options.get(args.get("name"));
                if (items == null || !items.contains(args.get("value"))) return ERROR;
                state.values.put(args.get("workmode") + "/" + args.get("name"), args.get("value"));
                if ("Confirm".equals(args.get("value")) && "Format".equals(args.get("name"))) {
                    state.sdUsedMb = 0;
                    state.files.clear();
                }
                // A factory reset puts every setting back to its first value; the card stays.
                if ("Confirm".equals(args.get("value")) && "Factory Reset".equals(args.get("name"))) state.values.clear();
                return OK;
            }
            case "setcurworkmode.cgi":
                if (args.get("workmode") == null) return ERROR;
                if (!args.get("workmode").equals(state.workMode)) {
                    state.workMode = args.get("workmode");
                    work.push();
                }
                return OK;
            case "workmodecmd.cgi":
                if ("start".equals(args.get("cmd"))) work.start("true".equals(args.get("newgrp")));
                else if ("stop".equals(args.get("cmd"))) work.stop();
                else return ERROR;
                return OK;
            case "getcurallinfo.cgi":
                return var("mode", state.workMode) + var("state", state.recordState)
                        + var("event", 0) + var("pasttime", work.pastTime());
            case "setsystime.cgi":
                String time = args.get("time");
                if (time == null || !time.matches("\\d{14}")) return ERROR;
                state.systemTime = time;
                return OK;
            case "getcommparam.cgi":
                return var("value", state.screenBrightness);
            case "setcommparam.cgi":
                state.screenBrightness = Integer.parseInt(args.get("value"));
                return OK;
            case "getrtspinfo.cgi":
                return var("status", 1);
            case "upgradecmd.cgi":
                return upgrade.prepare(args) ? "Success" : ERROR;
            case "getfilecount.cgi":
                return card.fileCount();
            case "getfilelist.cgi":
                return card.fileList(args);
            case "deletefile.cgi":
                return card.delete(args.get("name"));
            case "getpanoramasubdirfilelist.cgi":
                return card.panoramaPieces(Integer.parseInt(args.get("subdir")));
            default:
                return ERROR;
        }
    }

    /** Starts the stand-in on the address given by -Dgimbal.address (default 127.0.0.1). */
    public static void main(String[] argv) throws IOException {
        String host = System.getProperty("gimbal.address", "127.0.0.1");
        new CameraStandIn(host, 80).start();
        System.out.println("camera stand-in on " + host + ":80 and :" + GimbalServer.PORT);
    }
}
