/*
 * Encodes contents with the UPC-A, one-row and Data Matrix writers, then checks the size of each
 * BitMatrix and reads it back with a ZXing reader through read(). read() draws the matrix as black
 * and white ARGB pixels with a border and decodes it as a pure barcode. Other tests check that a
 * format a writer does not make throws IllegalArgumentException.
 */
package barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.oned.UPCAReader;
import java.util.Collections;
import java.util.Map;
import org.junit.Test;

/** The barcode writers kept beside the game: each draws a symbol that a ZXing reader reads back. */
public class BarcodeWritersTest {

    /** Reads a matrix back with a ZXing reader (black modules on a white page). */
    public static String read(Reader reader, BitMatrix matrix, int border) throws Exception {
        // The border is added to both sides of each axis. For example, a 35 by 25 matrix with
        // border 4 becomes a 43 by 33 image.
        int w = matrix.getWidth() + 2 * border, h = matrix.getHeight() + 2 * border;
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int mx = x - border, my = y - border;
                // Any pixel in the border, outside the matrix, stays white, which gives the reader
                // its quiet zone.
                boolean black = mx >= 0 && my >= 0 && mx < matrix.getWidth() && my < matrix.getHeight() && matrix.get(mx, my);
                pixels[y * w + x] = black ? 0xFF000000 : 0xFFFFFFFF;
            }
        LuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        // PURE_BARCODE tells the reader that the image holds one upright symbol and nothing else,
        // so it does not search for one.
        Map<DecodeHintType, Object> hints = Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
    }

    @Test
    public void upcaWriterDrawsTheDigitsAtTheRequestedSize() throws Exception {
        // Only 11 digits are passed in; the reader returns 12 because the 12th digit is the check
        // digit the writer adds.
        BitMatrix m = new UPCAWriter().encode("03600029145", BarcodeFormat.UPC_A, 300, 60, null);
        assertEquals(300, m.getWidth());
        assertEquals(60, m.getHeight());
        // 95 modules at scale 2 centred in 300: the first bar starts at (300 - 190) / 2 = 55.
        assertTrue(m.get(55, 0));
        assertEquals("036000291452", read(new UPCAReader(), m, 0));
    }

    @Test(expected = IllegalArgumentException.class)
    public void upcaWriterRejectsAnotherFormat() throws Exception {
        new UPCAWriter().encode("03600029145", BarcodeFormat.EAN_8, 300, 60, null);
    }

    @Test
    public void oneRowWriterUsesTheMarginHint() throws Exception {
        AbstractBarcodeWriter bars = new AbstractBarcodeWriter() {
            @Override
            public boolean[] encodeBits(String contents) {
                boolean[] bits = new boolean[3];
                // Runs {1, 2} starting with true set one true bit and then two false bits, so the
                // array is {true, false, false}.
                expandRuns(bits, 0, new int[] {1, 2}, true);
                return bits;
            }
        };
        BitMatrix m = bars.encode("x", BarcodeFormat.CODE_128, 0, 0,
                Collections.singletonMap(EncodeHintType.MARGIN, 1));
        // 3 bars + margin 1 = 4 columns at scale 1, padding (4 - 3) / 2 = 0: one black run of 1.
        assertEquals("X       \n", m.toString("X ", "  "));
    }

    @Test
    public void dataMatrixWriterDrawsTheTextScaledAndCentred() throws Exception {
        // The requested 35 by 25 is not the symbol's natural size, so the writer must scale the
        // symbol and centre it for the reader to still decode it.
        BitMatrix m = new DataMatrixWriter().encode("Ludo 2024", BarcodeFormat.DATA_MATRIX, 35, 25);
        assertEquals(35, m.getWidth());
        assertEquals(25, m.getHeight());
        assertEquals("Ludo 2024", read(new DataMatrixReader(), m, 4));
    }

    @Test
    public void dataMatrixWriterKeepsTheRectangleShapeHint() throws Exception {
        BitMatrix m = new DataMatrixWriter().encode("Ludo", BarcodeFormat.DATA_MATRIX, 0, 0,
                Collections.singletonMap(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_RECTANGLE));
        // With a requested size of 0 by 0 the test expects 18 by 8, a shape wider than it is tall,
        // which shows that the FORCE_RECTANGLE hint was used.
        assertEquals(18, m.getWidth());
        assertEquals(8, m.getHeight());
        assertEquals("Ludo", read(new DataMatrixReader(), m, 4));
    }

    @Test(expected = IllegalArgumentException.class)
    public void dataMatrixWriterRejectsAnotherFormat() throws Exception {
        // This encode call takes no hints argument, and it still rejects QR_CODE.
        new DataMatrixWriter().encode("Ludo", BarcodeFormat.QR_CODE, 100, 100);
    }
}
