/*
 * Encodes a string as a PDF417 barcode in a BitMatrix sized toward a requested width and height.
 * encode starts from margin 30 and error level 2, applies any hints to a ZXing PDF417 encoder,
 * then calls encodeMatrix. encodeMatrix generates the symbol, turns it a quarter turn when its
 * orientation disagrees with the box, and picks a whole-number scale. buildMatrix then copies the
 * modules into a blank matrix with a margin.
 */
package app.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;

import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

/**
 * Complete PDF417 barcode writer implementation.
 */
public final class PDF417Writer implements Writer {
    /**
     * Takes encoder, accounts for width/height, and retrieves bit matrix
     */
    private static BitMatrix encodeMatrix(PDF417 encoder, String contents, int errorLevel, int width, int height, int margin) throws WriterException {
        encoder.generateBarcodeLogic(contents, errorLevel);
        // Each module is one pixel wide and four tall here; this sample is used only to test
        // orientation and to compute the fitting scale.
        byte[][] rawMatrix = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
        // Rotates when the box and the symbol disagree on orientation; e.g. width 100, height 300
        // and a 90-column, 20-row matrix give true != false, so it is turned to 20 columns and 90
        // rows.
        boolean outputReverse = (height > width) != (rawMatrix[0].length < rawMatrix.length);
        if (outputReverse) {
            rawMatrix = rotate(rawMatrix);
        }

        // Integer division keeps the largest whole factor that fits both sides; continuing the
        // example, 100/20 = 5 and 300/90 = 3 give scale 3. A scale of 0 or 1 uses the unscaled
        // matrix.
        int scaleX = width / rawMatrix[0].length;
        int scaleY = height / rawMatrix.length;
        int scale = scaleX < scaleY ? scaleX : scaleY;
        if (scale > 1) {
            // Re-renders at the chosen scale, keeping the 1:4 module ratio. The new matrix comes
            // out unrotated, so it is rotated again when needed.
            byte[][] scaledMatrix = encoder.getBarcodeMatrix().getScaledMatrix(scale, scale << 2);
            if (outputReverse)
                scaledMatrix = rotate(scaledMatrix);
            return buildMatrix(scaledMatrix, margin);
        }

        return buildMatrix(rawMatrix, margin);
    }

    /**
     * Builds a bit matrix from the rows, surrounded by the margin
     */
    private static BitMatrix buildMatrix(byte[][] input, int margin) {
        // The margin is added on every side; clear() leaves all bits off before the dark modules
        // are set.
        BitMatrix output = new BitMatrix(input[0].length + 2 * margin, input.length + 2 * margin);
        output.clear();

        // Rows are written bottom-up: input row 0 lands on the last row above the bottom margin,
        // flipping the image vertically.
        for (int y = 0, yOutput = output.getHeight() - margin - 1; y < input.length; ++y, --yOutput) {
            byte[] inputRow = input[y];
            for (int x = 0; x < input[0].length; x++)
                if (inputRow[x] == 1)
                    output.set(x + margin, yOutput);
        }

        return output;
    }

    private static byte[][] rotate(byte[][] input) {
        // Rows and columns swap, and input row i becomes column length-1-i, a quarter turn.
        byte[][] result = new byte[input[0].length][input.length];
        for (int row = 0; row < input.length; ++row) {
            int inverseRow = input.length - row - 1;
            for (int column = 0; column < input[0].length; column++) {
                result[column][inverseRow] = input[row][column];
            }
        }
        return result;
    }

    @Override
    public BitMatrix encode(String content, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        if (format != BarcodeFormat.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        }

        PDF417 encoder = new PDF417();
        int margin = 30;
        int errorlevel = 2;

        // Most hints are read through toString, so a typed value or its string form both work.
        // PDF417_DIMENSIONS must be a Dimensions instance. A malformed value throws from parseInt,
        // valueOf or Charset.forName.
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.PDF417_COMPACT))
                encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));

            if (hints.containsKey(EncodeHintType.PDF417_COMPACTION))
                encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));

            if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
                Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
                encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(), dimensions.getMaxRows(), dimensions.getMinRows());
            }

            if (hints.containsKey(EncodeHintType.MARGIN))
                margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());

            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION))
                errorlevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());

            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                Charset encoding = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
                encoder.setEncoding(encoding);
            }
        }

        return encodeMatrix(encoder, content, errorlevel, width, height, margin);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // Passing null hints leaves margin 30 and error level 2 in place.
        return encode(contents, format, width, height, null);
    }
}
