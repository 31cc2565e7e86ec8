package com.aldafen.protocol.protocol;

import java.io.ByteArrayOutputStream;

/**
 * Binary frame of the gimbal link, used on both ends of the TCP connection.
 * <pre>
 * byte 0      SYNC (0xA5)
 * byte 1      payload length (0-255)
 * byte 2      (targetId << 4) | sourceId
 * byte 3      cmdId (bits 0-6) | reply flag (bit 7)
 * byte 4      header check: ~(byte0 ^ byte1 ^ byte2 ^ byte3)
 * byte 5..    payload
 * last 2      CRC-16/CCITT (poly 0x1021, init 0xFFFF) of all bytes before it, low byte first
 * </pre>
 */
public class CommProtocol {

    public static final int SYNC = 0xA5;
    public static final int HEADER_LENGTH = 5;
    public static final int TAIL_LENGTH = 2;
    public static final int MAX_PAYLOAD = 255;

    public static class Frame {
        public byte[] payload;
        public int flag;
        public int cmdId;
        public int targetId;
        public int sourceId;
    }

    public interface FrameListener {
        /** frame holds one whole frame, header and checksum included; length is its size */
        void onFrame(byte[] frame, int length);
    }

    private FrameListener frameListener;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public void setFrameListener(FrameListener listener) {
        this.frameListener = listener;
    }

    public static byte[] encodeFrame(Frame frame) {
        int length = frame.payload == null ? 0 : frame.payload.length;
        if (length > MAX_PAYLOAD) {
            throw new IllegalArgumentException("payload longer than " + MAX_PAYLOAD + ": " + length);
        }
        byte[] out = new byte[HEADER_LENGTH + length + TAIL_LENGTH];
        out[0] = (byte) SYNC;
        out[1] = (byte) length;
        out[2] = (byte) (((frame.targetId & 0x0F) << 4) | (frame.sourceId & 0x0F));
        out[3] = (byte) ((frame.cmdId & 0x7F) | (frame.flag != 0 ? 0x80 : 0));
        out[4] = headerCheck(out, 0);
        if (length > 0) {
            System.arraycopy(frame.payload, 0, out, HEADER_LENGTH, length);
        }
        int crc = crc16(out, 0, out.length - TAIL_LENGTH);
        out[out.length - 2] = (byte) (crc & 0xFF);
        out[out.length - 1] = (byte) ((crc >> 8) & 0xFF);
        return out;
    }

    /**
     * Takes bytes as they arrive from the stream. Bytes of an unfinished frame are kept for the
     * next call; each complete frame with a good checksum goes to the listener. Bytes that cannot
     * start a valid frame are skipped until the next SYNC.
     */
    public synchronized void parse(byte[] data) {
        if (data != null) {
            pending.write(data, 0, data.length);
        }
        byte[] buf = pending.toByteArray();
        int pos = 0;
        while (buf.length - pos >= HEADER_LENGTH + TAIL_LENGTH) {
            if ((buf[pos] & 0xFF) != SYNC) {
                pos++;
                continue;
            }
            if (buf[pos + 4] != headerCheck(buf, pos)) {
                pos++;
                continue;
            }
            int total = HEADER_LENGTH + (buf[pos + 1] & 0xFF) + TAIL_LENGTH;
            if (buf.length - pos < total) {
                break;
            }
            int crc = (buf[pos + total - 2] & 0xFF) | ((buf[pos + total - 1] & 0xFF) << 8);
            if (crc != crc16(buf, pos, total - TAIL_LENGTH)) {
                pos++;
                continue;
            }
            byte[] frame = new byte[total];
            System.arraycopy(buf, pos, frame, 0, total);
            pos += total;
            if (frameListener != null) {
                frameListener.onFrame(frame, total);
            }
        }
        pending.reset();
        pending.write(buf, pos, buf.length - pos);
    }

    private static byte headerCheck(byte[] data, int offset) {
        return (byte) ~(data[offset] ^ data[offset + 1] ^ data[offset + 2] ^ data[offset + 3]);
    }

    private static int crc16(byte[] data, int offset, int length) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) : (crc << 1);
            }
            crc &= 0xFFFF;
        }
        return crc;
    }
}
