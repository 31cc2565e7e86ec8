/*
 * Fixed-size circular byte queue in which data sits between readIndex and writeIndex, wrapping at
 * the end of the array, and equal indices mean empty. Writers refuse input that does not fit
 * rather than overwrite it, and readers refuse requests for more bytes than are stored. One slot
 * is always left unused, so a buffer of size n holds at most n - 1 bytes.
 */
package device.control;

public class ByteRingBuffer {

    public byte[] buffer = null;
    public int writeIndex = 0;
    public int readIndex = 0;

    public ByteRingBuffer(int size) {
        buffer = new byte[size];
    }

    public int getCapacity() {
        if (buffer == null) {
            return 0;
        }

        return buffer.length;
    }

    /**
     * Example: size 8 with 3 bytes stored gives 8 - 3 - 1 = 4 free.
     */
    public int getFreeSpace() {
        // have to have at least one byte free so as to avoid
        // writeIndex and readIndex having the same value
        // in a full buffer, as this is equivalent to an empty buffer.
        return buffer.length - getAvailable() - 1;
    }

    /**
     * Returns 0 when empty, which a caller cannot tell apart from a stored zero byte.
     */
    public byte readByte() {
        if (getAvailable() <= 0) {
            return 0;
        }

        byte data = buffer[readIndex];

        readIndex++;

        if (readIndex >= buffer.length) {
            readIndex = 0;
        }

        return data;
    }

    /**
     * When writeIndex has wrapped behind readIndex, the stored bytes run from readIndex to the end
     * and then on from 0: size 8, readIndex 5 and writeIndex 1 give 8 + 1 - 5 = 4.
     */
    public int getAvailable() {
        if (writeIndex - readIndex >= 0) {
            return writeIndex - readIndex;
        } else {
            return (buffer.length + writeIndex) - readIndex;
        }
    }

    // returns null if fewer than count bytes are available; does not move the read index

    public byte[] peek(int count) {
        if (getAvailable() < count) {
            return null;
        }

        byte[] bytes = new byte[count];

        // A run that passes the end of the array is copied in two parts: with size 8, readIndex 6
        // and count 4, it takes indices 6 and 7, then 0 and 1.
        if (count > (buffer.length - readIndex)) {
            System.arraycopy(buffer, readIndex, bytes, 0, buffer.length - readIndex);
            System.arraycopy(buffer, 0, bytes, buffer.length - readIndex, count - (buffer.length - readIndex));
        } else {
            System.arraycopy(buffer, readIndex, bytes, 0, count);
        }
        return bytes;
    }

    /**
     * Drops the byte silently when the buffer is full.
     */
    public void writeByte(byte count) {
        if (getFreeSpace() <= 0) {
            return;
        }

        buffer[writeIndex] = count;
        writeIndex++;

        if (writeIndex >= buffer.length) {
            writeIndex = 0;
        }
    }

    /**
     * All or nothing: returns false and stores nothing when length exceeds the free space. Wrap
     * example: with size 8, writeIndex 6 and length 3, it copies two bytes to 6 and 7, one to 0,
     * and leaves writeIndex at 3 - 2 = 1.
     */
    public boolean writeBytes(byte[] data, int length) {
        if (getFreeSpace() < length) {
            return false;
        }

        if (length > (buffer.length - writeIndex)) {
            System.arraycopy(data, 0, buffer, writeIndex, buffer.length - writeIndex);
            System.arraycopy(data, buffer.length - writeIndex, buffer, 0, length - (buffer.length - writeIndex));
            writeIndex = length - (buffer.length - writeIndex);
        } else {
            System.arraycopy(data, 0, buffer, writeIndex, length);
            writeIndex += length;

            // Landing exactly on the end must wrap to 0, or the next write would index past the
            // array.
            if (writeIndex >= buffer.length) {
                writeIndex = 0;
            }
        }
        return true;
    }

    /**
     * Same as the two-argument form, with length taken from the whole array.
     */
    public boolean writeBytes(byte[] data) {
        int length = data.length;

        if (getFreeSpace() < length) {
            return false;
        }

        if (length > (buffer.length - writeIndex)) {
            System.arraycopy(data, 0, buffer, writeIndex, buffer.length - writeIndex);
            System.arraycopy(data, buffer.length - writeIndex, buffer, 0, length - (buffer.length - writeIndex));
            writeIndex = length - (buffer.length - writeIndex);
        } else {
            System.arraycopy(data, 0, buffer, writeIndex, length);
            writeIndex += length;

            if (writeIndex >= buffer.length) {
                writeIndex = 0;
            }
        }
        return true;
    }

    // if read count larger than the actual write count
    // then return null immediately

    public byte[] readBytes(int count) {
        // readIndex moves only when the full count is returned; the two-part copy mirrors peek.
        if (getAvailable() < count) {
            return null;
        }

        byte[] bytes = new byte[count];

        if (count > (buffer.length - readIndex)) {
            System.arraycopy(buffer, readIndex, bytes, 0, buffer.length - readIndex);
            System.arraycopy(buffer, 0, bytes, buffer.length - readIndex, count - (buffer.length - readIndex));
            readIndex = count - (buffer.length - readIndex);
        } else {
            System.arraycopy(buffer, readIndex, bytes, 0, count);
            readIndex += count;

            if (readIndex >= buffer.length) {
                readIndex = 0;
            }
        }
        return bytes;
    }
}
