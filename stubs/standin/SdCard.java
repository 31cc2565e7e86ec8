/*
 * The SD card of the camera stand-in (see CameraStandIn): answers the album's file CGIs from
 * State.files and serves the files themselves over HTTP with Content-Length and Range.
 *
 * A photo, a recording or a panorama piece is just a CardFile added to State.files (newest last),
 * its path relative to the web root. The album lists the files of "sd/DCIM/"; the pieces of the
 * panorama "sd/DCIM/PANO0012.JPG" lie in its subdirectory "sd/DCIM/PANO0012/" (any names), which
 * getpanoramasubdirfilelist.cgi?-subdir=12 lists. Beside each file the camera serves its
 * thumbnail (X.THM: the photo itself, a plain black picture for a video, as no video is decoded
 * here) and the preview of a recording (X.LRV: the recording itself); the downloader's lower-case
 * names (X.mp4, X.jpg) are the same files.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class SdCard {
    private static final String ALBUM_DIR = "sd/DCIM/";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final CameraStandIn.State state;

    SdCard(CameraStandIn.State state) {
        this.state = state;
    }

    /** The album's files, newest first. */
    private List<CameraStandIn.CardFile> albumFiles() {
        List<CameraStandIn.CardFile> list = new ArrayList<>();
        for (CameraStandIn.CardFile file : state.files) {
            if (file.path.startsWith(ALBUM_DIR) && file.path.indexOf('/', ALBUM_DIR.length()) < 0) {
                list.add(0, file);
            }
        }
        return list;
    }

    String fileCount() {
        return CameraStandIn.var("count", albumFiles().size());
    }

    /** Entries start to end (both included; 0 to 0 is the newest file), one block each. */
    String fileList(Map<String, String> args) {
        List<CameraStandIn.CardFile> files = albumFiles();
        int start = Integer.parseInt(args.get("start"));
        int end = Math.min(Integer.parseInt(args.get("end")), files.size() - 1);
        StringBuilder body = new StringBuilder();
        for (int i = start; i <= end; i++) {
            CameraStandIn.CardFile file = files.get(i);
            body.append("{\"path\":\"").append(file.path).append("\",\"size\":\"").append(file.bytes.length)
                    .append("\",\"time\":\"").append(file.seconds).append("\",\"create\":\"").append(file.create)
                    .append("\",\"fps\":\"").append(file.fps).append("\",\"width\":\"").append(file.width)
                    .append("\",\"height\":\"").append(file.height).append("\"},\r\n");
        }
        return body.toString();
    }

    String delete(String path) {
        return state.files.removeIf(file -> file.path.equals(path)) ? CameraStandIn.OK : CameraStandIn.ERROR;
    }

    /** The pieces of panorama number n, ';'-separated. */
    String panoramaPieces(int n) {
        String dir = String.format("%sPANO%04d/", ALBUM_DIR, n);
        StringBuilder body = new StringBuilder();
        for (CameraStandIn.CardFile file : state.files) {
            if (file.path.startsWith(dir)) body.append(file.path).append(';');
        }
        return body.toString();
    }

    /** GET of a file on the card, whole or the asked Range. */
    void serve(HttpExchange exchange) throws IOException {
        byte[] bytes;
        synchronized (state) {
            bytes = find(exchange.getRequestURI().getPath().substring(1));
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int from = 0;
        int to = bytes.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher matcher = range == null ? null : RANGE.matcher(range);
        if (matcher != null && matcher.matches()) {
            from = Integer.parseInt(matcher.group(1));
            if (!matcher.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(matcher.group(2)));
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            exchange.sendResponseHeaders(206, to - from + 1);
        } else {
            exchange.sendResponseHeaders(200, bytes.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            // In pieces, at most state.cardBytesPerSecond (0: as fast as the link goes).
            int piece = state.cardBytesPerSecond > 0 ? Math.max(1, state.cardBytesPerSecond / 10) : bytes.length;
            for (int at = from; at <= to; at += piece) {
                out.write(bytes, at, Math.min(piece, to + 1 - at));
                out.flush();
                if (state.cardBytesPerSecond > 0) sleep(100);
            }
        }
    }

    /** The bytes the camera serves under the path, or null. */
    private byte[] find(String path) {
        int dot = path.lastIndexOf('.');
        if (dot < 0) return null;
        String ext = path.substring(dot + 1);
        for (CameraStandIn.CardFile file : state.files) {
            int own = file.path.lastIndexOf('.');
            if (own != dot || !file.path.regionMatches(0, path, 0, dot)) continue;
            boolean video = file.path.endsWith(".MP4");
            if (file.path.substring(own + 1).equalsIgnoreCase(ext) || (video && ext.equals("LRV"))) return file.bytes;
            if (ext.equals("THM")) return video ? blackPicture(file) : file.bytes;
        }
        return null;
    }

    /** A plain black JPEG in the video's proportions, 160 pixels wide. */
    static byte[] blackPicture(CameraStandIn.CardFile file) {
        int height = file.width > 0 ? Math.max(1, 160 * file.height / file.width) : 90;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(160, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void sleep(long millis) throws IOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }
}
