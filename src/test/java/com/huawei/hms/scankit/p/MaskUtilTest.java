package com.huawei.hms.scankit.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class MaskUtilTest {

    // A matrix whose rows are given as strings of '0' (light) and '1' (dark).
    private static ByteMatrix matrix(String... rows) {
        ByteMatrix matrix = new ByteMatrix(rows[0].length(), rows.length);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                matrix.getArray()[y][x] = (byte) (rows[y].charAt(x) - '0');
            }
        }
        return matrix;
    }

    @Test
    public void scoresEachRuleOfTheMaskPenalty() {
        // Rule 1: a dark run of 6 ended by a change scores 4, the closing light run of 5 scores 3,
        // and the one-module columns score nothing; in columns a run counts the same way.
        assertEquals(7, MaskUtil.runPenalty(matrix("11111100000")));
        assertEquals(3, MaskUtil.runPenalty(matrix("0", "0", "0", "0", "0")));
        // Rule 2: one dark corner leaves three of the four 2x2 blocks of a 3x3 area.
        assertEquals(9, MaskUtil.blockPenalty(matrix("100", "000", "000")));
        // Rule 3: a finder-like pattern with light (or nothing) on one side, in a row and in a
        // column, scores 40; dark modules on both sides keep it from counting.
        assertEquals(40, MaskUtil.finderPatternPenalty(matrix("10111010000")));
        assertEquals(40, MaskUtil.finderPatternPenalty(matrix("1", "0", "1", "1", "1", "0", "1")));
        assertEquals(0, MaskUtil.finderPatternPenalty(matrix("111110111011111")));
        // Rule 4: 250 dark of 441 is one whole 5% step from half.
        ByteMatrix dark = new ByteMatrix(21, 21);
        for (int i = 0; i < 250; i++) {
            dark.getArray()[i / 21][i % 21] = 1;
        }
        assertEquals(10, MaskUtil.darkRatioPenalty(dark));
    }

    @Test
    public void masksFollowTheEightPatterns() {
        // Patterns 0 to 7 at (x, y) = (2, 3), (3, 1) and (0, 0).
        String expected23 = "FFFFFTTF";
        String expected31 = "TFTFFFFT";
        for (int pattern = 0; pattern < 8; pattern++) {
            assertEquals(expected23.charAt(pattern) == 'T', MaskUtil.isMasked(pattern, 2, 3));
            assertEquals(expected31.charAt(pattern) == 'T', MaskUtil.isMasked(pattern, 3, 1));
            assertEquals(true, MaskUtil.isMasked(pattern, 0, 0));
        }
        assertThrows(IllegalArgumentException.class, () -> MaskUtil.isMasked(8, 0, 0));
    }
}
