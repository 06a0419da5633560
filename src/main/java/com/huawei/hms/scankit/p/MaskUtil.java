package com.huawei.hms.scankit.p;

final class MaskUtil {
    // Penalty for runs of five or more modules of the same color, counted in rows and in columns.
    static int runPenalty(ByteMatrix matrix) {
        // Rows first, then columns, with both totals summed.
        return runPenalty(matrix, true) + runPenalty(matrix, false);
    }

    private static int runPenalty(ByteMatrix matrix, boolean horizontal) {
        // In the horizontal pass the height bounds the outer index and the width the inner one,
        // matching cells[i][j]. The vertical pass swaps both, so cells[j][i] walks a column.
        int outerLimit = horizontal ? matrix.getHeight() : matrix.getWidth();
        int innerLimit = horizontal ? matrix.getWidth() : matrix.getHeight();
        byte[][] cells = matrix.getArray();
        int penalty = 0;

        for (int i = 0; i < outerLimit; ++i) {
            // -1 makes the first cell open a new run, as long as cells never hold -1.
            byte previous = -1;
            int runLength = 0;

            for (int j = 0; j < innerLimit; ++j) {
                byte cell;
                if (horizontal) {
                    cell = cells[i][j];
                } else {
                    cell = cells[j][i];
                }

                if (cell == previous) {
                    ++runLength;
                } else {
                    // A run is scored only when a color change ends it: a run of 7 adds 7 - 5 + 3
                    // = 5, and shorter runs add nothing.
                    if (runLength >= 5) {
                        penalty += runLength - 5 + 3;
                    }

                    previous = cell;
                    runLength = 1;
                }
            }

            // The last run of a line never meets a change, so it is scored here.
            if (runLength >= 5) {
                penalty += runLength - 5 + 3;
            }
        }

        return penalty;
    }

    // Returns true when the given mask pattern inverts the module at (x, y).
    static boolean isMasked(int maskPattern, int x, int y) {
        int intermediate;
        switch (maskPattern) {
            case 0:
                // In Java + binds tighter than &, so this is (y + x) & 1. The same holds in cases
                // 4, 6 and 7.
                intermediate = y + x & 1;
                break;
            case 1:
                intermediate = y & 1;
                break;
            case 2:
                intermediate = x % 3;
                break;
            case 3:
                intermediate = (y + x) % 3;
                break;
            case 4:
                intermediate = y / 2 + x / 3 & 1;
                break;
            case 5: {
                int product = y * x;
                intermediate = (product & 1) + product % 3;
                break;
            }
            case 6: {
                int product = y * x;
                intermediate = (product & 1) + product % 3 & 1;
                break;
            }
            case 7:
                intermediate = y * x % 3 + (y + x & 1) & 1;
                break;
            // Only patterns 0 to 7 are valid; anything else throws.
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        return intermediate == 0;
    }

    // True when no dark module lies in row[from, to), clipped to the row bounds.
    private static boolean isLightInRow(byte[] row, int from, int to) {
        // Clipping lets callers pass ranges that start before 0 or end past the row. A range
        // clipped to empty returns true.
        from = Math.max(from, 0);
        to = Math.min(to, row.length);

        for (int i = from; i < to; ++i) {
            if (row[i] == 1) {
                return false;
            }
        }

        return true;
    }

    // True when no dark module lies in the given column between rows [from, to), clipped to the matrix bounds.
    private static boolean isLightInColumn(byte[][] cells, int column, int from, int to) {
        from = Math.max(from, 0);
        to = Math.min(to, cells.length);

        for (int i = from; i < to; ++i) {
            if (i < cells.length && column < cells[0].length && cells[i][column] == 1) {
                return false;
            }
        }

        return true;
    }

    // Penalty for every 2x2 block of modules with the same color.
    static int blockPenalty(ByteMatrix matrix) {
        byte[][] cells = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int blocks = 0;

        // Stopping one short of height and width keeps x + 1 and y + 1 in range. Blocks overlap,
        // so a uniform 3x3 area holds four blocks and scores 12.
        for (int y = 0; y < height - 1; ++y) {
            byte[] row = cells[y];

            for (int x = 0; x < width - 1; ++x) {
                byte cell = row[x];
                if (cell == row[x + 1] && cell == cells[y + 1][x] && cell == cells[y + 1][x + 1]) {
                    ++blocks;
                }
            }
        }

        return blocks * 3;
    }

    // Penalty for finder-like 1:1:3:1:1 patterns with four light modules on either side.
    static int finderPatternPenalty(ByteMatrix matrix) {
        byte[][] cells = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int patterns = 0;

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                byte[] row = cells[y];
                // Dark-light-dark-dark-dark-light-dark needs x + 6 inside the row. The light check
                // covers four modules before x or x + 7 to x + 10. At an edge the clipped range is
                // empty and counts as light, e.g. for x = 0.
                if (x + 6 < width && row[x] == 1 && row[x + 1] == 0 && row[x + 2] == 1 && row[x + 3] == 1 && row[x + 4] == 1 && row[x + 5] == 0 && row[x + 6] == 1 && (isLightInRow(row, x - 4, x) || isLightInRow(row, x + 7, x + 11))) {
                    ++patterns;
                }

                // The same pattern down column x, gated by y + 6 inside the matrix.
                if (y + 6 < height && cells[y][x] == 1 && cells[y + 1][x] == 0 && cells[y + 2][x] == 1 && cells[y + 3][x] == 1 && cells[y + 4][x] == 1 && cells[y + 5][x] == 0 && cells[y + 6][x] == 1 && (isLightInColumn(cells, x, y - 4, y) || isLightInColumn(cells, x, y + 7, y + 11))) {
                    ++patterns;
                }
            }
        }

        return patterns * 40;
    }

    // Penalty for how far the share of dark modules deviates from half, in steps of five percent.
    static int darkRatioPenalty(ByteMatrix matrix) {
        byte[][] cells = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int darkCount = 0;

        for (int y = 0; y < height; ++y) {
            byte[] row = cells[y];

            for (int x = 0; x < width; ++x) {
                if (row[x] == 1) {
                    ++darkCount;
                }
            }
        }

        int total = height * width;
        // 2 * dark - total measures the deviation, and *10 / total truncates it to whole 5% steps.
        // For 441 modules with 250 dark: |500 - 441| = 59, 590 / 441 = 1, so the penalty is 10. A
        // matrix with no modules divides by zero and throws ArithmeticException.
        return Math.abs(darkCount * 2 - total) * 10 / total * 10;
    }
}
