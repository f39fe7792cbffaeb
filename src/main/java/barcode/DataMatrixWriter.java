/*
 * Encodes a string as a Data Matrix ECC 200 symbol and scales it into a BitMatrix. encode checks
 * the input, reads the optional shape and size hints, runs the ZXing high-level encoder, picks a
 * symbol size from the codeword count, adds error correction and places the bits. encodeLowLevel
 * then frames each data region with its solid and alternating border cells, and
 * convertByteMatrixToBitMatrix scales the result by a whole-number factor and centres it in the
 * requested size.
 */
package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import java.util.Map;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.qrcode.encoder.ByteMatrix;

public final class DataMatrixWriter implements Writer {

    /**
     * Uses the largest whole-number scale that fits both axes. For example, a 14x14 symbol drawn
     * into 100x80 gets scale min(7, 5) = 5, a 70x70 image, left offset 15 and top offset 5. If
     * either requested side is smaller than the symbol, the scale falls to 1 and the output is the
     * symbol at its own size.
     */
    private static BitMatrix convertByteMatrixToBitMatrix(ByteMatrix input, int outputWidth, int outputHeight) {
        int sourceWidth = input.getWidth();
        int sourceHeight = input.getHeight();
        // Compute scale factor
        int scaleX = Math.max(outputWidth, sourceWidth);
        int scaleY = Math.max(outputHeight, sourceHeight);
        int scale = Math.min(scaleX / sourceWidth, scaleY / sourceHeight);
        // Centre the matrix in the output
        int left = (scaleX - sourceWidth * scale) / 2;
        int top = (scaleY - sourceHeight * scale) / 2;

        BitMatrix output;
        // Fall back to the source size when the requested size is too small
        if (outputHeight >= sourceHeight && outputWidth >= sourceWidth) {
            output = new BitMatrix(outputWidth, outputHeight);
        } else {
            output = new BitMatrix(sourceWidth, sourceHeight);
            top = 0;
            left = 0;
        }
        output.clear();
        for (int y = 0, targetY = top; y < sourceHeight; y++, targetY += scale) {
            for (int x = 0, targetX = left; x < sourceWidth; x++, targetX += scale) {
                // Only cells equal to 1 are drawn, each as a scale-by-scale block; every other
                // cell stays clear.
                if (input.get(x, y) == 1) {
                    output.setRegion(targetX, targetY, scale, scale);
                }
            }
        }
        return output;
    }

    // This method renders the matrix
    private static BitMatrix encodeLowLevel(DefaultPlacement placement, SymbolInfo symbolInfo, int width, int height) {
        // The data area covers only the placed bits, without the border cells added below.
        int usableWidth = symbolInfo.getSymbolDataWidth();
        int usableHeight = symbolInfo.getSymbolDataHeight();
        ByteMatrix matrix = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());

        int currentY = 0;
        for (int sourceY = 0; sourceY < usableHeight; sourceY++) {
            // Before the first row of each region comes a full-width row of alternating cells, set
            // at even x.
            if (sourceY % symbolInfo.matrixHeight == 0) {
                int currentX = 0;
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                    matrix.set(currentX, currentY, x % 2 == 0); // Alternating border row
                    currentX += 1;
                }
                currentY += 1;
            }
            int currentX = 0;
            for (int x = 0; x < usableWidth; x++) {
                // Each region's row opens with a solid cell and closes with a cell set only on
                // even source rows. For a single 12-wide region, x runs 0 for the left cell, 1 to
                // 12 for data and 13 for the right cell, 14 cells in all.
                if (x % symbolInfo.matrixWidth == 0) {
                    matrix.set(currentX, currentY, true); // The left solid cell
                    currentX += 1;
                }
                matrix.set(currentX, currentY, placement.getBit(x, sourceY)); // The bit itself
                currentX += 1;
                if (x % symbolInfo.matrixWidth == symbolInfo.matrixWidth - 1) {
                    matrix.set(currentX, currentY, sourceY % 2 == 0); // The right alternating cell
                    currentX += 1;
                }
            }
            currentY += 1;
            // After the last row of each region comes a full-width solid row, so with the solid
            // left column every region gets a solid left and bottom edge.
            if (sourceY % symbolInfo.matrixHeight == symbolInfo.matrixHeight - 1) {
                int stripeX = 0;
                for (int x = 0; x < symbolInfo.getSymbolWidth(); x++) {
                    matrix.set(stripeX, currentY, true); // The solid stripe
                    stripeX += 1;
                }
                currentY += 1;
            }
        }
        return convertByteMatrixToBitMatrix(matrix, width, height);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {
        // A null contents fails here with a NullPointerException before any other check.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }

        // Zero is allowed, and the symbol then comes out at its own size with scale 1.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions can't be negative: " + width + 'x' + height);
        }

        // Read the optional shape and size hints
        SymbolShapeHint shapeHint = SymbolShapeHint.FORCE_NONE;
        Dimension minSize = null;
        Dimension maxSize = null;

        if (hints != null) {
            // A hint stored under one of these keys with a different type throws
            // ClassCastException at the cast.
            SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
            if (requestedShape != null) {
                shapeHint = requestedShape;
            }

            Dimension requestedMinSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
            if (requestedMinSize != null) {
                minSize = requestedMinSize;
            }

            Dimension requestedMaxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
            if (requestedMaxSize != null) {
                maxSize = requestedMaxSize;
            }
        }

        String fieldStream = HighLevelEncoder.encodeHighLevel(contents, shapeHint, minSize, maxSize);

        // The symbol is chosen from the encoded length, so this must follow encodeHighLevel.
        SymbolInfo symbolInfo = SymbolInfo.lookup(fieldStream.length(), shapeHint, minSize, maxSize, true);

        // Appends the Reed-Solomon error correction codewords for the chosen symbol.
        String codeWords = ErrorCorrection.encodeECC200(fieldStream, symbolInfo);

        // Lays the codewords into a grid of data width by data height, which encodeLowLevel reads
        // back one bit at a time.
        DefaultPlacement placement = new DefaultPlacement(codeWords, symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());
        placement.place();

        return encodeLowLevel(placement, symbolInfo, width, height);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        // Passing no hints leaves the shape free and the symbol size unbounded.
        return encode(contents, format, width, height, null);
    }

}
