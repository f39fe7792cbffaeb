package app.file;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import java.io.File;

import org.junit.Test;

public class FileDecoderTest {

    @Test
    public void decodesAFileIntoItself() {
        // Options is not built here: Glide's Options needs androidx.collection, which is not served; the decoder ignores it.
        File file = new File("boards/bird.png");
        FileDecoder decoder = new FileDecoder();
        assertTrue(decoder.handles(file, null));
        assertSame(file, decoder.decode(file, 100, 100, null).get());
    }
}
