/*
 * The camera's side of a camera firmware install in the stand-in (see CameraStandIn), on the path
 * the app takes for a camera newer than 20200430: upgradecmd.cgi?-name=F&-size=N announces the
 * file, then the app uploads F over FTP as root into the camera's FTP root. A file whose name and
 * size match the announcement is taken as the new firmware: the camera keeps the image
 * (State.firmware, type 0) and from then on reports the version on the image's first line.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

class CameraUpgrade {

    static final String USER = "root";
    static final String PASSWORD = "FTP_PASSWORD_PLACEHOLDER";

    private final CameraStandIn.State state;
    private final String host;
    private String name;
    private long size = -1;

    CameraUpgrade(CameraStandIn.State state, String host) throws IOException {
        this.state = state;
        this.host = host;
        FtpStandIn.addUser(host, USER, PASSWORD, Files.createTempDirectory("camera-ftp").toFile(), this::onUpload);
    }

    /** upgradecmd.cgi: true when the announcement names a file and its size. */
    boolean prepare(Map<String, String> args) {
        if (args.get("name") == null || args.get("size") == null || !args.get("size").matches("\\d+")) return false;
        synchronized (state) {
            name = args.get("name");
            size = Long.parseLong(args.get("size"));
        }
        return true;
    }

    private void onUpload(File file) {
        try {
            byte[] image = Files.readAllBytes(file.toPath());
            synchronized (state) {
                if (!file.getName().equals(name) || image.length != size) return;
                state.firmware.put(0, image);
                state.softVersion = new String(image, StandardCharsets.US_ASCII).split("\n", 2)[0];
                name = null;
            }
        } catch (IOException ignored) {
        }
    }

    void stop() {
        FtpStandIn.removeUser(host, USER);
    }
}
