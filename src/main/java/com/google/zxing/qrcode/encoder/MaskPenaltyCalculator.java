/*
 * Scores a module matrix, stored as a byte array indexed [y][x] with 1 for a dark module, under
 * four penalty rules, and tests eight mask formulas. Rule 1 runs one run-length scanner twice,
 * once over rows and once over columns. Rules 2 to 4 walk the array directly, and rule 3 uses the
 * two range helpers to check for a dark-free border. maskBitIsZero is independent of the scoring.
 * Every method is static and holds no state between calls.
 */
package com.google.zxing.qrcode.encoder;

import com.google.zxing.qrcode.encoder.ByteMatrix;

final class MaskPenaltyCalculator {

    // Rule 1: runs of five or more same-coloured modules, counted by rows and by columns.
    static int penaltyRule1(ByteMatrix matrix) {
        return penaltyRule1Runs(matrix, true) + penaltyRule1Runs(matrix, false);
    }

    /**
     * A run of n ≥ 5 equal modules adds 3 + (n − 5), so a run of 7 adds 5; a run is scored when
     * the colour changes and again after the loop.
     */
    private static int penaltyRule1Runs(ByteMatrix matrix, boolean isHorizontal) {
        int outerLimit = isHorizontal?matrix.getHeight():matrix.getWidth();
        int innerLimit = isHorizontal?matrix.getWidth():matrix.getHeight();
        byte[][] array = matrix.getArray();
        int penalty = 0;

        for(int outer = 0; outer < outerLimit; ++outer) {
            int runLength = 0;
            // The first module always gives runLength 1: a match raises it from 0 and a mismatch
            // resets it to 1.
            byte previousBit = -1;

            for(int inner = 0; inner < innerLimit; ++inner) {
                // The array is indexed [y][x], so a column scan swaps the indices.
                byte bit = isHorizontal?array[outer][inner]:array[inner][outer];
                if(bit == previousBit) {
                    ++runLength;
                } else {
                    if(runLength >= 5) {
                        penalty += 3 + (runLength - 5);
                    }

                    runLength = 1;
                    previousBit = bit;
                }
            }

            // Scores a run that reaches the end of the row or column and so never met a colour
            // change.
            if(runLength >= 5) {
                penalty += 3 + (runLength - 5);
            }
        }

        return penalty;
    }

    /**
     * Returns whether mask 0–7 gives zero at column x, row y, and throws for any other pattern. In
     * `y + x & 1` the addition binds first, so pattern 0 at (1,2) tests 3 & 1 = 1 and gives false.
     */
    static boolean maskBitIsZero(int maskPattern, int x, int y) {
        boolean isZero;
        switch(maskPattern) {
            case 0:
                isZero = (y + x & 1) == 0;
                break;
            case 1:
                isZero = (y & 1) == 0;
                break;
            case 2:
                isZero = x % 3 == 0;
                break;
            case 3:
                isZero = (y + x) % 3 == 0;
                break;
            case 4:
                // For x=3, y=2: (2>>>1) + 3/3 = 2, and 2 & 1 = 0 gives true.
                isZero = ((y >>> 1) + x / 3 & 1) == 0;
                break;
            case 5:
                int product = y * x;
                // The sum is zero only when the product is even and divisible by 3: 2·3=6 gives
                // 0+0 and true, while 2·2=4 gives 0+1 and false.
                isZero = (product & 1) + product % 3 == 0;
                break;
            case 6:
                int product6 = y * x;
                isZero = ((product6 & 1) + product6 % 3 & 1) == 0;
                break;
            case 7:
                isZero = ((y * x % 3) + (y + x & 1) & 1) == 0;
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }

        return isZero;
    }

    // True when no dark module lies in [from, to) of the row; positions outside the row are ignored.
    private static boolean isRangeClear(byte[] row, int from, int to) {
        for(int i = from; i < to; ++i) {
            if(i >= 0 && i < row.length && row[i] == 1) {
                return false;
            }
        }
        return true;
    }

    // True when no dark module lies in rows [from, to) of the given column; positions outside are ignored.
    private static boolean isColumnRangeClear(byte[][] array, int column, int from, int to) {
        for(int i = from; i < to; ++i) {
            if(i >= 0 && i < array.length && array[i][column] == 1) {
                return false;
            }
        }
        return true;
    }

    // Rule 2: each 2x2 block of same-coloured modules.
    static int penaltyRule2(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int count = 0;

        // The loops stop one short so [y+1][x+1] stays in bounds. Overlapping blocks each count,
        // so a uniform 3x3 area gives 4 blocks and 12 points.
        for(int y = 0; y < height - 1; ++y) {
            for(int x = 0; x < width - 1; ++x) {
                byte value = array[y][x];
                if(value == array[y][x + 1] && value == array[y + 1][x] && value == array[y + 1][x + 1]) {
                    ++count;
                }
            }
        }

        return 3 * count;
    }

    // Rule 3: finder-like 1:1:3:1:1 patterns with four light modules on either side.
    static int penaltyRule3(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int count = 0;

        for(int y = 0; y < height; ++y) {
            for(int x = 0; x < width; ++x) {
                byte[] row = array[y];
                // x + 6 < width is tested first, so the short-circuit keeps row[x+6] in bounds. At
                // x=0 the four positions before the pattern lie outside the row and count as
                // clear.
                if(x + 6 < width && row[x] == 1 && row[x + 1] == 0 && row[x + 2] == 1 && row[x + 3] == 1 && row[x + 4] == 1 && row[x + 5] == 0 && row[x + 6] == 1) {
                    if(isRangeClear(row, x - 4, x) || isRangeClear(row, x + 7, x + 11)) {
                        ++count;
                    }
                }

                // The column test is separate, so one (x,y) can add up to two matches.
                if(y + 6 < height && array[y][x] == 1 && array[y + 1][x] == 0 && array[y + 2][x] == 1 && array[y + 3][x] == 1 && array[y + 4][x] == 1 && array[y + 5][x] == 0 && array[y + 6][x] == 1 && (isColumnRangeClear(array, x, y - 4, y) || isColumnRangeClear(array, x, y + 7, y + 11))) {
                    ++count;
                }
            }
        }

        return count * 40;
    }

    // Rule 4: deviation of the dark-module ratio from 50%, in steps of 10.
    static int penaltyRule4(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        int darkCells = 0;
        for(int y = 0; y < height; ++y) {
            byte[] row = array[y];

            for(int x = 0; x < width; ++x) {
                if(row[x] == 1) {
                    ++darkCells;
                }
            }
        }

        // For 441 cells with 150 dark: |300 − 441| = 141, and 1410/441 truncates to 3, giving 30.
        // An empty matrix would divide by zero.
        int totalCells = matrix.getHeight() * matrix.getWidth();
        int deviation = Math.abs(darkCells * 2 - totalCells);
        int steps = deviation * 10 / totalCells;
        return steps * 10;
    }

}
