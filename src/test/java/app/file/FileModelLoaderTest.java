package app.file;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import java.io.File;

import org.junit.Test;

public class FileModelLoaderTest {

    @Test
    public void decodesAFileIntoItself() {
        // Options is not built here: Glide's Options needs androidx.collection, which is not served; the decoder ignores it.
        File file = new File("boards/bird.png");
        FileModelLoader loader = new FileModelLoader();
        assertTrue(loader.handles(file, null));
        assertSame(file, loader.decode(file, 100, 100, null).get());
    }
}
