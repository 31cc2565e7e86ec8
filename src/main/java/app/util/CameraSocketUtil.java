/*
 * Builds and reads small binary packets. buildPacket puts a 4-byte command and a 4-byte content
 * length in front of the content, inside a 72-byte array. logPacket reads bytes 0–3 and 4–7 back
 * through bytesToInt and logs them. intToBytes and bytesToInt convert between an int and four
 * bytes, most significant byte first.
 */
package app.util;

import app.common.Logger;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public class CameraSocketUtil {

    public final static String TAG = "CameraSocketUtil";


    /**
     * The content must encode to at most 64 bytes, or the write past index 71 throws. Any unused
     * tail stays zero. getBytes uses the platform default charset. The header bytes are taken from
     * the end of each 4-byte array: for cmd 1, cmdArr is {0,0,0,1}, so result[0..3] becomes
     * {1,0,0,0}.
     */
    public static byte[] buildPacket(@CmdType int cmd, String content) {
        byte[] cmdArr = intToBytes(cmd);
        byte[] contentArr = content.getBytes();
        byte[] lengthArr = intToBytes(contentArr.length);
        byte[] result = new byte[64 + 8];
        for (int i = 0; i < contentArr.length + 8; i++) {
            if (i < 4) {
                result[i] = cmdArr[cmdArr.length - i - 1];
            }
            if (i >= 4 && i < 8) {
                result[i] = lengthArr[lengthArr.length + 4 - i - 1];
            }
            if (i >= 8) {
                result[i] = contentArr[i - 8];
            }
        }
        return result;
    }

    public static void logPacket(byte[] result) {
        byte[] cmdArr = new byte[4];
        System.arraycopy(result, 0, cmdArr, 0, 4);
        Logger.info(TAG, "resultCmd: " + bytesToInt(cmdArr));

        byte[] lengthArr = new byte[4];
        System.arraycopy(result, 4, lengthArr, 0, 4);
        Logger.info(TAG, "fileSize: " + bytesToInt(lengthArr));
    }

    public static int bytesToInt(byte[] bytes) {
        int iResult = 0;
        for (int i = 0; i < 4; i++) {
            // The mask turns a signed byte into 0–255 before it is shifted. For example, {0,0,1,2}
            // gives 256 + 2 = 258.
            iResult += (((int) bytes[i]) & 0xff) << (8 * (3 - i));
        }
        return iResult;
    }

    public static byte[] intToBytes(int num) {
        byte[] result = new byte[4];
        result[3] = (byte) (num & 0xff);
        result[2] = (byte) ((num >> 8) & 0xff);
        result[1] = (byte) ((num >> 16) & 0xff);
        result[0] = (byte) ((num >> 24) & 0xff);
        return result;
    }

    @Target({ElementType.PARAMETER})
    public @interface CmdType {
        // These are the values that fit the annotated cmd parameter of buildPacket.
        int VALUE_0 = 0;
        int VALUE_1 = 1;
        int VALUE_2 = 2;
        int VALUE_3 = 3;
    }
}
