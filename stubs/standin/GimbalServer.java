/*
 * The gimbal side of the camera stand-in (see CameraStandIn): answers the app's binary protocol
 * on TCP, framed by the project's own CommProtocol, from the stand-in's state, and sends the
 * gimbal's periodic status report (command 14) with its angles, which the joystick's speeds turn
 * and recenter brings back to zero. Level calibration (17, code 5) reports its progress (22).
 * Motion programs (23) run in GimbalMotion.
 */
package standin;

import com.aldafen.protocol.protocol.CommProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GimbalServer {

    public static final int PORT = 12345;
    private static final int HOST_ID = 0;

    private final CameraStandIn.State state;
    private final GimbalUpgrade upgrade;
    private final GimbalMotion motion;
    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;
    /** Counters a test may read: heartbeats received, status reports acknowledged. */
    public volatile int heartbeats;
    public volatile int statusAcks;
    /** When the angles were last brought up to date with the speeds. */
    private long turnedAt = System.currentTimeMillis();

    public GimbalServer(CameraStandIn.State state, String host, int port) throws IOException {
        this.state = state;
        upgrade = new GimbalUpgrade(state);
        motion = new GimbalMotion(state);
        server = new ServerSocket(port, 8, InetAddress.getByName(host));
    }

    public void start() {
        Thread accept = new Thread(() -> {
            while (running) {
                try {
                    Socket socket = server.accept();
                    clients.add(socket);
                    // one accepted while stop() closed the others
                    if (!running) socket.close();
                    new Thread(() -> serve(socket), "gimbal-client").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "gimbal-accept");
        accept.setDaemon(true);
        accept.start();
        Thread report = new Thread(() -> {
            while (running) {
                for (Socket socket : clients) send(socket, frame(1, HOST_ID, 14, 0, statusReport()));
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "gimbal-report");
        report.setDaemon(true);
        report.start();
    }

    public void stop() {
        running = false;
        try {
            server.close();
            for (Socket socket : clients) socket.close();
        } catch (IOException ignored) {
        }
    }

    private void serve(Socket socket) {
        CommProtocol protocol = new CommProtocol();
        protocol.setFrameListener((bytes, length) -> onFrame(socket, bytes, length));
        byte[] buffer = new byte[4096];
        try (InputStream in = socket.getInputStream()) {
            int n;
            while ((n = in.read(buffer)) > 0) protocol.parse(Arrays.copyOf(buffer, n));
        } catch (IOException ignored) {
        }
        clients.remove(socket);
    }

    /** Decodes the header as the app's ProtocolService does and answers the request. */
    private void onFrame(Socket socket, byte[] bytes, int length) {
        if (length < 7) return;
        int source = bytes[2] & 0xF;
        int target = (bytes[2] >> 4) & 0xF;
        int cmd = bytes[3] & 0x7F;
        boolean reply = (bytes[3] & 0x80) != 0;
        byte[] payload = Arrays.copyOfRange(bytes, 5, length - 2);
        if (reply) {
            if (cmd == 19) statusAcks++;
            return;
        }
        switch (cmd) {
            case 20:
                heartbeats++;
                break;
            case 4:
                send(socket, frame(target, source, 4, 1, deviceInfo(target)));
                break;
            case 17:
                send(socket, frame(target, source, 17, 1, param(payload)));
                if (payload.length > 1 && payload[0] == 0 && payload[1] == 5) calibrate(socket, target);
                break;
            case 12:
                joystick(payload);
                break;
            case 23:
                byte[] answer = motion.answer(payload, report -> send(socket, frame(target, source, 23, 0, report)));
                send(socket, frame(target, source, 23, 1, answer));
                break;
            case 5: case 6: case 7: case 8: case 9:
                send(socket, frame(target, source, cmd, 1, upgrade.answer(target, cmd, payload)));
                break;
            default:
                break;
        }
    }

    private byte[] deviceInfo(int device) {
        byte[] info = new byte[17];
        synchronized (state) {
            putInt(info, 0, device == 4 ? state.motorVersion : state.version);
            putInt(info, 4, state.bootVersion);
            putInt(info, 8, state.product);
            putInt(info, 12, state.subProduct);
        }
        return info;
    }

    /** [action 0 set / 1 get, code, value...] answered as [result 0, code, value...]. */
    private byte[] param(byte[] request) {
        if (request.length < 2) return new byte[]{1, 0};
        int code = request[1];
        synchronized (state) {
            if (request[0] == 0) {
                state.gimbalParams.put(code, request.length > 2 ? (int) request[2] : 0);
                if (code == 15) action(state.gimbalParams.get(code));
                return new byte[]{0, (byte) code};
            }
            Integer value = state.gimbalParams.get(code);
            return new byte[]{0, (byte) code, (byte) (value == null ? 0 : value)};
        }
    }

    /** [state, s16 rod, s16 vertical (pitch) speed, s16 horizontal (yaw) speed], full speed 300. */
    private void joystick(byte[] payload) {
        if (payload.length < 7) return;
        synchronized (state) {
            turn();
            state.pitchSpeed = (short) ((payload[3] & 0xFF) | (payload[4] << 8));
            state.yawSpeed = (short) ((payload[5] & 0xFF) | (payload[6] << 8));
            state.joystickFrames.add(new int[]{state.pitchSpeed, state.yawSpeed});
        }
    }

    /** Command 17, code 15: 3 stops the gimbal, 7 also brings it back to the centre. */
    private void action(int value) {
        turn();
        state.pitchSpeed = 0;
        state.yawSpeed = 0;
        if (value == 7) {
            state.pitch = 0;
            state.yaw = 0;
        }
    }

    /** Moves the angles on by the speeds for the time since the last turn. */
    private void turn() {
        long now = System.currentTimeMillis();
        state.pitch += (int) (state.pitchSpeed * (now - turnedAt) / 1000);
        state.yaw += (int) (state.yawSpeed * (now - turnedAt) / 1000);
        turnedAt = now;
    }

    /** Calibration reports [status 1 running / 2 done, percent], one every 200 ms. */
    private void calibrate(Socket socket, int device) {
        new Thread(() -> {
            for (int percent = 0; percent <= 100; percent += 25) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
                send(socket, frame(device, HOST_ID, 22, 0, new byte[]{(byte) (percent < 100 ? 1 : 2), (byte) percent}));
            }
        }, "gimbal-calibration").start();
    }

    /** Bytes 4-5 pitch and 6-7 yaw, signed 16-bit in tenths of a degree. */
    private byte[] statusReport() {
        byte[] report = new byte[11];
        synchronized (state) {
            turn();
            putInt(report, 4, (state.pitch & 0xFFFF) | (state.yaw << 16));
        }
        return report;
    }

    private static void putInt(byte[] buf, int pos, int value) {
        for (int i = 0; i < 4; i++) buf[pos + i] = (byte) (value >> (8 * i));
    }

    private static byte[] frame(int source, int target, int cmd, int flag, byte[] payload) {
        CommProtocol.Frame frame = new CommProtocol.Frame();
        frame.sourceId = source;
        frame.targetId = target;
        frame.cmdId = cmd;
        frame.flag = flag;
        frame.payload = payload;
        return CommProtocol.encodeFrame(frame);
    }

    private void send(Socket socket, byte[] data) {
        try {
            OutputStream out = socket.getOutputStream();
            synchronized (socket) {
                out.write(data);
                out.flush();
            }
        } catch (IOException e) {
            clients.remove(socket);
        }
    }
}
