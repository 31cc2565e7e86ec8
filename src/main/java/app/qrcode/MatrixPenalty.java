/*
 * Scores a BitMatrix of 0/1 modules for four patterns, each weighted by a PENALTY_N constant. The
 * patterns are runs of five or more equal modules along rows and columns, 2×2 blocks of one value,
 * a 1-0-1-1-1-0-1 line with four modules clear of 1 on one side, and imbalance between 1s and all
 * modules. All methods are static and read the matrix without changing it. matchesMask separately
 * reports whether a cell lies under one of eight mask patterns numbered 0 to 7.
 */
package app.qrcode;

public final class MatrixPenalty {
    public static final int PENALTY_N1 = 3;

    public static final int PENALTY_N2 = 3;

    public static final int PENALTY_N3 = 40;

    public static final int PENALTY_N4 = 10;

    /**
     * 连续同色惩罚值，累加水平和垂直方向的
     *
     * @param matrix matrix
     * @return 惩罚值
     */
    public static int runPenalty(BitMatrix matrix) {
        return runPenaltyDirection(matrix, true) + runPenaltyDirection(matrix, false);
    }

    /**
     * 块惩罚
     *
     * @param matrix matrix
     * @return 结果
     */
    public static int blockPenalty(BitMatrix matrix) {
        byte[][] modules = matrix.getModules();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int result = 0;
        for (int y = 0; y < height - 1; y++) {
            byte[] row = modules[y];
            for (int x = 0; x < width - 1; x++) {
                byte test = row[x];
                // Windows overlap, so a 3×3 matrix of one value holds four 2×2 windows and scores
                // 4 × 3 = 12.
                if (test == row[x + 1] && test == modules[y + 1][x] && test == modules[y + 1][x + 1]) {
                    result++;
                }
            }
        }
        return PENALTY_N2 * result;
    }

    /**
     * 寻找图形惩罚
     *
     * @param matrix matrix
     * @return 惩罚值
     */
    public static int finderPenalty(BitMatrix matrix) {
        byte[][] modules = matrix.getModules();
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        int result = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte[] row = modules[y];
                // isRangeClear treats only 1 as dark, so the four modules before or after count as
                // clear if they hold 0 or any other value. Ranges clipped at an edge also count as
                // clear: a pattern starting at x = 0 always passes the left test because its range
                // becomes empty.
                if (x + 6 < width
                        && 1 == row[x]
                        && 0 == row[x + 1]
                        && 1 == row[x + 2]
                        && 1 == row[x + 3]
                        && 1 == row[x + 4]
                        && 0 == row[x + 5]
                        && 1 == row[x + 6]
                        && (isRangeClear(row, x - 4, x) || isRangeClear(row, x + 7, x + 11))) {
                    result++;
                }
                // The same test runs down column x, with y + 6 < height keeping the seven reads
                // inside the matrix.
                if (y + 6 < height
                        && 1 == modules[y][x]
                        && 0 == modules[y + 1][x]
                        && 1 == modules[y + 2][x]
                        && 1 == modules[y + 3][x]
                        && 1 == modules[y + 4][x]
                        && 0 == modules[y + 5][x]
                        && 1 == modules[y + 6][x]
                        && (isColumnRangeClear(modules, x, y - 4, y) || isColumnRangeClear(modules, x, y + 7, y + 11))) {
                    result++;
                }
            }
        }
        return result * PENALTY_N3;
    }

    /**
     * 黑白比例惩罚
     *
     * @param matrix matrix
     * @return 结果
     */
    public static int balancePenalty(BitMatrix matrix) {
        byte[][] modules = matrix.getModules();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int black = 0;
        for (int y = 0; y < height; y++) {
            byte[] row = modules[y];
            for (int x = 0; x < width; x++) {
                if (row[x] == 1) {
                    black++;
                }
            }
        }
        int total = matrix.getHeight() * matrix.getWidth();
        // Integer steps run left to right: for 21 × 21 = 441 modules with 250 ones, |500 - 441| =
        // 59, × 10 = 590, / 441 = 1, × 10 = 10. A matrix with no modules divides by zero and
        // throws ArithmeticException.
        return Math.abs(black * 2 - total) * 10 / total * PENALTY_N4;
    }

    /**
     * 检查行范围
     *
     * @param rows  行列表
     * @param start 开始位置
     * @param end   结束位置
     * @return 范围内是否没有1
     */
    public static boolean isRangeClear(byte[] rows, int start, int end) {
        start = Math.max(start, 0);
        // Bounds are clipped to the row, with start inclusive and end exclusive, and an empty
        // range returns true.
        end = Math.min(end, rows.length);
        for (int x = start; x < end; x++) {
            if (1 == rows[x]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查列范围
     *
     * @param modules 矩阵
     * @param x       x坐标
     * @param start   开始位置
     * @param end     结束位置
     * @return 范围内是否没有1
     */
    public static boolean isColumnRangeClear(byte[][] modules, int x, int start, int end) {
        start = Math.max(start, 0);
        // Clipping works the same way against the row count, but x itself has to be a valid column
        // index.
        end = Math.min(end, modules.length);
        for (int y = start; y < end; y++) {
            if (1 == modules[y][x]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否匹配
     *
     * @param maskPattern maskPattern
     * @param column      列
     * @param row         行
     * @return 是否匹配
     */
    public static boolean matchesMask(int maskPattern, int column, int row) {
        int result;
        switch (maskPattern) {
            case 0:
                result = (row + column) & 1;
                break;
            case 1:
                result = row & 1;
                break;
            case 2:
                result = column % 3;
                break;
            case 3:
                result = (row + column) % 3;
                break;
            case 4:
                result = (row / 2 + column / 3) & 1;
                break;
            case 5:
                int temp = row * column;
                // Unlike case 6, this sum is not reduced with & 1, so it is 0 only when the
                // product is both even and divisible by 3.
                result = (temp & 1) + temp % 3;
                break;
            case 6:
                temp = row * column;
                result = ((temp & 1) + temp % 3) & 1;
                break;
            case 7:
                temp = row * column;
                result = ((temp % 3) + ((row + column) & 1)) & 1;
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        // Each case yields 0 where the cell is masked; for example, pattern 2 masks columns 0, 3,
        // 6 and so on. Any pattern outside 0 to 7 throws IllegalArgumentException.
        return 0 == result;
    }

    /**
     * run 惩罚
     *
     * @param matrix     matrix
     * @param horizontal 是否为横坐标值
     * @return 计算结果
     */
    public static int runPenaltyDirection(BitMatrix matrix, boolean horizontal) {
        int iMax = horizontal ? matrix.getHeight() : matrix.getWidth();
        int jMax = horizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] modules = matrix.getModules();
        int result = 0;
        for (int i = 0; i < iMax; i++) {
            int runLength = 0;
            // -1 differs from 0 and 1, so the first module of each line starts a fresh run of
            // length 1.
            byte prevBit = -1;
            for (int j = 0; j < jMax; j++) {
                byte bit = horizontal ? modules[i][j] : modules[j][i];
                if (bit == prevBit) {
                    runLength++;
                } else {
                    if (runLength >= 5) {
                        // A run is scored when it ends: a run of length 7 adds 3 + (7 - 5) = 5.
                        result += PENALTY_N1 + (runLength - 5);
                    }
                    runLength = 1;
                    prevBit = bit;
                }
            }
            // Scores a run that reaches the end of the line, which the inner loop never closes.
            if (runLength >= 5) {
                result += PENALTY_N1 + (runLength - 5);
            }
        }
        return result;
    }

}
