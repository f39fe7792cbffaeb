package o9;

import j9.c_2;
import j9.g_2;

import java.util.Map;

import m9.b_2;

import p9.e_2;
import p9.i_2;
import p9.j_2;
import p9.k_2;
import p9.l_2;

/**
 * Encodes text as a Data Matrix symbol and scales it into the requested pixel size.
 */
public final class a_2 implements g_2 {

    /**
     * Scales each module by the largest whole factor that fits both axes and centres the result.
     * For a 10x10 symbol in 35x25: scale = min(35/10, 25/10) = 2, left = (35 - 20) / 2 = 7, top =
     * (25 - 20) / 2 = 2.
     */
    private static b_2 b(v9.b_2 input, int outputWidth, int outputHeight) {
        int sourceWidth = input.e();
        int sourceHeight = input.d();
        // Compute scale factor
        int scaleX = Math.max(outputWidth, sourceWidth);
        int scaleY = Math.max(outputHeight, sourceHeight);
        // Never below 1, since scaleX and scaleY are at least the source size.
        int scale = Math.min(scaleX / sourceWidth, scaleY / sourceHeight);
        // Centre the matrix in the output
        int left = (scaleX - sourceWidth * scale) / 2;
        int top = (scaleY - sourceHeight * scale) / 2;

        b_2 output;
        // Fall back to the source size when the requested size is too small
        if (outputHeight >= sourceHeight && outputWidth >= sourceWidth) {
            output = new b_2(outputWidth, outputHeight);
        } else {
            output = new b_2(sourceWidth, sourceHeight);
            top = 0;
            left = 0;
        }
        output.c();
        for (int y = 0, targetY = top; y < sourceHeight; y++, targetY += scale) {
            for (int x = 0, targetX = left; x < sourceWidth; x++, targetX += scale) {
                if (input.b(x, y) == 1) {
                    output.k(targetX, targetY, scale, scale);
                }
            }
        }
        return output;
    }

    // This method renders the matrix
    private static b_2 c(e_2 placement, k_2 symbolInfo, int width, int height) {
        int usableWidth = symbolInfo.h();
        int usableHeight = symbolInfo.g();
        v9.b_2 matrix = new v9.b_2(symbolInfo.j(), symbolInfo.i());

        int currentY = 0;
        for (int sourceY = 0; sourceY < usableHeight; sourceY++) {
            if (sourceY % symbolInfo.e == 0) {
                int currentX = 0;
                for (int x = 0; x < symbolInfo.j(); x++) {
                    matrix.g(currentX, currentY, x % 2 == 0); // Alternating border row
                    currentX += 1;
                }
                currentY += 1;
            }
            int currentX = 0;
            for (int x = 0; x < usableWidth; x++) {
                if (x % symbolInfo.d == 0) {
                    matrix.g(currentX, currentY, true); // The left solid cell
                    currentX += 1;
                }
                matrix.g(currentX, currentY, placement.e(x, sourceY)); // The bit itself
                currentX += 1;
                if (x % symbolInfo.d == symbolInfo.d - 1) {
                    matrix.g(currentX, currentY, sourceY % 2 == 0); // The right alternating cell
                    currentX += 1;
                }
            }
            currentY += 1;
            if (sourceY % symbolInfo.e == symbolInfo.e - 1) {
                int stripeX = 0;
                for (int x = 0; x < symbolInfo.j(); x++) {
                    matrix.g(stripeX, currentY, true); // The solid stripe
                    stripeX += 1;
                }
                currentY += 1;
            }
        }
        return b(matrix, width, height);
    }

    @Override
    public b_2 a(String contents, j9.a_2 format, int width, int height, Map<c_2, ?> hints) {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != j9.a_2.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }

        // Zero is accepted and makes the renderer fall back to the symbol's own size.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions can't be negative: " + width + 'x' + height);
        }

        // Read the optional shape and size hints
        l_2 shapeHint = l_2.FORCE_NONE;
        j9.b_2 minSize = null;
        j9.b_2 maxSize = null;

        // Without hints the shape stays FORCE_NONE and no size limits are passed. A hint of the
        // wrong type fails the cast with ClassCastException.
        if (hints != null) {
            l_2 requestedShape = (l_2) hints.get(c_2.DATA_MATRIX_SHAPE);
            if (requestedShape != null) {
                shapeHint = requestedShape;
            }

            j9.b_2 requestedMinSize = (j9.b_2) hints.get(c_2.MIN_SIZE);
            if (requestedMinSize != null) {
                minSize = requestedMinSize;
            }

            j9.b_2 requestedMaxSize = (j9.b_2) hints.get(c_2.MAX_SIZE);
            if (requestedMaxSize != null) {
                maxSize = requestedMaxSize;
            }
        }

        String fieldStream = j_2.b(contents, shapeHint, minSize, maxSize);

        // The symbol is chosen from the encoded length, so this must follow j_2.b.
        k_2 symbolInfo = k_2.l(fieldStream.length(), shapeHint, minSize, maxSize, true);

        String codeWords = i_2.c(fieldStream, symbolInfo);

        e_2 placement = new e_2(codeWords, symbolInfo.h(), symbolInfo.g());
        placement.h();

        return c(placement, symbolInfo, width, height);
    }

}
