/*
 * Holds the numeric codes and little-endian byte layouts for exchanging data with a communication
 * board, plus the port and address constants for its socket. Nested info classes take a received
 * byte array and read fields from fixed offsets, while the packet classes hold values and write
 * them out through toBytes. All multi-byte values are little-endian, so readInt, readSignedShortAt
 * and readUnsignedShort decode the same layout that intToBytes, shortToBytes and the toBytes
 * methods produce. The static helpers keep no state between calls.
 */
package com.aldafen.protocol.protocol;

/**
 * 协议命令类
 *
 */
public class CommProtocolCmd {

    /**
     * 通讯板的端口与IP地址
     */
    public static final int CMD_SERVER_PORT = 12345; //socket 端口号
    /**
     * Read once from the application's global address field; since this constant is static final,
     * it does not follow later changes to that field.
     */
    public static final String CMD_SERVER_IP = app.common.AppGlobals.gimbalAddress; //socket IP地址


    public static final int DFXH_INT_REQ = 0;
    public static final int SFXH_INT_REQ = 1;
    public static final int HARD_START = 2;
    public static final int HARD_STOP = 3;
    public static final int HARD_REG_REQ = 4;
    public static final int HARD_SNEDLOG = 6;
    public static final int HARD_RTDEV_STATE = 7;
    public static final int HARD_POSITION_POINT = 15;


    public static final int CMD_MOCTRL_DEFINE_INDICATOR = 1;
    public static final int CMD_HEARTBEAT = 0;
    public static final int CMD_MOCTRL_SET_INDICATOR = 4;
    public static final int CMD_MOCTRL_SEND_LOG = 5;
    public static final int CMD_MOCTRL_SEND_DEBUG_INFO = 6;
    public static final int CMD_MOCTRL_APP_REQ = 7;
    public static final int CMD_MOCTRL_SEND_REQ = 8;
    public static final int CMD_FAC_CONFIG_BROADCAST = 9;
    public static final int CMD_MOPCS_REG_MO = 11;
    public static final int CMD_MO_REG_SUCCESS = 12;
    public static final int CMD_MO_REG_FAILURE = 13;
    public static final int CMD_MO_HEART_BEAT = 14;
    public static final int CMD_SET_LIGHT_MODE = 15;
    public static final int CMD_MOCTRL_MOVE = 16;
    public static final int PORT_APP_VERSION = 17;
    public static final int STATE_SYSTEM = 18;
    public static final int STATE_ERROR = 19;
    public static final int STATE_MODE = 20;
    public static final int CMD_MO_COOLING = 21;
    public static final int CMD_RT_DEVICE_STATUS = 22;
    public static final int CMD_RT_MOTOR_STATUS = 23;
    public static final int CMD_READ_DEVICE_INFO_VER = 26;


    /**
     * CTRL_VALID_MASK is 7, the value that ControlPacket's flag and speed constructors put in
     * validMask, covering bits 0 to 2.
     */
    public static final int CTRL_HEAD_NONE = 0;
    public static final int CTRL_VALID_MASK = 7;
    public static final int CTRL_HEAD_AUTO = 1;

    /**
     * TRIGGER_BIT0..2 are single-bit masks for bits 0 to 2, the same bits ControlPacket.toBytes
     * packs into byte 5; they combine with OR, e.g. TRIGGER_BIT0 | TRIGGER_BIT2 = 5.
     */
    public static final int TRIGGER_NONE = 0;
    public static final int TRIGGER_BIT0 = 1;
    public static final int TRIGGER_BIT1 = 2;
    public static final int TRIGGER_BIT2 = 4;


    public static final int DEVCTRL_SERIAL_ID_NONE = 0;
    public static final int DEVCTRL_SERIAL_HEAD_TRANS = 1;
    public static final int DEVCTRL_SERIAL_DATA_TRANS = 2;
    public static final int DEVCTRL_SERIAL_HEAD_DEBUG = 3;
    public static final int DEVCTRL_SERIAL_HEAD_FASTCOMMU = 4;
    public static final int DEVCTRL_SERIAL_ID_SETID_TIME = 5;
    public static final int DEVCTRL_SERIAL_ID_GLOBAL_POS = 6;
    public static final int DEVCTRL_SERIAL_ID_CHASSIS_STATE = 7;
    public static final int DEVCTRL_SERIAL_ID_MOTOR_STATE = 8;
    public static final int DEVCTRL_SERIAL_ID_GIMBAL_STATE = 9;
    public static final int DEVCTRL_SERIAL_ID_CTRLINFO = 10;
    public static final int DEVCTRL_SERIAL_ID_VISIONINFO = 11;
    public static final int DEVCTRL_SERIAL_ID_BATTERYINFO = 12;
    public static final int DEVCTRL_SERIAL_ID_COMMUINFO = 13;
    /**
     * DEVCTRL_SERIAL_ID_MAX has the same value as DEVCTRL_SERIAL_ID_COMMUINFO, and PREPARED has
     * the same value as C2PCINFO, so a switch cannot list both names of a pair as case labels.
     */
    public static final int DEVCTRL_SERIAL_ID_MAX = 13;
    public static final int DEVCTRL_SERIAL_ID_PREPARED = 14;
    public static final int DEVCTRL_SERIAL_ID_C2PCINFO = 14;
    public static final int DEVCTRL_SERIAL_ID_STATUSINFO = 15;


    public static final int MOFAULTINFO = 0;
    public static final int MOINFO = 1;
    public static final int MOOTHERINFO = 2;
    public static final int MOVACINFO = 3;


    public static final int WORK_MODE_IDLE = 0;
    public static final int WORK_MODE_AUTO = 1;
    public static final int WORK_MODE_MANUAL = 2;


    public static final int MO_NONE_INFO = 0;
    public static final int BATTERINFO = 1;
    public static final int STATEINFO = 2;
    public static final int GIMBALINFO = 3;
    public static final int MOTORINFO = 4;
    public static final int MO_SETPARAM = 5;
    public static final int MODE_INFO = 6;


    public static final int DIR_STOP = 0;
    public static final int DIR_FORWARD = 1;
    public static final int DIR_BACKWARD = 2;

    public static final int SPEED_LOW = 0;
    public static final int SPEED_MID = 1;
    public static final int SPEED_HIGH = 2;

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAIL = 1;
    public static final int RESULT_TIMEOUT = 2;

    public static final int DEFAULT_STATE = 0;
    public static final int DEFAULT_MODE = 0;
    public static final int DEFAULT_SPEED = 0;
    public static final int DEFAULT_LEVEL = 0;


    /**
     * The values 1 to 5 here match the command numbers that CommandPacket.toBytes switches on.
     */
    public enum CMD_TO_DEVICE {
        CMD_ROTATE_POINTS_START(0x01),
        CMD_ROTATE_POINTS_STOP(0x02),
        CMD_ROTATE_POINTS_CLEAR(0x03),
        CMD_ROTATE_POINTS_RECORD(0x04),
        CMD_ROTATE_POINTS_RECORD_CUSTOM(0x05);

        public int value;

        public int getValue() {
            return value;
        }

        CMD_TO_DEVICE(int value) {
            this.value = value;
        }
    }

    /**
     * 点序号
     */
    public enum INDEX_NUMBER {
        INDEX_ONE(1),
        INDEX_TWO(2),
        INDEX_THR(3),
        INDEX_FOU(4),
        INDEX_FIV(5),
        INDEX_SIX(6),
        INDEX_SEV(7),
        INDEX_EIG(8),
        INDEX_NIN(9),
        INDEX_TEN(10);
        public int value;

        /**
         * Returns the 1-based point number, whereas ordinal() would give 0 for INDEX_ONE.
         */
        public int getValue() {
            return value;
        }

        INDEX_NUMBER(int value) {
            this.value = value;
        }
    }


    /**
     * 系统状态
     */
    public static class StateInfo {
        public int state;

        /**
         * @param buff 字节缓冲区
         */
        public StateInfo(byte[] buff) {
            // The first byte is sign-extended, so 0xFF is stored as -1; an empty buffer throws
            // ArrayIndexOutOfBoundsException.
            state = buff[0];
        }
    }


    /**
     * 系统工作模式
     */
    public static class ModeInfo {
        public int mode;
        public ModeInfo(byte[] buff) {
            // The first byte is read as a signed value, just as in StateInfo.
            mode = buff[0];
        }
    }


    /**
     * 错误信息
     */
    public static class ErrorInfo {
        public int code;

        /**
         * @param buff 字节缓冲区
         */
        public ErrorInfo(byte[] buff) {
            // The signed first byte becomes the code, so codes from 0x80 upwards come out
            // negative.
            code = buff[0];
        }
    }


    /**
     * 读取4字节转数字（小端）
     */
    public static int readInt(byte[] bytes, int pos) {
        // Builds the int from four bytes starting at pos, lowest byte first; e.g. 78 56 34 12
        // gives 0x12345678. The byte shifted by 24 sets the sign bit, so a top byte of 0x80 or
        // more gives a negative result.
        int res = 0;
        for (int i = 0; i < 4; i++) {
            if (i >= bytes.length) {
                break;
            }
            res += (bytes[i + pos] & 0xff) << (i * 8);
        }
        return res;
    }

    /**
     * 判断长度，读取4字节转数字
     */
    public static int readIntFromFour(byte bytes[]) {
        // Any length other than exactly four returns 0, which looks the same as four zero bytes; a
        // null array throws NullPointerException.
        int res = 0;
        if (bytes.length != 4) return res;
        for (int i = 0; i < 4; i++) {
            res += (bytes[i] & 0xff) << (i * 8);
        }
        return res;
    }

    /**
     * 读取两字节转有符号数
     */
    public static int readSignedShort(byte[] bytes, int pos) {
        // Two bytes are read low byte first and then mapped into the signed 16-bit range: FF FF
        // gives 65535 and becomes -1, while 00 80 gives 32768 and becomes -32768.
        int res = 0;
        for (int i = 0; i < 2; i++) {
            res += (bytes[i + pos] & 0xff) << (i * 8);
        }
        if (res > 0x7fff) {
            res -= 0x10000;
        }
        return res;
    }

    /**
     * 将字节数组转换为16进制字符串（大写）.
     *
     * @param bArray 字节数组
     * @return 16进制字符串
     */
    public static String toHexString(byte[] bArray) {
        StringBuffer sb = new StringBuffer();
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than
            // "ffffffff"; single digits get a leading zero, so {0x0A, 0xFF} yields "0AFF" and an
            // empty array yields "".
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() == 1) sTemp = "0" + sTemp;
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * 通信板信息
     */
    public static class DeviceInfo {
        public int firstInt;
        public int serialNumber;
        public int secondInt;

        public byte firstBytes[] = new byte[4];
        public byte secondBytes[] = new byte[4];
        public byte thirdBytes[] = new byte[4];
        public byte fourthBytes[] = new byte[4];
        public boolean enabled;

        public DeviceInfo(byte[] buf) {
            if (buf == null) return;
            // A null buffer returns early and leaves every field at its default: zero ints,
            // zero-filled four-byte arrays and false. Otherwise at least 17 bytes are needed,
            // because byte 16 is read below.
            firstInt = readInt(buf, 0);

            // The serial number is only filled in for a 22-byte buffer; any other length leaves it
            // at 0.
            if (buf.length == 22) serialNumber = getSerialNumber(buf);
            secondInt = readInt(buf, 4);

            // The four arrays hold raw copies of bytes 0-3, 4-7, 8-11 and 12-15, so firstBytes and
            // secondBytes hold the same bytes that firstInt and secondInt decode.
            System.arraycopy(buf, 0, firstBytes, 0, 4);
            System.arraycopy(buf, 4, secondBytes, 0, 4);
            System.arraycopy(buf, 8, thirdBytes, 0, 4);
            System.arraycopy(buf, 12, fourthBytes, 0, 4);
            // Only bit 0 of byte 16 is tested, so 0x03 counts as enabled and 0x02 does not.
            enabled = (buf[16] & 0x01) == 1;
        }
    }


    public static int getSerialNumber(byte[] srcID) {

        int serialNum = 0;
        // Each byte becomes two hex characters, so characters 34 to 41 are bytes 17 to 20. A
        // buffer shorter than 21 bytes makes substring throw before the try block is reached.
        String hexString = toHexString(srcID);
        hexString = hexString.substring(34, 42);//注：脚标从0开始算
        // 字节序反转
        hexString = hexString.substring(6, 8) + hexString.substring(4, 6)
                + hexString.substring(2, 4) + hexString.substring(0, 2);
        String logText = "getserial_number: " + hexString;
        try {
            // The eight hex digits are parsed as a long and cast, so values above 7FFFFFFF keep
            // all 32 bits and come out negative in the int.
            serialNum = (int) Long.parseLong(hexString, 16);
        } catch (Exception e) {
            return 0;
        }
        return serialNum;
    }


    /**
     * byte[]转16进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Unlike toHexString, an empty or null array returns null rather than an empty string, and
        // the digits stay lowercase, so {0x0A, 0xFF} gives "0aff".
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        String tmp = null;
        for (int i = 0; i < bytes.length; i++) {
            // 将每个字节与0xFF进行与运算，然后借助于Integer转化为16进制
            tmp = Integer.toHexString(0xFF & bytes[i]);
            if (tmp.length() < 2) {
                // append(0) adds the character "0", padding one-digit values to two.
                sb.append(0);
            }
            sb.append(tmp);
        }
        return sb.toString();
    }


    /**
     * 2字节有符号数转换
     */
    static public int readSignedShortAt(byte[] buf, int pos) {
        // Works the same way as readSignedShort: it reads pos and pos+1 low byte first and
        // subtracts 0x10000 above 0x7fff; the buffer needs at least pos+2 bytes.
        int val = 0;
        for (int i = 0; i < 2; i++) {
            val += (buf[i + pos] & 0xff) << (i * 8);
        }
        if (val > 0x7fff) {
            val -= 0x10000;
        }
        return val;
    }

    /**
     * 读取2个字节无符号数据
     */
    static public int readUnsignedShort(byte[] buf, int pos) {
        // No sign correction is done, so the result is between 0 and 65535; FF FF gives 65535.
        int val = 0;
        for (int i = 0; i < 2; i++) {
            val += (buf[i + pos] & 0xff) << (i * 8);
        }
        return val;
    }

    /**
     * 根据Int构造4个字节的byte数据
     */
    public static byte[] intToBytes(int val) {
        // Writes the lowest byte first, the reverse of readInt; -1 gives FF FF FF FF and
        // 0x12345678 gives 78 56 34 12.
        byte[] bts = new byte[4];
        bts[0] = (byte) (val & 0xFF);
        bts[1] = (byte) ((val >> 8) & 0xFF);
        bts[2] = (byte) ((val >> 16) & 0xFF);
        bts[3] = (byte) ((val >> 24) & 0xFF);
        return bts;
    }


    /**
     * 根据Int构造2个字节的byte数据
     */
    public static byte[] shortToBytes(int val) {
        // Only the low 16 bits are kept, so 0x12345 becomes 45 23 and the top digit is lost.
        byte[] bts = new byte[2];
        bts[0] = (byte) (val & 0xFF);
        bts[1] = (byte) ((val >> 8) & 0xFF);
        return bts;
    }

    /**
     * 成功或者错误 代码用
     */
    public static class IntPacket {

        public int code;

        public IntPacket(int code) {
            this.code = code;
        }

        public byte[] toBytes() {
            // Uses the same four-byte little-endian layout as intToBytes, so readInt on the result
            // returns the code again.
            byte val[] = new byte[4];
            val[0] = (byte) (code & 0xff);
            val[1] = (byte) ((code >> 8) & 0xff);
            val[2] = (byte) ((code >> 16) & 0xff);
            val[3] = (byte) ((code >> 24) & 0xff);
            return val;
        }
    }


    /**
     * 两个2字节数据
     */
    public static class PairPacket {
        public int first;
        public int second;

        public PairPacket(int first, int second) {
            this.first = first;
            this.second = second;
        }

        public byte[] toBytes() {
            // Each value gets two bytes, low first, and higher bits are dropped: first = 300
            // (0x012C) and second = -1 give 2C 01 FF FF.
            byte data[] = new byte[4];

            data[0] = (byte) (first & 0xff);
            data[1] = (byte) ((first >> 8) & 0xff);
            data[2] = (byte) (second & 0xff);
            data[3] = (byte) ((second >> 8) & 0xff);

            return data;
        }
    }



    /**
     * 配置数据
     */
    public static class ConfigPacket {
        public int pushRodPosition;
        public int liftSpeed;
        public int moveSpeed;
        public int pushState;

        public ConfigPacket(int pushRodPosition, int liftSpeed, int moveSpeed, int pushState) {
            this.pushRodPosition = pushRodPosition;
            this.liftSpeed = liftSpeed;
            this.moveSpeed = moveSpeed;
            this.pushState = pushState;
        }

        public byte[] toBytes() {
            // The byte order differs from the constructor argument order: pushState takes the
            // single byte 0 (low 8 bits only), followed by pushRodPosition, liftSpeed and
            // moveSpeed as 16-bit little-endian values. For example, pushState 1 and
            // pushRodPosition 500 (0x01F4) begin 01 F4 01.
            byte data[] = new byte[7];

            data[0] = (byte) pushState;
            data[1] = (byte) (pushRodPosition & 0xff);
            data[2] = (byte) ((pushRodPosition >> 8) & 0xff);
            data[3] = (byte) (liftSpeed & 0xff);
            data[4] = (byte) ((liftSpeed >> 8) & 0xff);
            data[5] = (byte) (moveSpeed & 0xff);
            data[6] = (byte) ((moveSpeed >> 8) & 0xff);

            return data;
        }
    }

    /**
     * 设置数据类
     */
    public static class SettingsPacket {
        public int first;
        public int second;
        public int third;
        public boolean enabled;

        public SettingsPacket(int first, int second, int third, boolean enabled) {
            this.first = first;
            this.second = second;
            this.third = third;
            this.enabled = enabled;
        }

        public byte[] toBytes() {
            // Three 16-bit little-endian values are followed by one flag byte that is 1 when
            // enabled and 0 otherwise, giving seven bytes in total.
            byte data[] = new byte[7];

            data[0] = (byte) (first & 0xff);
            data[1] = (byte) ((first >> 8) & 0xff);
            data[2] = (byte) (second & 0xff);
            data[3] = (byte) ((second >> 8) & 0xff);
            data[4] = (byte) (third & 0xff);
            data[5] = (byte) ((third >> 8) & 0xff);
            data[6] = !enabled ? (byte) 0 : 1;

            return data;
        }
    }

    /**
     * 主模式控制数据类
     */
    public static class ControlPacket {
        public int headBit0 = 0;
        public int headBit1 = 0;
        public int headBit2 = 0;
        public int headHigh = 0;
        public int validMask = 0;
        public int triggerBit0 = 0;
        public int triggerBit1 = 0;
        public int triggerBit2 = 0;
        public byte[] payload_bytes;
        public int wValue = 0;
        public int vValue = 0;
        public int triggerBit3 = 0;
        public int triggerBit4 = 0;


        public ControlPacket(int headBit0, int headBit1, int headBit2, int headHigh, int validMask, byte[] payload_bytes) {
            this.headBit0 = headBit0;
            this.headBit1 = headBit1;
            this.headBit2 = headBit2;
            this.headHigh = headHigh;
            this.validMask = validMask;
            // The payload is copied, so later changes to the caller's array do not reach this
            // packet; null is kept as null.
            if (payload_bytes != null) {
                this.payload_bytes = new byte[payload_bytes.length];
                System.arraycopy(payload_bytes, 0, this.payload_bytes, 0, payload_bytes.length);
            } else {
                this.payload_bytes = null;
            }
        }

        /**
         * The flags do not fill the trigger bits in argument order: the first flag sets bit 0,
         * safecode5 sets bit 1 and reset3 sets bit 2. v becomes vValue and wlevel becomes wValue.
         */
        public ControlPacket(boolean instart1_backstart2, boolean reset3, boolean safecode5, int v, int wlevel) {
            triggerBit0 = instart1_backstart2 ? 1 : 0;
            triggerBit1 = safecode5 ? 1 : 0;
            triggerBit2 = reset3 ? 1 : 0;
            wValue = wlevel;
            vValue = v;
            validMask = 7;
            payload_bytes = null;
        }

        public ControlPacket(boolean wdirup1downm2, boolean vdirniuzhune2fangzheng1, int vspeed, int wspeed) {
            triggerBit0 = 0;
            // A zero speed leaves both its trigger bit and its value at 0, so a speed is only
            // marked present when it is non-zero; bits 3 and 4 carry the two direction flags.
            if (wspeed != 0) {
                triggerBit1 = 1;
                wValue = wspeed;
            }
            if (vspeed != 0) {
                triggerBit2 = 1;
                vValue = vspeed;
            }
            triggerBit3 = wdirup1downm2 ? 1 : 0;
            triggerBit4 = vdirniuzhune2fangzheng1 ? 1 : 0;
            validMask = 7;
            payload_bytes = null;
        }


        /**
         * 10个字节
         */
        public byte[] toBytes() {

            byte data[] = new byte[10];


            // Each head field is ORed in without masking, so callers pass 0 or 1 for each bit; bit
            // 3 stays 0 and headHigh begins at bit 4.
            data[0] = (byte) (headBit0 | headBit1 << 1 | headBit2 << 2 | headHigh << 4);

            data[1] = 0;
            data[2] = 0;
            data[3] = 0;

            // Byte 4 is the valid mask, and byte 5 packs triggerBit0..4 into bits 0 to 4.
            data[4] = (byte) validMask;

            data[5] = (byte) (triggerBit0 | triggerBit1 << 1 | triggerBit2 << 2 | triggerBit3 << 3 | triggerBit4 << 4);

            // Bytes 6-9 hold wValue and then vValue as 16-bit little-endian values. Example: new
            // ControlPacket(true, false, true, 100, 3) gives byte 4 = 07, byte 5 = 03, bytes 6-7 =
            // 03 00 and bytes 8-9 = 64 00.
            data[6] = (byte) (wValue & 0xff);
            data[7] = (byte) ((wValue >> 8) & 0xff);

            data[8] = (byte) (vValue & 0xff);
            data[9] = (byte) ((vValue >> 8) & 0xff);
            return data;
        }
    }

    /**
     * 两字节数据
     */
    public static class TwoByteInfo {
        public int first;
        public int second;

        public TwoByteInfo(byte[] bytes) {
            // Both bytes are sign-extended, so 0xFF is read as -1.
            first = bytes[0];
            second = bytes[1];
        }
    }

    /**
     * 位置信息
     */
    public static class PointInfo {
        public int index;
        public int value;

        public PointInfo(byte[] bytes) {
            // Only the low two bits form the index (0 to 3), while value is the signed second
            // byte.
            index = bytes[0] & 0x03;
            value = bytes[1];
        }
    }


    /**
     * 运行信息
     */
    public static class DeviceStatus {
        public final int stateStop = 0;
        public final int stateRun = 1;
        public final int stateError = 2;

        public final int directionForward = 1;
        public final int directionBackward = 2;

        public boolean firstBit0;
        public boolean firstBit1;
        public boolean firstBit2;
        public boolean firstBit3;
        public int firstBits45;
        public int firstBits67;

        public boolean secondBit0;
        public boolean secondBit1;
        public boolean secondBit2;
        public boolean secondBit3;
        public int secondBit5;

        public double valueAt4;
        public double valueAt6;
        public double valueAt8;
        public int lastValue;
        public boolean lastFlag;

        public DeviceStatus(byte[] bytes) {
            // Byte 0 holds four single-bit flags and two 2-bit fields (bits 4-5 and 6-7, each 0 to
            // 3); the mask removes the sign extension of the shift.
            firstBit0 = ((bytes[0] >> 0) & 0x01) != 0;
            firstBit1 = ((bytes[0] >> 1) & 0x01) != 0;
            firstBit2 = ((bytes[0] >> 2) & 0x01) != 0;
            firstBit3 = ((bytes[0] >> 3) & 0x01) != 0;
            firstBits45 = (bytes[0] >> 4) & 0x03;
            firstBits67 = (bytes[0] >> 6) & 0x03;
            // From byte 1, bits 0-3 and bit 5 are read and bit 4 is skipped; bytes 2 and 3 are not
            // read at all.
            secondBit0 = ((bytes[1] >> 0) & 0x01) != 0;
            secondBit1 = ((bytes[1] >> 1) & 0x01) != 0;
            secondBit2 = ((bytes[1] >> 2) & 0x01) != 0;
            secondBit3 = ((bytes[1] >> 3) & 0x01) != 0;
            secondBit5 = (bytes[1] >> 5) & 0x01;
            // Each signed 16-bit value is scaled by 0.1: bytes E8 03 (1000) give 100.0, and FF FF
            // gives -0.1.
            valueAt4 = readSignedShortAt(bytes, 4) * 0.1;
            valueAt6 = readSignedShortAt(bytes, 6) * 0.1;
            valueAt8 = readSignedShortAt(bytes, 8) * 0.1;

            // Byte 10 is split into a 7-bit value (0 to 127) and its top bit as a flag, so the
            // buffer must hold at least 11 bytes.
            lastValue = bytes[10] & 0x7f;
            lastFlag = (bytes[10] & 0x80) != 0;
        }
    }



    /**
     * 数据报文头
     */
    public static class HeaderInfo {
        public int type;
        public int subtype;
        public int length;

        public HeaderInfo(byte[] bytes) {
            // The type and subtype are signed single bytes, and the length is a four-byte
            // little-endian int at offset 2, so at least six bytes are needed.
            type = bytes[0];
            subtype = bytes[1];
            length = readInt(bytes, 2);
        }
    }

    /**
     * 版本信息
     */
    public static class VersionInfo {
        public int major;
        public int minor;
        public int build;

        public VersionInfo(byte[] bytes) {
            // Uses the same six-byte layout as HeaderInfo, with the build number as a four-byte
            // little-endian int.
            major = bytes[0];
            minor = bytes[1];
            build = readInt(bytes, 2);
        }
    }

    /**
     * 限位信息
     */
    public static class LimitInfo {
        public int index;
        public int lowerLimit;
        public int upperLimit;

        public LimitInfo(byte buffer[]) {
            // The layout is five bytes: an index byte, then the lower and upper limits as signed
            // 16-bit little-endian values at offsets 1 and 3.
            this.index = buffer[0];
            this.lowerLimit = readSignedShortAt(buffer, 1);
            this.upperLimit = readSignedShortAt(buffer, 3);
        }
    }

    public static class RangeInfo {
        public int index;
        public int value;
        public RangeInfo(byte buffer[]) {
            // The layout is three bytes: an index byte, then one signed 16-bit little-endian value
            // at offset 1.
            this.index = buffer[0];
            this.value = readSignedShortAt(buffer, 1);
        }
    }

    public static class DataPacket {
        public int type; //数据类型
        public int subtype; //子类型
        public byte[] raw; //完整原始数据
        public byte[] body; //去除类型后原始数据

        public DataPacket(byte[] bytes) {
            // raw keeps the caller's array itself, while body is a new copy of everything after
            // the two type bytes; an array shorter than two bytes makes the body length negative
            // and throws NegativeArraySizeException.
            raw = bytes;
            type = bytes[0];
            subtype = bytes[1];
            body = new byte[raw.length -2];

            System.arraycopy(bytes, 2, body, 0, body.length);
        }
    }

    /**
     * 命令打包
     */
    public static class CommandPacket { //命令包
        public int command;
        public int param1;
        public int param2;
        public int param3;
        public int param4;
        public int param5;
        public long longValue;

        public CommandPacket(int command)
        {
            this.command = command;
        }

        public CommandPacket(int command, int value)
        {
            this.command = command;
            // The int is widened into longValue, which only the command-6 layout writes.
            this.longValue = value;
        }

        public CommandPacket(int command, int param3, int param4, int param5)
        {
            this.param3 = param3;
            this.param4 = param4;
            this.param5 = param5;
            this.command = command;
        }

        public CommandPacket(int command, int param1, int param2, int param3, int param4, int param5)
        {
            this.param1 = param1;
            this.param2 = param2;
            this.param3 = param3;
            this.param4 = param4;
            this.param5 = param5;
            this.command = command;
        }

        public byte[] toBytes() {
            byte[] payload = new byte[0];
            // The payload layout depends on the command: 1-3 give the command byte alone; 4 adds
            // param3..5 as 16-bit little-endian values; 5 adds param1..5; 6 adds the low 32 bits
            // of longValue; any other command gives an empty array. For example, command 4 with
            // 10, 20, 30 gives 04 0A 00 14 00 1E 00.
            switch (command)
            {
                case 1:
                case 2:
                case 3:
                    payload = new byte[1];
                    payload[0] = (byte)(command & 0xFF);
                    break;

                case 4:
                    payload = new byte[7];
                    payload[0] = (byte)(command & 0xFF);
                    payload[1] = (byte)(param3 & 0xFF);
                    payload[2] = (byte)((param3 >> 8) & 0xFF);
                    payload[3] = (byte)(param4 & 0xFF);
                    payload[4] = (byte)((param4 >> 8) & 0xFF);
                    payload[5] = (byte)(param5 & 0xFF);
                    payload[6] = (byte)((param5 >> 8) & 0xFF);

                    break;



                case 5:
                    payload = new byte[11];
                    payload[0] = (byte)(command & 0xFF);
                    payload[1]  = (byte)(param1 & 0xFF);
                    payload[2]  = (byte)((param1  >> 8) & 0xFF);

                    payload[3]  = (byte)(param2 & 0xFF);
                    payload[4]  = (byte)((param2  >> 8) & 0xFF);

                    payload[5]  = (byte)(param3 & 0xFF);
                    payload[6]  = (byte)((param3  >> 8) & 0xFF);
                    payload[7]  = (byte)(param4 & 0xFF);
                    payload[8]  = (byte)((param4  >> 8) & 0xFF);
                    payload[9]  = (byte)(param5 & 0xFF);
                    payload[10] = (byte)((param5  >> 8) & 0xFF);

                    break;



                case 6:
                    payload = new byte[5];
                    payload[0] = (byte)(command & 0xFF);
                    payload[1] = (byte)(longValue & 0xff);
                    payload[2] = (byte)((longValue >> 8) & 0xff);
                    payload[3] = (byte)((longValue >> 16) & 0xff);
                    payload[4] = (byte)((longValue >> 24) & 0xff);
                    break;
            }

            return payload;
        }
    }



    /**
     * 属性添加
     */
    public static class FramePacket {
        public int type;
        public int length;
        public byte[] buffer;

        public FramePacket(int type, int length, byte[] buffer) {
            this.type = type;
            this.length = length;
            this.buffer = buffer;
        }

        public byte[] toBytes() {
            // The six-byte header holds type, then the caller's length field, then the real buffer
            // length, each as 16-bit little-endian values, and the buffer follows it. For example,
            // type 2, length 5 and a 3-byte buffer give 02 00 05 00 03 00 plus the 3 bytes; a null
            // buffer throws NullPointerException.
            byte data[] = new byte[buffer.length + 6];

            data[0] = (byte) (type & 0xff);
            data[1] = (byte) ((type >> 8) & 0xff);
            data[2] = (byte) (length & 0xff);
            data[3] = (byte) ((length >> 8) & 0xff);
            data[4] = (byte) (buffer.length & 0xff);
            data[5] = (byte) ((buffer.length >> 8) & 0xff);
            System.arraycopy(buffer, 0, data, 6, buffer.length);
            return data;
        }
    }

    /**
     * 返回码
     */
    public static class ResponsePacket {
        public int action;
        public int code;
        public byte[] payload;

        public ResponsePacket(int action, int code, byte[] buffer) {
            this.action = action;
            this.code = code;

            if (buffer == null) {
                payload = null;
            } else {
                // The buffer is copied, so the caller may reuse its array afterwards.
                payload = new byte[buffer.length];
                System.arraycopy(buffer, 0, payload, 0, buffer.length);
            }
        }

        public byte[] toBytes() {
            byte data[];

            // Without a payload the result is just two bytes; in both cases only the low 8 bits of
            // action and code are written, at bytes 0 and 1.
            if (payload == null) {
                data = new byte[2];
            } else {
                data = new byte[payload.length + 2];
                System.arraycopy(payload, 0, data, 2, payload.length);
            }

            data[0] = (byte) (action & 0xff);
            data[1] = (byte) (code & 0xff);

            return data;
        }
    }
}
