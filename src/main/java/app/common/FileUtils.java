package app.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class FileUtils {

    /**
     * 写字节数据到指定的文件
     *
     * @param file the path to write to
     * @param data the byte array to write to file
     */
    public static void writeBytes(File file, byte[] data) {
        // Write and close errors are only printed, so the caller cannot tell whether the file was
        // written. An existing file is truncated and replaced.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the next line of text available from the given stream. A line is
     * represented by zero or more characters followed by {@code '\n'}, {@code
     * '\r'}, {@code "\r\n"} or the end of the stream. The string does not
     * include the newline sequence.
     *
     * @return the contents of the line or {@code null} if no characters were read
     * before end of stream.
     */
    public static String readLine(PushbackInputStream in) throws IOException {
        // Each byte read is stored as the char with the same code, 0 to 255, so multi-byte text is
        // not decoded.
        int nextChar, charactersRead = 0;
        char newBuffer[] = new char[128];
        char[] buffer = newBuffer;
        int wholeBufferSize = buffer.length;
        int availableBufferSize = wholeBufferSize;
        find_eol:
        while (true) {
            nextChar = in.read();

            switch (nextChar) {
                case -1:
                    break find_eol;
                case '\n':
                    break find_eol;

                // A bare '\r' also ends the line. The byte after it is pushed back unless it is
                // '\n' or end of stream, so "\r\n" counts as one break and needs only one byte of
                // pushback.
                case '\r':
                    int next = in.read();
                    switch (next) {
                        case -1:
                        case '\n':
                            break;
                        default:
                            in.unread(next);
                            break;
                    }
                    break find_eol;
            }

            // Insert character into buffer
            if (--availableBufferSize < 0) {
                char result[] = new char[charactersRead + wholeBufferSize];
                availableBufferSize = result.length - charactersRead - 1;
                System.arraycopy(buffer, 0, result, 0, charactersRead);
                buffer = result;
            }
            buffer[charactersRead++] = (char) nextChar;
        }
        // null is returned only at end of stream with nothing read; an empty line returns "".
        if ((nextChar == -1) && (charactersRead == 0)) {
            return null;
        }
        return String.copyValueOf(buffer, 0, charactersRead);
    }

    /**
     * Reads to end of stream, then closes inputStream, so the caller should not use it afterwards.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, count);
        }
        bos.close();
        inputStream.close();

        return bos.toByteArray();
    }
}
