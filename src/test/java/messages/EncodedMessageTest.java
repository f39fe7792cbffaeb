package messages;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class EncodedMessageTest {

    @Test
    public void toByteArrayWritesTheSettingsAsField1() {
        assertArrayEquals(new byte[0], EncodedMessage.builder().build().toByteArray());
        assertArrayEquals(new byte[] {0x0A, 0x00}, EncodedMessage.builder().setSettings(new Settings()).build().toByteArray());
    }
}
