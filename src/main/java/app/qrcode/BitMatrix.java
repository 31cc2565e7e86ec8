package app.qrcode;

import java.util.Arrays;

/**
 * Row-major grid read as modules[y][x]. A cell holds 0, 1 or any other byte, and toString prints
 * any other byte as a blank.
 */
public final class BitMatrix {
    public final byte[][] modules;

    public final int width;

    public final int height;

    /**
     * 构造函数
     *
     * @param width width
     * @param height height
     */
    public BitMatrix(int width, int height) {
        // Every cell starts at 0, the Java default for a new byte array.
        modules = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    /**
     * 获取值
     *
     * @param x x
     * @param y y
     * @return 值
     */
    public byte get(int x, int y) {
        // The row is indexed first. A coordinate outside the grid throws
        // ArrayIndexOutOfBoundsException.
        return modules[y][x];
    }

    /**
     * 获取高度
     *
     * @return 高度
     */
    public int getHeight() {
        return height;
    }

    /**
     * 获取宽度
     *
     * @return 宽度
     */
    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        // Each cell appends two characters and each row adds a newline. The builder grows if the
        // row newlines exceed the 2 spare characters.
        StringBuilder result = new StringBuilder(2 * width * height + 2);
        for (int y = 0; y < height; y++) {
            byte[] row = modules[y];
            for (int x = 0; x < width; x++) {
                switch (row[x]) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    default:
                        result.append("  ");
                        break;
                }
            }
            result.append('\n');
        }
        return result.toString();
    }

    /**
     * 得到modules
     *
     * @return modules
     */
    public byte[][] getModules() {
        // Returns the live array, so writes through it change this matrix.
        return modules;
    }

    /**
     * 设置值
     *
     * @param x     x坐标
     * @param y     y坐标
     * @param value 值
     */
    public void set(int x, int y, byte value) {
        modules[y][x] = value;
    }

    /**
     * 设置值
     *
     * @param x     x坐标
     * @param y     y坐标
     * @param value 值
     */
    public void set(int x, int y, int value) {
        // The narrowing cast keeps only the low 8 bits, so a value of 256 is stored as 0.
        modules[y][x] = (byte) value;
    }

    /**
     * 设置值
     *
     * @param x     x坐标
     * @param y     y坐标
     * @param value 值
     */
    public void set(int x, int y, boolean value) {
        modules[y][x] = (byte) (value ? 1 : 0);
    }

    /**
     * 填充
     *
     * @param value value
     */
    public void fill(byte value) {
        for (byte[] module : modules) {
            Arrays.fill(module, value);
        }
    }

}
