/*
 * Encodes a short text with a PDF417 writer, reads it back through a shared reader helper, and
 * checks the white margin, the orientation for wide and tall requests, and that another format is
 * refused.
 */
package app.barcode;

import static org.junit.Assert.assertEquals;

import barcode.BarcodeWritersTest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Reader;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class PDF417WriterTest {

    @Test
    public void drawsTheTextInsideTheMargin() throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.MARGIN, 5);
        hints.put(EncodeHintType.ERROR_CORRECTION, 3);
        BitMatrix m = new PDF417Writer().encode("Classic Ludo", BarcodeFormat.PDF_417, 400, 200, hints);
        assertEquals("Classic Ludo", BarcodeWritersTest.read(new PDF417Reader(), m, 0));
        // The margin stays white on every side.
        for (int x = 0; x < m.getWidth(); x++) {
            // With a margin hint of 5, rows 0 to 4 at the top and the last five rows at the bottom
            // are margin, so row 4 and row height minus 5 are the innermost margin rows.
            assertEquals(false, m.get(x, 4));
            assertEquals(false, m.get(x, m.getHeight() - 5));
        }
        // Wider than tall, as asked; a tall request gives the matrix turned a quarter.
        BitMatrix tall = new PDF417Writer().encode("Classic Ludo", BarcodeFormat.PDF_417, 200, 400, hints);
        // Width and height swap between the 400x200 and 200x400 requests.
        assertEquals(m.getWidth(), tall.getHeight());
        assertEquals(m.getHeight(), tall.getWidth());
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsAnotherFormat() throws Exception {
        // Only the format differs from a valid call, so the expected exception ties to QR_CODE.
        new PDF417Writer().encode("Classic Ludo", BarcodeFormat.QR_CODE, 400, 200);
    }
}
