/*
 * Protobuf encoding: an empty message writes no bytes, and an empty event in field 1 writes tag
 * 0x0A (field 1, length-delimited) followed by length 0.
 */
package messages;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class MessagingClientEventExtensionTest {

    @Test
    public void toByteArrayWritesTheEventAsField1() {
        assertArrayEquals(new byte[0], MessagingClientEventExtension.newBuilder().build().toByteArray());
        assertArrayEquals(new byte[] {0x0A, 0x00}, MessagingClientEventExtension.newBuilder().setMessagingClientEvent(new MessagingClientEvent()).build().toByteArray());
    }
}
