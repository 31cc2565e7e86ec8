/*
 * Stand-in for the firmware server (a server of the maker's, not rebuilt): FTP on the address the
 * app is set to (AppGlobals.firmwareServer), port 21, with the user and password that
 * AppConstants.FirmwareConfig names. It holds the upgrade config, upgrade_release.cfg and
 * upgrade_debug.cfg in /firmware/P6A/ (the JSON that UpgradeManager reads, in GBK), and each
 * firmware file at /firmware/P6A/<type>/<file_name>. What it offers is what offer() put there.
 */
package standin;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirmwareServer {

    public static final String USER = "FTP_USER_PLACEHOLDER";
    public static final String PASSWORD = "FTP_PASSWORD_PLACEHOLDER";

    private final String host;
    private final File root;
    private final File folder;
    /** The config's entries by type: 0 camera, 1 pocket, 2 motor. */
    private final Map<Integer, Map<String, Object>> entries = new TreeMap<>();

    public FirmwareServer(String host) throws IOException {
        this.host = host;
        root = Files.createTempDirectory("firmware-server").toFile();
        folder = new File(root, "firmware/P6A");
        FtpStandIn.addUser(host, USER, PASSWORD, root, null);
    }

    /** Puts a firmware file on the server and lists it in the config as the newest of its type. */
    public FirmwareServer offer(int type, String fileName, String version, byte[] image, String... notes)
            throws IOException {
        File file = new File(folder, type + "/" + fileName);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), image);
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("type", type);
        entry.put("version", version);
        entry.put("file_name", fileName);
        entry.put("update", Arrays.asList(notes));
        entries.put(type, entry);
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("content", new ArrayList<>(entries.values()));
        byte[] json = new Gson().toJson(config).getBytes(Charset.forName("GBK"));
        for (String name : List.of("upgrade_release.cfg", "upgrade_debug.cfg")) {
            Files.write(new File(folder, name).toPath(), json);
        }
        return this;
    }

    public void stop() {
        FtpStandIn.removeUser(host, USER);
    }
}
