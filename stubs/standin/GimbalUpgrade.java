/*
 * The gimbal's side of a firmware upgrade in the stand-in (see GimbalServer), for the pocket
 * (device 1) and the motor (device 4), answering what DeviceUpgradeService sends: 5 enter upgrade
 * mode, 6 the image's size (answered with the chunk size), 7 the chunks in order (each answered
 * with its sequence, 0 for ok and the count received), 8 end (0 when the whole image came), 9 exit.
 * On exit the device keeps the image (State.firmware, type 1 or 2) and runs it: from then on it
 * reports the image's first four bytes (little-endian, as command 4 carries it) as its version.
 */
package standin;

import com.aldafen.protocol.protocol.CommProtocolCmd;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

class GimbalUpgrade {

    static final int CHUNK = 128;

    private final CameraStandIn.State state;
    private final Map<Integer, ByteArrayOutputStream> images = new HashMap<>();
    private final Map<Integer, Integer> sizes = new HashMap<>();
    private final Map<Integer, Integer> chunks = new HashMap<>();
    private final Map<Integer, byte[]> received = new HashMap<>();

    GimbalUpgrade(CameraStandIn.State state) {
        this.state = state;
    }

    /** The reply's payload to command cmd (5 to 9) sent to device. */
    synchronized byte[] answer(int device, int cmd, byte[] payload) {
        if (device != 1 && device != 4) return new byte[]{1, 1, 0, 0, 0};
        switch (cmd) {
            case 5:
                images.put(device, new ByteArrayOutputStream());
                return new byte[]{1};
            case 6:
                if (!images.containsKey(device) || payload.length < 4) return new byte[]{1, 0, 0};
                images.put(device, new ByteArrayOutputStream());
                sizes.put(device, CommProtocolCmd.readInt(payload, 0));
                chunks.put(device, 0);
                return new byte[]{0, (byte) CHUNK, (byte) (CHUNK >> 8)};
            case 7: {
                if (payload.length < 6) return new byte[]{0, 1, 0, 0, 0};
                ByteArrayOutputStream image = images.get(device);
                int count = chunks.getOrDefault(device, 0);
                int index = (payload[2] & 0xFF) | (payload[3] & 0xFF) << 8;
                int length = (payload[4] & 0xFF) | (payload[5] & 0xFF) << 8;
                boolean ok = image != null && index == count && length == payload.length - 6;
                if (ok) {
                    image.write(payload, 6, length);
                    chunks.put(device, ++count);
                }
                return new byte[]{payload[0], (byte) (ok ? 0 : 1), 0, (byte) count, (byte) (count >> 8)};
            }
            case 8: {
                ByteArrayOutputStream image = images.remove(device);
                boolean whole = image != null && image.size() == sizes.getOrDefault(device, -1);
                if (whole) received.put(device, image.toByteArray());
                return new byte[]{(byte) (whole ? 0 : 1)};
            }
            case 9: {
                images.remove(device);
                byte[] image = received.remove(device);
                if (image != null && image.length >= 4) {
                    synchronized (state) {
                        state.firmware.put(device == 4 ? 2 : 1, image);
                        if (device == 4) state.motorVersion = CommProtocolCmd.readInt(image, 0);
                        else state.version = CommProtocolCmd.readInt(image, 0);
                    }
                }
                return new byte[]{0};
            }
            default:
                return new byte[]{1};
        }
    }
}
