/*
 * Feeds byte chunks built with encodeFrame to CommProtocol.parse and records each frame its
 * listener delivers. It checks that a frame split over chunks comes out once, that two frames in
 * one chunk both come out in order, and that junk or a corrupted frame is passed over.
 */
package com.aldafen.protocol.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Framing of the gimbal link as ProtocolService feeds it: bytes in the chunks the socket gives. */
public class CommProtocolTest {

    private final List<byte[]> delivered = new ArrayList<>();
    private final CommProtocol protocol = new CommProtocol();

    {
        // Runs after the field initialisers above, and keeps a copy of the first length bytes of
        // each delivery.
        protocol.setFrameListener((frame, length) -> delivered.add(Arrays.copyOf(frame, length)));
    }

    private static byte[] frame(int cmdId, byte... payload) {
        CommProtocol.Frame frame = new CommProtocol.Frame();
        frame.sourceId = 1;
        frame.targetId = 2;
        frame.cmdId = cmdId;
        frame.payload = payload;
        return CommProtocol.encodeFrame(frame);
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }

    @Test
    public void splitFrameIsDeliveredOnceAndTwoFramesInOneChunkBoth() {
        byte[] a = frame(3, (byte) 1, (byte) 2, (byte) 3, (byte) 4);
        protocol.parse(Arrays.copyOfRange(a, 0, 2));
        protocol.parse(Arrays.copyOfRange(a, 2, 8));
        assertEquals(0, delivered.size());
        protocol.parse(Arrays.copyOfRange(a, 8, a.length));
        // An empty chunk delivers nothing more.
        protocol.parse(new byte[0]);
        assertEquals(1, delivered.size());
        assertArrayEquals(a, delivered.get(0));

        byte[] b = frame(4);
        byte[] c = frame(5, (byte) 9);
        protocol.parse(join(b, c));
        assertEquals(3, delivered.size());
        assertArrayEquals(b, delivered.get(1));
        assertArrayEquals(c, delivered.get(2));
    }

    @Test
    public void junkBeforeSyncAndBrokenChecksumAreSkippedKeepingTheNextGoodFrame() {
        byte[] broken = frame(6, (byte) 7, (byte) 8);
        // Flips the low bit of one byte, so the frame no longer matches its check.
        broken[5] ^= 0x01;
        byte[] good = frame(7, (byte) 0xA5, (byte) 0x10);
        // The junk, the corrupted frame and the good frame's first 3 bytes arrive together; the
        // good frame is delivered only once its rest arrives.
        protocol.parse(join(new byte[]{0x00, (byte) 0xA5, 0x33}, broken, Arrays.copyOf(good, 3)));
        protocol.parse(Arrays.copyOfRange(good, 3, good.length));
        assertEquals(1, delivered.size());
        assertArrayEquals(good, delivered.get(0));
    }
}
