package barcode;

import java.util.Map;

/**
 * Base for writers that draw a barcode as one row of bars. Subclasses supply only the bar pattern
 * through encodeBits; this class checks the input and scales the pattern into the output matrix.
 */
public abstract class AbstractBarcodeWriter implements com.google.zxing.Writer {

    @Override
    public com.google.zxing.common.BitMatrix encode(String contents, com.google.zxing.BarcodeFormat format,
                                                    int width, int height) throws com.google.zxing.WriterException {
        return encode(contents, format, width, height, null);
    }

    @Override
    public com.google.zxing.common.BitMatrix encode(String contents,
                                       com.google.zxing.BarcodeFormat format,
                                       int width, int height,
                                       Map<com.google.zxing.EncodeHintType,?> hints) throws com.google.zxing.WriterException {

        // A null contents throws NullPointerException here, before any other check.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        // Zero is allowed for either size; toBitMatrix then raises it to the barcode's own
        // minimum.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Negative size is not allowed. Input: "
                    + width + 'x' + height);
        }

        int sidesMargin = getDefaultMargin();
        if (hints != null && hints.containsKey(com.google.zxing.EncodeHintType.MARGIN)) {
            // The hint may be any object, but its string form must be an integer, or
            // NumberFormatException is thrown.
            sidesMargin = Integer.parseInt(hints.get(com.google.zxing.EncodeHintType.MARGIN).toString());
       }

        return toBitMatrix(encodeBits(contents), width, height, sidesMargin);
    }

    /**
     * @return a {@code boolean[]} of horizontal pixels (false = white, true = black)
     */
    public abstract boolean[] encodeBits(String contents);

    public int getDefaultMargin() {
        return 10;
    }

    /**
     * Takes an array of pixels (false = white, true = black) and expands them out into
     * a larger picture, e.g. a {@link com.google.zxing.common.BitMatrix}.
     */
    private static com.google.zxing.common.BitMatrix toBitMatrix(boolean[] input, int width, int height, int sidesMargin) {
        int inputWidth = input.length;
        // Add quiet zone on both sides
        int fullWidth = inputWidth + sidesMargin;
        int outputWidth = Math.max(width, fullWidth);
        int outputHeight = Math.max(1, height);

        // Integer scale factor, at least 1 because outputWidth is never below fullWidth. For
        // example, 95 bars with margin 10 give fullWidth 105; width 300 gives multiple 2 and
        // leftPadding (300-190)/2 = 55.
        int multiple = outputWidth / fullWidth;
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;

        com.google.zxing.common.BitMatrix output = new com.google.zxing.common.BitMatrix(outputWidth, outputHeight);
        for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
            if (input[inputX]) {
                output.setRegion(outputX, 0, multiple, outputHeight);
            }
        }

        return output;
    }

    /**
     * Writes each run of {@code runs} into {@code target} starting at {@code pos},
     * beginning with {@code val} and alternating the value after every run.
     *
     * @param target the target array
     * @param pos the start position in target array where {@code val} should be put.
     * @param runs the run lengths to write in target array
     * @param val the value of the first run
     * @return the total length of all runs
     */
    protected static int expandRuns(boolean[] target, int pos, int[] runs, boolean val) {
        int total = 0;
        // target needs room from pos for the sum of all runs. A zero-length run writes nothing but
        // still flips val. For example, runs {1,2} with val true write true,false,false and return
        // 3.
        for (int r : runs) {
            int curr = 0;
            while (curr < r) {
                target[pos++] = val;
                curr++;
            }
            total += r;
            val = !val; // next run
        }
        return total;
    }
}
