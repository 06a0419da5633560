package com.huawei.hms.scankit.p;

// The module matrix that ne_2 scores: cells[y][x] is 0 for light and 1 for dark.
final class je_2 {
    private final byte[][] cells;
    private final int width;
    private final int height;

    je_2(int width, int height) {
        this.width = width;
        this.height = height;
        cells = new byte[height][width];
    }

    byte[][] a() {
        return cells;
    }

    int b() {
        return height;
    }

    int c() {
        return width;
    }
}
