package com.huawei.hms.scankit.p;

// The module matrix that MaskUtil scores: cells[y][x] is 0 for light and 1 for dark.
final class ByteMatrix {
    private final byte[][] cells;
    private final int width;
    private final int height;

    ByteMatrix(int width, int height) {
        this.width = width;
        this.height = height;
        cells = new byte[height][width];
    }

    byte[][] getArray() {
        return cells;
    }

    int getHeight() {
        return height;
    }

    int getWidth() {
        return width;
    }
}
