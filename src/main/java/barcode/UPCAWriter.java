package barcode;

import java.util.Map;

public final class UPCAWriter implements j9.g_2 {

    private final EAN13Writer ean13Writer = new EAN13Writer();

    @Override
    public m9.b_2 a(String contents,
                                       j9.a_2 format,
                                       int width,
                                       int height,
                                       Map<j9.c_2,?> hints) throws j9.h_2 {
        // Any format other than UPC_A is rejected, even though the work is done by the EAN-13
        // writer.
        if (format != j9.a_2.UPC_A) {
            throw new IllegalArgumentException("Can only encode UPC-A, but got " + format);
        }
        // A leading '0' turns the UPC-A digits into EAN-13 digits, so all other checks on contents
        // come from EAN13Writer.
        return ean13Writer.a('0' + contents, j9.a_2.EAN_13, width, height, hints);
    }

}
