/*
 * Encodes UPC-A barcodes by delegating to ZXing's EAN13Writer. A leading zero is prefixed to the
 * digits and the result is drawn as EAN-13, with the size and hints passed through unchanged.
 */
package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import java.util.Map;

public final class UPCAWriter implements com.google.zxing.Writer {

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height)
            throws WriterException {
        return encode(contents, format, width, height, null);
    }

    private final EAN13Writer ean13Writer = new EAN13Writer();

    @Override
    public BitMatrix encode(String contents,
                                       BarcodeFormat format,
                                       int width,
                                       int height,
                                       Map<EncodeHintType,?> hints) throws WriterException {
        // Any other format is rejected with an IllegalArgumentException rather than a
        // WriterException.
        if (format != BarcodeFormat.UPC_A) {
            throw new IllegalArgumentException("Can only encode UPC-A, but got " + format);
        }
        // For example, "12345678901" becomes "012345678901".
        return ean13Writer.encode('0' + contents, BarcodeFormat.EAN_13, width, height, hints);
    }

}
