/*
 * The camera stand-in at work (see CameraStandIn): a photo or a recording that the app starts
 * (workmodecmd) goes onto the SD card as a CardFile, and each change of work mode or state is
 * pushed, as JSON, to port 5678 of every app that has registered (client.cgi).
 * The state codes are the app's reading: "21" idle, "20" busy (recording). In panorama mode each
 * photo is a piece of the panorama: a new group puts sd/DCIM/PANOnnnn.JPG in the album, and its
 * pieces go into sd/DCIM/PANOnnnn/ (SdCard's rule).
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class CameraWork {

    static final String IDLE = "21";
    static final String BUSY = "20";
    static final int PUSH_PORT = 5678;
    /** Name prefix of each work mode's files, as the album reads them. */
    private static final Map<String, String> PREFIX = Map.of("Normal Photo", "SING", "Timing Photo", "DLAY",
            "Normal Video", "NORM", "Slow Motion", "SLOW", "Timelapse Video", "LPSE", "MLapse Video", "MLAP",
            "Parnor Photo", "PANO");

    private final CameraStandIn.State state;
    /** One thread, so that the apps get the pushes in the order of the changes. */
    private final ExecutorService pushes = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "camera-push");
        thread.setDaemon(true);
        return thread;
    });
    private long recordStart;
    private int fileNumber;
    /** The panorama whose pieces the camera is taking, and how many it has. */
    private CameraStandIn.CardFile panorama;
    private int pieces;

    CameraWork(CameraStandIn.State state) {
        this.state = state;
    }

    /**
     * A photo mode takes a photo (in panorama mode the next piece, of a new group if asked); another
     * mode starts recording when idle.
     */
    void start(boolean newGroup) throws IOException {
        if (state.workMode.equals("Parnor Photo")) {
            if (newGroup || panorama == null) {
                panorama = addFile(".JPG", 0);
                pieces = 0;
            }
            CameraStandIn.CardFile piece = addFile(".JPG", 0);
            piece.path = panorama.path.replace(".JPG", String.format("/%02d.JPG", ++pieces));
        } else if (state.workMode.endsWith("Photo")) {
            addFile(".JPG", 0);
        } else if (IDLE.equals(state.recordState)) {
            recordStart = System.currentTimeMillis();
            state.recordState = BUSY;
            push();
        }
    }

    /** Ends a recording: its file goes onto the card and the camera is idle again. */
    void stop() throws IOException {
        if (BUSY.equals(state.recordState)) {
            addFile(".MP4", pastTime());
            state.recordState = IDLE;
            push();
        }
    }

    /** Seconds since the recording started, 0 when idle. */
    int pastTime() {
        return BUSY.equals(state.recordState) ? (int) ((System.currentTimeMillis() - recordStart) / 1000) : 0;
    }

    private CameraStandIn.CardFile addFile(String extension, int seconds) throws IOException {
        String prefix = PREFIX.get(state.workMode);
        if (prefix == null) return null;
        CameraStandIn.CardFile file = new CameraStandIn.CardFile();
        file.path = String.format("sd/DCIM/%s%04d%s", prefix, ++fileNumber, extension);
        file.create = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        file.seconds = seconds;
        if (extension.equals(".JPG")) {
            // A small black picture that decodes, as the card's video thumbnails are.
            file.width = 160;
            file.height = 90;
            file.bytes = SdCard.blackPicture(file);
        } else {
            // The mode's resolution, such as "1080P30" or "4K30"; the bytes stand for the video.
            String resolution = state.value(state.workMode, "Resolution");
            file.height = resolution.startsWith("4K") ? 2160 : 1080;
            file.width = file.height * 16 / 9;
            file.fps = Integer.parseInt(resolution.replaceAll(".*[PK]", ""));
            file.bytes = new byte[1024 * (seconds + 1)];
        }
        state.files.add(file);
        return file;
    }

    /** Sends mode, state, event and pasttime to each registered app. */
    void push() {
        String json = String.format("{\"mode\":\"%s\",\"state\":\"%s\",\"event\":\"0\",\"pasttime\":\"%d\"}",
                state.workMode, state.recordState, pastTime());
        List<String> clients = new ArrayList<>(state.clients);
        pushes.execute(() -> {
            for (String ip : clients) {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(ip, PUSH_PORT), 1000);
                    OutputStream out = socket.getOutputStream();
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                    // no app listening there
                }
            }
        });
    }

    void close() {
        pushes.shutdownNow();
    }
}
